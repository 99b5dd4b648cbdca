/*
 * Holds one deviation as parsed from JSON, read only through getters. Object types are used
 * throughout, so a value missing from the JSON stays null rather than false or 0.
 */
package fr.rendatec.strasbourg.rest.dto;

import java.util.Date;
import java.util.List;

/**
 * One planned deviation of HoplaWebService.deviations; the dates are parsed through DateAdapter.
 */
public class DeviationDto {

    private String id;

    private String title;

    private String description;

    /**
     * With endDate, bounds the period of the deviation.
     */
    private Date startDate;

    private Date endDate;

    /**
     * "Travaux", "Manifestation" or another category.
     */
    private String category;

    /**
     * Whether the deviation is highlighted.
     */
    private Boolean exergue;

    private Integer position;

    private Date createdAt;

    private Date updatedAt;

    /**
     * Identifiers of the lines concerned, as strings.
     */
    private List<String> lines;

    public String getCategory() {
        return category;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Boolean getExergue() {
        return exergue;
    }

    public String getId() {
        return id;
    }

    public List<String> getLines() {
        return lines;
    }

    public Integer getPosition() {
        return position;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getTitle() {
        return title;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }
}
