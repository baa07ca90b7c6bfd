package cn.valririo.www.app;

/**
 * How the selling screens filter the product list: the list filter mode (0 = all products; the
 * other values are the product screens' own filter choices, 3 included) and whether products that
 * are marked noStock are kept out of searches. Held in {@link RamState#sellingConfig} for the
 * running session.
 */
public class SellingConfig {

    /** Product list filter mode chosen on the selling screen; 0 shows everything. */
    public int filterMode = 0;

    /** When set, product searches leave out products marked noStock. */
    public boolean excludeNoStock = false;

    public boolean excludeNoStockProducts() {
        return excludeNoStock;
    }

    public int getFilterMode() {
        return filterMode;
    }

    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    public void setExcludeNoStock(boolean excludeNoStock) {
        this.excludeNoStock = excludeNoStock;
    }
}
