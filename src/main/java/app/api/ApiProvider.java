/*
 * Holds one shared DataApi in a static field; getInstance returns null until setInstance runs.
 */
package app.api;

public class ApiProvider {
    private static DataApi instance;

    public static DataApi getInstance() {
        return instance;
    }

    public static void setInstance(DataApi instance) {
        ApiProvider.instance = instance;
    }
}
