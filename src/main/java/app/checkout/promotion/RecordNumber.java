/*
 * Wraps one long number, collected in ProductSale's list of record numbers.
 */
package app.checkout.promotion;

public class RecordNumber {
    private long number;

    public long getNumber() {
        return this.number;
    }

    public void setNumber(long number) {
        this.number = number;
    }
}
