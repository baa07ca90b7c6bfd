/*
 * One tier of a promotion. It holds a tier number, a minimum amount threshold and a reward, the
 * last two as long values. PromotionRule keeps a list of these.
 */
package app.checkout.promotion;

import java.io.Serializable;

public class PromotionLevel implements Serializable, Cloneable {

    private int tier;

    /**
     * minAmount and reward are whole-number longs, unlike the BigDecimal amounts elsewhere, so
     * fractional values cannot be held. Both default to 0.
     */
    private long minAmount;

    private long reward;

    public PromotionLevel() {
    }

    public int getTier() {
        return this.tier;
    }

    public long getMinAmount() {
        return this.minAmount;
    }

    public long getReward() {
        return this.reward;
    }

    public void setTier(int tier) {
        this.tier = tier;
    }

    public void setMinAmount(long minAmount) {
        this.minAmount = minAmount;
    }

    public void setReward(long reward) {
        this.reward = reward;
    }

    public void setExtraLong(long param) {
    }

    public void setExtraTier(int param) {
    }

    public void setExtraIndex(int param) {
    }

}
