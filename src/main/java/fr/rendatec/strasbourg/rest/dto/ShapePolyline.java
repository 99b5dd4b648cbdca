/*
 * Plain holder for a ref, a type and a list of polyline strings, with a getter and a setter for
 * each field.
 */
package fr.rendatec.strasbourg.rest.dto;

import java.util.List;

public class ShapePolyline {

    private String ref;

    private String type;

    private List<String> polylines;

    public List<String> getPolylines() {
        return polylines;
    }

    public String getRef() {
        return ref;
    }

    public String getType() {
        return type;
    }

    public void setPolylines(List<String> polylines) {
        this.polylines = polylines;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public void setType(String type) {
        this.type = type;
    }
}
