/*
 * Keeps a table's column labels and its rows; a label's position in labels is the cell index that
 * Row reads.
 */
package app.api.dataset;

import java.util.ArrayList;
import java.util.List;

public class Schema {
    private List<Label> labels;
    private List<Row> records;

    public Schema() {
        labels = new ArrayList<Label>();
        records = new ArrayList<Row>();
    }

    public int indexOfLabel(String name) {
        // Linear scan ignoring case where the first match wins, so "ID" finds a label "id" at
        // index 0 before any later duplicate.
        for (int i=0;i<labels.size();i++) {
            if (labels.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        throw new RuntimeException(name + " not found");
    }

    public List<Label> getLabels() {
        return labels;
    }

    public List<Row> getRecords() {
        return records;
    }
}
