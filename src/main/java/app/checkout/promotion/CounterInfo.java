/*
 * Wraps a single long count in a cloneable holder that SaleContainer keeps as one of its parts and
 * compares in isEquivalentTo.
 */
package app.checkout.promotion;

public class CounterInfo implements Cloneable {

    private long count;


    @Override
    public CounterInfo clone() {
        try {
            // The field-by-field copy from super.clone is complete here, because the only field is
            // a primitive long.
            return (CounterInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public long getCount() {
        return this.count;
    }

    public void setCount(long count) {
        this.count = count;
    }

}
