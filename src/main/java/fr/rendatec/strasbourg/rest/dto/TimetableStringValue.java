package fr.rendatec.strasbourg.rest.dto;

import java.io.Serializable;

/**
 * One field of a TimetableItem, read from JSON as {"value": "..."}; Serializable like the item
 * that holds it.
 */
public class TimetableStringValue implements Serializable {

    private String value;

    public String getValue() {
        return value;
    }
}
