/*
 * Declares an empty class in this package, with no members.
 */
package cn.valririo.www.hangorder;

public class PlaceholderHolder {
}
