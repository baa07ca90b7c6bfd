/*
 * A name and value pair, exposed only through getters.
 */
package cn.garravan.valririo.checkout.db.query;

public class Entry {
    private String name;
    private Object value;

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
