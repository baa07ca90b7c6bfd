/*
 * Plain holder for the outcome of one discount step, pairing a discount type and code with display
 * text, a count, a timestamp and a result amount.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;

public final class DiscountResult {
    private DiscountType discountType;
    private int code;
    private int count;
    private String label;
    private String title;
    private long timestamp;
    /**
     * result is public, so code can write it directly without setResult; getResult returns
     * whatever was last written either way.
     */
    public BigDecimal result;

    public final String getTitle() {
        return this.title;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final DiscountType getDiscountType() {
        return this.discountType;
    }

    public final int getCount() {
        return this.count;
    }

    public final String getLabel() {
        return this.label;
    }

    public final BigDecimal getResult() {
        return this.result;
    }

    public final int getCode() {
        return this.code;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setDiscountType(DiscountType discountType) {
        this.discountType = discountType;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setResult(BigDecimal result) {
        this.result = result;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void onNote(String label) {

    }

    /**
     * A new instance starts with DiscountType.NONE and code -1 instead of Java's defaults; count
     * and timestamp stay 0, and label, title and result stay null until set.
     */
    public DiscountResult() {
        this.discountType = DiscountType.NONE;
        this.code = -1;
    }
}
