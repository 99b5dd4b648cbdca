/*
 * Immutable wrapper for a single string value, possibly null.
 */
package fr.rendatec.strasbourg.model;

public class TextValue {
    private final String value;

    public TextValue(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
