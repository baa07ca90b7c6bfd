/*
 * Serializable result that pairs a PromotionRule with an int usability flag and the number of uses
 * counted from a start time; it has only getters and setters.
 */
package cn.valririo.www.mo;

import app.checkout.promotion.PromotionRule;
import java.io.Serializable;

public class CheckedPassProduct implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Kept as an int, not a boolean, so callers decide what each value means.
     */
    private int canUse;
    /**
     * Held as text; nothing here parses it or checks its format.
     */
    private String countStartTime;
    private PromotionRule passProduct;
    private int useTimesFromCountStartTime;

    public CheckedPassProduct() {
    }

    public int getCanUse() {
        return canUse;
    }

    public void setCanUse(int canUse) {
        this.canUse = canUse;
    }

    public String getCountStartTime() {
        return countStartTime;
    }

    public void setCountStartTime(String countStartTime) {
        this.countStartTime = countStartTime;
    }

    public PromotionRule getPassProduct() {
        return passProduct;
    }

    public void setPassProduct(PromotionRule passProduct) {
        this.passProduct = passProduct;
    }

    public int getUseTimesFromCountStartTime() {
        return useTimesFromCountStartTime;
    }

    public void setUseTimesFromCountStartTime(int useTimesFromCountStartTime) {
        this.useTimesFromCountStartTime = useTimesFromCountStartTime;
    }
}
