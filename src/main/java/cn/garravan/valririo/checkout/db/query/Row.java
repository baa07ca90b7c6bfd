/*
 * A row of values read by position, or by name through its table's column lookup. A name missing
 * from the table throws, and so does an index beyond the values.
 */
package cn.garravan.valririo.checkout.db.query;

import java.util.ArrayList;
import java.util.List;

public class Row {
    private List<Value> values = new ArrayList<>();
    private Table table;

    public Row(Table table) {
        this.table = table;
    }

    public List<Value> getValues() {
        return values;
    }
    
    public Value getValue(int index){
        return values.get(index);
    }

    public Value getValueByName(String name){
        return getValue(table.getColumnIndex(name));
    }
}
