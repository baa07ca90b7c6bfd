/*
 * A SaleContainer that adds a long revision number and inherits all parts, cloning and comparison
 * from SaleContainer.
 */
package app.checkout.promotion;

public class SaleRecord extends SaleContainer {

    private long revision;


    public long getRevision() {
        return revision;
    }

    public void setRevision(long revision) {
        this.revision = revision;
    }

    public void discardValue(long value) {
    }

    public void discardLongValue(long value) {
    }
}
