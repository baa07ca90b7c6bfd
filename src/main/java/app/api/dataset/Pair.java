/*
 * Key/value entry kept in a Group's field list, read through getters.
 */
package app.api.dataset;

public class Pair {
    private String key;
    private Object value;

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
