/*
 * Immutable holder for a single caption string, which may be null.
 */
package fr.rendatec.strasbourg.model;

public class Caption {
    private final String text;

    public Caption(final String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
