/*
 * Abstract base giving subclasses a mutable checked flag that starts false.
 */
package fr.rendatec.strasbourg.model;

public abstract class CheckableItem {
    private boolean checked = false;

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(final boolean checked) {
        this.checked = checked;
    }
}
