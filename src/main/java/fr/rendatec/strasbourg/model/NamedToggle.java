/*
 * Immutable pair of a name and an enabled flag; neither value is checked on construction.
 */
package fr.rendatec.strasbourg.model;

public class NamedToggle {
    private final String name;
    private final boolean enabled;

    public NamedToggle(final String name, final boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * Ignores both dimensions, so calling it has no effect.
     */
    public void onResize(final int width, final int height) {
    }
}
