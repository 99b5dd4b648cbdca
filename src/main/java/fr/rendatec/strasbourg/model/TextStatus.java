/*
 * Pairs a visibility flag with a text string. Both are fixed by the constructor, since the class
 * has no setters.
 */
package fr.rendatec.strasbourg.model;

public class TextStatus {
    private boolean visible;
    private String text;

    public TextStatus(final boolean visible, final String text) {
        this.visible = visible;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean getVisible() {
        return visible;
    }
}
