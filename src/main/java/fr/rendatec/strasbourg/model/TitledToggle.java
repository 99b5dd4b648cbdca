/*
 * Checkable item with a title and a separate selected flag. Selected and the inherited checked
 * flag are independent, and both start false.
 */
package fr.rendatec.strasbourg.model;

public class TitledToggle extends CheckableItem {
    private String title;
    private boolean selected;

    public boolean getSelected() {
        return selected;
    }

    public String getTitle() {
        return title;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public void setTitle(final String title) {
        this.title = title;
    }
}
