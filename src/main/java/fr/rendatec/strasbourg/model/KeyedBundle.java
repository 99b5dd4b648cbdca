/*
 * Pairs a string key with an Android Bundle of extras. Both are set in the constructor and have no
 * setters, so they are only read afterwards.
 */
package fr.rendatec.strasbourg.model;

import android.os.Bundle;

public class KeyedBundle {
    private String key;
    private Bundle extras;

    public KeyedBundle(final String key, final Bundle extras) {
        this.key = key;
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }

    public String getKey() {
        return key;
    }
}
