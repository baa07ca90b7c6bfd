/*
 * Holds columns and rows. getColumnIndex scans the columns in order, compares names ignoring case
 * and returns the first match; for example, "PRICE" finds the column "price". It throws
 * RuntimeException when no column matches.
 */
package cn.garravan.valririo.checkout.db.query;

import java.util.ArrayList;
import java.util.List;

public class Table {
    private List<Column> columns = new ArrayList<>();
    private List<Row> rows = new ArrayList<>();

    public int getColumnIndex(String name){
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        throw new RuntimeException(name+" not found");
    }

    public List<Column> getColumns() {
        return columns;
    }

    public List<Row> getRows() {
        return rows;
    }
}
