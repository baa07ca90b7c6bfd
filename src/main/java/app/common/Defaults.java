/*
 * Shared constants: two separate empty int arrays and Boolean flags. DEFAULT_FALSE_FLAG and
 * ALIAS_FALSE_FLAG are the same object as FALSE_FLAG.
 */
package app.common;

public final class Defaults {

    public static final int[] EMPTY_INT_ARRAY = new int[0];
    public static final Boolean TRUE_FLAG = true;
    public static final Boolean FALSE_FLAG = false;
    public static final int[] EMPTY_INT_ARRAY_2 = new int[0];
    public static final Boolean DEFAULT_FALSE_FLAG = FALSE_FLAG;
    public static final Boolean ALIAS_FALSE_FLAG = DEFAULT_FALSE_FLAG;
    public static final Boolean DEFAULT_TRUE_FLAG = Boolean.TRUE;
}
