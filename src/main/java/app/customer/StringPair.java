/*
 * Mutable holder for two public String values, each null until set.
 */
package app.customer;

public class StringPair {
    public String first;
    public String second;
}
