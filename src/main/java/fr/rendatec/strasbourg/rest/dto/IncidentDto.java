package fr.rendatec.strasbourg.rest.dto;

import java.util.Date;
import java.util.List;

/**
 * One traffic alert of HoplaWebService.incidents; the dates are parsed through DateAdapter.
 */
public class IncidentDto {

    private String id;

    /**
     * Reference of the posted message the alert comes from.
     */
    private String ref;

    private String text;

    private Date postedAt;

    private Date createdAt;

    private Date updatedAt;

    private List<String> lines;

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getId() {
        return id;
    }

    public List<String> getLines() {
        return lines;
    }

    public Date getPostedAt() {
        return postedAt;
    }

    public String getRef() {
        return ref;
    }

    public String getText() {
        return text;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }
}
