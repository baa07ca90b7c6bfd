/*
 * Holds two long values in a mutable pair; both start at 0 until set.
 */
package app.checkout.promotion;

public class LongPair {

    private long first;
    private long second;

    public long getFirst() {
        return first;
    }

    public long getSecond() {
        return this.second;
    }

    public void setFirst(long first) {
        this.first = first;
    }

    public void setSecond(long second) {
        this.second = second;
    }

    public void discardValue(long value) {
    }
}
