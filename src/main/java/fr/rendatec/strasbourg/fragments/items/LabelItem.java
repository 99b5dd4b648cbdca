/*
 * Holds one label string, set at construction and read by getLabel.
 */
package fr.rendatec.strasbourg.fragments.items;

public class LabelItem {
    private String label;

    public LabelItem(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
