/*
 * Holds one record's cells by position and uses its Schema to turn a column name into a cell
 * index.
 */
package app.api.dataset;

import java.util.ArrayList;
import java.util.List;

public class Row {
    private List<Cell> cells;
    private Schema schema;

    public Row(Schema schema) {
        cells = new ArrayList<Cell>();
        this.schema = schema;
    }

    public Cell getCell(int index) {
        return cells.get(index);
    }

    public Cell getCellByName(String name) {
        // An unknown name throws RuntimeException; a label with no matching cell throws
        // IndexOutOfBoundsException.
        return getCell(schema.indexOfLabel(name));
    }

    public List<Cell> getCells() {
        return cells;
    }
}
