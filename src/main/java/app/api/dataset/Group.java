/*
 * Pairs a name with a list of key/value Pairs; getFields returns the live list, so callers add
 * fields through it.
 */
package app.api.dataset;

import java.util.ArrayList;
import java.util.List;

public class Group {
    private String name;
    private List<Pair> fields = new ArrayList<Pair>();

    public Group(String name) {
        this.name = name;
    }

    public List<Pair> getFields() {
        return fields;
    }

    public String getName() {
        return name;
    }
}
