/*
 * Immutable wrapper for one TimetableItem, returned as passed to the constructor.
 */
package fr.rendatec.strasbourg.model;

import fr.rendatec.strasbourg.rest.dto.TimetableItem;

public class TimetableItemHolder {
    private final TimetableItem item;

    public TimetableItemHolder(final TimetableItem item) {
        this.item = item;
    }

    public TimetableItem getItem() {
        return item;
    }
}
