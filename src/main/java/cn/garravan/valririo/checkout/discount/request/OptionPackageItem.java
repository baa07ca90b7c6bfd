/*
 * Extends PromotionSnapshot, so it carries all of the snapshot's promotion parts, and adds a
 * product uid and a promotion option package uid.
 */
package cn.garravan.valririo.checkout.discount.request;

public class OptionPackageItem extends PromotionSnapshot {
    private long uid;
    private long productUid;

    private long promotionOptionPackageUid;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setPromotionOptionPackageUid(long promotionOptionPackageUid) {
        this.promotionOptionPackageUid = promotionOptionPackageUid;
    }
}
