/*
 * Realm-persisted record of a line deviation, keyed by identifier, with its text, type, date
 * range, status fields and the lines it concerns. The active, severity, creation, update and
 * expiry fields can be written but have no getter here. The assign methods only forward to the
 * matching setters.
 */
package fr.rendatec.strasbourg.entities;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Deviation extends RealmObject {

    /**
     * Realm primary key, so each identifier names at most one stored Deviation.
     */
    @PrimaryKey
    private String identifier;

    private String title;
    private String description;
    private Date startDate;
    private Date endDate;
    /**
     * DeviationViews.setDeviationIcon compares this with "Travaux" and "Manifestation" to pick the
     * glyph; any other value, null included, gets the generic icon.
     */
    private String type;
    private Boolean active;
    private Integer severity;
    private Date createdAt;
    private Date updatedAt;
    private Date expiresAt;

    /**
     * Related lines, each a Line that holds only a name.
     */
    private RealmList<Line> lines;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public RealmList<Line> getLines() {
        return lines;
    }

    public void setLines(RealmList<Line> lines) {
        this.lines = lines;
    }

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

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setSeverity(Integer severity) {
        this.severity = severity;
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

    public void assignLines(RealmList<Line> value) {
        setLines(value);
    }

    public void assignIdentifier(String value) {
        setIdentifier(value);
    }
}
