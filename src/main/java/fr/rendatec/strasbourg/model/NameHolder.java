/*
 * Holds one name string, set by the constructor and exposed read-only.
 */
package fr.rendatec.strasbourg.model;

public class NameHolder {
    private String name;

    public NameHolder(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
