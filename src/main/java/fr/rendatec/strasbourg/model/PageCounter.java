/*
 * Checkable item with a mutable count that is zero until set.
 */
package fr.rendatec.strasbourg.model;

public class PageCounter extends CheckableItem {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(final int count) {
        this.count = count;
    }
}
