/*
 * Null-safe emptiness tests in which null always counts as empty. Every method ends in one of the
 * three isEmpty overloads, for collections, object arrays and maps, and the other names only
 * repeat or negate them, so changing an isEmpty rule changes all of its aliases too.
 */
package app.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness tests for collections, maps and arrays.
 */
public final class ListUtils {

    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Object[] a) {
        // Only the length is checked, so an array that holds only null elements still counts as
        // not empty.
        return a == null || a.length == 0;
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean isNotEmpty(Object[] a) {
        return !isEmpty(a);
    }

    public static boolean isNotEmpty(Map<?, ?> m) {
        return !isEmpty(m);
    }

    public static boolean isNullOrEmpty(Collection<?> c) {
        return isEmpty(c);
    }

    public static boolean isNullOrEmpty(Object[] a) {
        return isEmpty(a);
    }

    public static boolean isNotNullOrEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean isNotNullOrEmpty(Object[] a) {
        return !isEmpty(a);
    }

    public static boolean hasItems(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean hasItems(Object[] a) {
        return !isEmpty(a);
    }

    public static boolean notEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean notEmpty(Object[] a) {
        return !isEmpty(a);
    }
}
