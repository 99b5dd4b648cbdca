/*
 * Immutable wrapper around one int index, fixed at construction.
 */
package fr.rendatec.strasbourg.model;

public class IndexValue {
    private final int index;

    public IndexValue(final int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
