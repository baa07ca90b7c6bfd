/*
 * Groups the parts of one sale entry: product attributes, coupon, validity, payment entry, summary
 * and counter. The constructor creates every part, so the getters return non-null objects unless a
 * setter stores null. clone copies the container and then each part, isEquivalentTo compares one
 * key value from each part, and the has* checks test those same keys for positive values.
 * Subclasses such as ProductSale and SaleRecord inherit this and may override getKind.
 */
package app.checkout.promotion;

public class SaleContainer implements Cloneable {

    private ProductAttributes productInfo;
    private Coupon2 coupon;
    private ValidityInfo validity;
    private PromotionEntry payment;
    private SaleSummary summary;
    private CounterInfo counter;

    public SaleContainer() {
        // Each part starts as a fresh empty object so the has* checks and isEquivalentTo can call
        // into them without null checks.
        this.productInfo = new ProductAttributes();
        this.coupon = new Coupon2();
        this.validity = new ValidityInfo();
        this.payment = new PromotionEntry();
        this.summary = new SaleSummary();
        this.counter = new CounterInfo();
    }

    // Deep copy: each contained part is cloned as well.
    @Override
    public SaleContainer clone() {
        SaleContainer saleExtra;
        try {
            // super.clone copies only the references, so at this point the copy still shares every
            // part with the original.
            saleExtra = (SaleContainer) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            saleExtra = null;
        }
        // Replacing each part with its own clone gives the copy separate part objects, but those
        // clones are shallow in turn: for example, the copied ProductAttributes shares its tags
        // list and the copied SaleSummary shares its lines list.
        saleExtra.setProductInfo(this.productInfo.clone());
        saleExtra.setCoupon(this.coupon.clone());
        saleExtra.setValidity(this.validity.clone());
        saleExtra.setPayment(this.payment.clone());
        saleExtra.setSummary(this.summary.clone());
        saleExtra.setCounter(this.counter.clone());
        return saleExtra;
    }

    public ValidityInfo getValidity() {
        return this.validity;
    }

    public CounterInfo getCounter() {
        return this.counter;
    }

    public SaleSummary getSummary() {
        return this.summary;
    }

    public Coupon2 getCoupon() {
        return this.coupon;
    }

    public ProductAttributes getProductInfo() {
        return this.productInfo;
    }

    public PromotionEntry getPayment() {
        return this.payment;
    }

    /**
     * Compares one identifying value per part: product id, coupon and validity sequence numbers,
     * payment group id, summary sale id and counter count. Every other field is ignored, so two
     * entries with different amounts or dates can still be equivalent.
     */
    public boolean isEquivalentTo(SaleContainer other) {
        if (other == null) {
            return false;
        }
        if (other.getProductInfo().getProductId() != this.productInfo.getProductId()) {
            return false;
        }
        if (other.getCoupon().getSequenceNo() != this.coupon.getSequenceNo()) {
            return false;
        }
        if (other.getValidity().getSequenceNo() != this.validity.getSequenceNo()) {
            return false;
        }
        if (other.getPayment().getGroupId() != this.payment.getGroupId()) {
            return false;
        }
        if (other.getSummary().getSaleId() != this.summary.getSaleId()) {
            return false;
        }
        // All earlier keys matched, so the counter count alone decides the result.
        if (other.getCounter().getCount() == this.counter.getCount()) {
            return true;
        }
        return false;
    }

    public boolean hasValidSequence() {
        // sequenceNo is a primitive long starting at 0, so a fresh ValidityInfo does not count as
        // valid.
        return this.validity.getSequenceNo() > 0;
    }

    public boolean hasAnyAdjustment() {
        // True if any one of the four checks holds; the product id and the summary play no part
        // here.
        if (hasCouponDiscount() || hasValidSequence() || hasPaymentAmount() || hasCounterValue()) {
            return true;
        }
        return false;
    }

    public boolean hasCounterValue() {
        return this.counter.getCount() > 0;
    }

    public boolean hasCouponDiscount() {
        // Needs both a positive sequence number and a nonzero used count; a coupon with a sequence
        // but a zero used count gives false.
        return this.coupon.getSequenceNo() > 0 && this.coupon.getUsedCount() != 0;
    }

    public boolean hasProductInfoId() {
        return this.productInfo.getProductId() > 0;
    }

    public boolean hasPaymentAmount() {
        return this.payment.getGroupId() > 0;
    }

    public void setValidity(ValidityInfo validity) {
        this.validity = validity;
    }

    public void setCounter(CounterInfo counter) {
        this.counter = counter;
    }

    public void setSummary(SaleSummary summary) {
        this.summary = summary;
    }

    public void setCoupon(Coupon2 coupon) {
        this.coupon = coupon;
    }

    public void setProductInfo(ProductAttributes productInfo) {
        this.productInfo = productInfo;
    }

    public void setPayment(PromotionEntry payment) {
        this.payment = payment;
    }

    public int getKind() {
        // The base kind; ProductSale overrides it with a value derived from its limit.
        return 1;
    }

}
