/*
 * A title with an optional start and end. Both stay null unless the four-argument constructor is
 * called with withRange true.
 */
package fr.rendatec.strasbourg.model;

public class TitledRange {
    private String title;
    private Integer start;
    private Integer end;

    public TitledRange(final String title) {
        this.title = title;
    }

    public TitledRange(final String title, final boolean withRange, final int start, final int end) {
        this.title = title;
        // With withRange false the int arguments are ignored. For example, (t, false, 1, 5) leaves
        // start and end null.
        if (withRange) {
            this.start = start;
            this.end = end;
        }
    }

    public Integer getStart() { return start; }

    public Integer getEnd() {
        return end;
    }

    public String getTitle() {
        return title;
    }

}
