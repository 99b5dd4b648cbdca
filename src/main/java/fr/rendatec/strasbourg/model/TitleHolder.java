/*
 * Holds a title string set once by the constructor; there is no setter.
 */
package fr.rendatec.strasbourg.model;

public class TitleHolder {
    private String title;

    public TitleHolder(final String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
