package app.checkout.promotion;

/**
 * Two long values; discardValue ignores its argument and changes nothing.
 */
public class LongPair {

    private long first;
    private long second;

    public long getFirst() {
        return first;
    }

    public long getSecond() {
        return this.second;
    }

    public void setFirst(long j) {
        this.first = j;
    }

    public void setSecond(long j) {
        this.second = j;
    }

    public void discardValue(long value) {
    }
}
