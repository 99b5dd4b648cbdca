/*
 * Realm-persisted holder of a single line name, which only the constructor sets.
 */
package fr.rendatec.strasbourg.entities;

import io.realm.RealmObject;

public class Line extends RealmObject {

    private String name;

    public Line() {
    }

    public Line(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
