/*
 * A titled group of TimetableItems built only through two factories. ofItems stores the caller's
 * array with kind 0, and ofEmpty stores a new zero-length array with kind 1. getKind therefore
 * reports which factory built the group, even when ofItems received an empty array.
 */
package fr.rendatec.strasbourg.model;

import fr.rendatec.strasbourg.rest.dto.TimetableItem;

public class TimetableGroup {
    final private String title;
    final private TimetableItem[] items;
    final private int kind;

    private TimetableGroup(final String title, final int kind, final TimetableItem[] items) {
        this.title = title;
        this.items = items;
        this.kind = kind;
    }

    static public TimetableGroup ofEmpty(final String title) {
        return new TimetableGroup(title, 1, new TimetableItem[0]);
    }

    static public TimetableGroup ofItems(final String title, final TimetableItem[] items) {
        return new TimetableGroup(title, 0, items);
    }

    public int getKind() {
        return kind;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the stored array itself, so changes made through it show up in this group.
     */
    public TimetableItem[] getItems() {
        return items;
    }


}
