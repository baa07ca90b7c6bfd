/*
 * Holds a column name that Schema.indexOfLabel compares ignoring case.
 */
package app.api.dataset;

public class Label {
    private String name;

    public Label(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }


}
