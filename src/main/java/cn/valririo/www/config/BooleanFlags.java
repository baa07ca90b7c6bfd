/*
 * Shared boxed Boolean constants; the two defaults alias the true and false flags.
 */
package cn.valririo.www.config;

public final class BooleanFlags {
    public static final Boolean FALSE_FLAG = false;
    public static final Boolean TRUE_FLAG = true;

    public static final Boolean DEFAULT_ENABLED = TRUE_FLAG;
    public static final Boolean DEFAULT_DISABLED = FALSE_FLAG;
}
