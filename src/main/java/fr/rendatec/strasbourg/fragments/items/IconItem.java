/*
 * Immutable holder for a title, a subtitle and an icon drawable. All three are set once in the
 * constructor and then read through getters.
 */
package fr.rendatec.strasbourg.fragments.items;

import android.graphics.drawable.Drawable;

public class IconItem {
    private final String title;
    private final String subtitle;
    private final Drawable icon;

    public IconItem(String title, String subtitle, Drawable icon) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }
}
