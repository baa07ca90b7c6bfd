/*
 * Holds one CheckoutQuery in a static field that every caller shares. getQuery and getInstance
 * both return it, and it is null until setQuery runs.
 */
package cn.garravan.valririo.checkout.db;

public class QueryHolder {
    private static CheckoutQuery query;

    public static CheckoutQuery getQuery() {
        return query;
    }

    public static void setQuery(CheckoutQuery query) {
        QueryHolder.query = query;
    }

    /**
     * The same query as getQuery.
     */
    public static CheckoutQuery getInstance() {
        return query;
    }
}
