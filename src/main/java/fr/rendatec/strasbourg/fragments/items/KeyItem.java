package fr.rendatec.strasbourg.fragments.items;

/**
 * Holds a single key string that nothing outside the constructor changes.
 */
public class KeyItem {
    private String key;

    // Only the key is kept; the second argument is not stored.
    public KeyItem(String key, String ignored) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
