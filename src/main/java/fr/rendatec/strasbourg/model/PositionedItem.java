/*
 * Immutable pairing of an int position with a TimetableItem. Neither value is checked, so the item
 * may be null and the position negative.
 */
package fr.rendatec.strasbourg.model;

import fr.rendatec.strasbourg.rest.dto.TimetableItem;

public class PositionedItem {
    private final int position;
    private final TimetableItem item;

    public PositionedItem(final int position, final TimetableItem item) {
        this.position = position;
        this.item = item;
    }

    public int getPosition() {
        return position;
    }

    public TimetableItem getItem() {
        return item;
    }
}
