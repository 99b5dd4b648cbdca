/*
 * Realm-persisted incident record keyed by identifier, holding a title, a description, a
 * resolution time, creation, update and expiry times, and the affected lines. Only identifier,
 * title, description, resolvedAt and lines can be read back here; the other dates are write-only.
 * The assign methods forward to the setters.
 */
package fr.rendatec.strasbourg.entities;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Incident extends RealmObject {

    /**
     * Realm primary key, so one stored Incident exists per identifier.
     */
    @PrimaryKey
    private String identifier;

    private String title;
    private String description;
    /**
     * Read back through getResolvedAt; like the other Date fields it may be null.
     */
    private Date resolvedAt;
    private Date createdAt;
    private Date updatedAt;
    private Date expiresAt;

    private RealmList<Line> lines;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getResolvedAt() {
        return resolvedAt;
    }

    public void setResolvedAt(Date resolvedAt) {
        this.resolvedAt = resolvedAt;
    }

    public RealmList<Line> getLines() {
        return lines;
    }

    public void setLines(RealmList<Line> lines) {
        this.lines = lines;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setExpiresAt(Date expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void assignIdentifier(String value) {
        setIdentifier(value);
    }

    public void assignLines(RealmList<Line> value) {
        setLines(value);
    }

}
