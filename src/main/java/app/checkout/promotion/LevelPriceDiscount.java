/*
 * Level-priced discount data that is supplied as text and parsed when first read. The level price
 * and unit price texts become id-to-amount maps through BasketItemSplitter. The range and gift
 * texts are parsed here into one id and one amount each. Every parsed value is cached in its
 * field, and the text setters do not clear those caches, so set the texts before any getter reads
 * them. getMinPrice finds the lowest level price, and getKind ranks by priority.
 */
package app.checkout.promotion;

import cn.garravan.valririo.checkout.util.BasketItemSplitter;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Map;

public class LevelPriceDiscount extends SaleContainer {

    private String levelPriceText;
    private String unitPriceText;
    private Map<Long, BigDecimal> levelPriceMap;
    private Map<Long, BigDecimal> unitPriceMap;
    private BigDecimal rate;
    private BigDecimal minPrice;
    private Long rangeId;
    private BigDecimal rangeAmount;
    private String rangeText;
    private Long giftId;
    private BigDecimal giftAmount;
    private String giftText;
    private Integer priority;
    private BigDecimal discountValue;

    public LevelPriceDiscount() {
    }

    // reads the first "id:amount" pair of the '|'-separated text
    private void parseRange() {
        if (null != this.rangeText) {
            // split takes a regular expression, so the pipe is escaped. Only the first pair is
            // used. For example, "7:12.50|9:3" gives rangeId 7 and rangeAmount 12.50, and 9:3 is
            // ignored.
            String[] sides = this.rangeText.split("\\|");
            // A text made only of pipe separators splits to an empty array. This return then
            // leaves both fields null.
            if (sides.length <= 0) {
                return;
            }

            String[] arr = sides[0].split(":");
            // A first segment with no colon leaves both fields null.
            if (arr.length <= 1) {
                return;
            }

            // A non-numeric part throws NumberFormatException out of the calling getter. If the id
            // parses but the amount does not, rangeId stays set while rangeAmount stays null.
            this.rangeId = Long.parseLong(arr[0]);
            this.rangeAmount = new BigDecimal(arr[1]);
        }

    }

    /**
     * Reads giftText in the same first-pair "id:amount" form as parseRange. For example,
     * "3:1.00|4:2" gives giftId 3 and giftAmount 1.00.
     */
    private void parseGift() {
        if (null != this.giftText) {
            String[] sides = this.giftText.split("\\|");
            if (sides.length <= 0) {
                return;
            }

            String[] arr = sides[0].split(":");
            if (arr.length <= 1) {
                return;
            }

            this.giftId = Long.parseLong(arr[0]);
            this.giftAmount = new BigDecimal(arr[1]);
        }

    }

    public String getGiftText() {
        return this.giftText;
    }

    public BigDecimal getGiftAmount() {
        // The cache test looks at the parsed field itself. When the text is null or malformed,
        // each call parses again and still returns null.
        if (null == this.giftAmount) {
            this.parseGift();
        }
        return this.giftAmount;
    }

    public Long getGiftId() {
        if (null == this.giftId) {
            this.parseGift();
        }
        return this.giftId;
    }

    public Integer getPriority() {
        return this.priority;
    }

    public BigDecimal getMinPrice() {
        // A computed minimum is cached. An empty level map leaves the result null, so the scan
        // repeats on later calls.
        if (null != this.minPrice) {
            return this.minPrice;
        } else {
            BigDecimal minPrice = null;
            Map<Long, BigDecimal> levelPrices = this.getLevelPriceMap();
            Iterator<BigDecimal> iterator = levelPrices.values().iterator();

            while (iterator.hasNext()) {
                BigDecimal price = iterator.next();
                // compareTo compares by value and ignores scale, so on a tie the first price seen
                // is kept. For example, with levels 1→9.90 and 2→8.50 the result is 8.50.
                if (null == minPrice || price.compareTo(minPrice) < 0) {
                    minPrice = price;
                }
            }

            return this.minPrice = minPrice;
        }
    }

    public Map<Long, BigDecimal> getLevelPriceMap() {
        if (null == this.levelPriceMap) {
            // The map is parsed on first use only. A later setLevelPriceText does not rebuild it,
            // and neither does getMinPrice.
            this.levelPriceMap = BasketItemSplitter.parseDecimalMap(this.levelPriceText);
        }

        return this.levelPriceMap;
    }

    public BigDecimal getRate() {
        return this.rate;
    }

    public BigDecimal getRangeAmount() {
        if (null == this.rangeAmount) {
            this.parseRange();
        }

        return this.rangeAmount;
    }

    public Long getRangeId() {
        if (null == this.rangeId) {
            this.parseRange();
        }

        return this.rangeId;
    }


    public void setLevelPriceText(String levelPriceText) {
        this.levelPriceText = levelPriceText;
    }

    public void setRangeText(String rangeText) {
        this.rangeText = rangeText;
    }

    public void setDiscountValue(BigDecimal discountValue) {
        this.discountValue = discountValue;
    }

    public void setUnitPriceText(String unitPriceText) {
        this.unitPriceText = unitPriceText;
    }

    public void setGiftText(String giftText) {
        this.giftText = giftText;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    @Override
    public int getKind() {
        // A priority of 3 gives a kind of 3. A null priority gives Integer.MAX_VALUE, which is the
        // fixed value the other SaleContainer variants shown here return.
        return this.priority == null ? Integer.MAX_VALUE : this.priority.intValue();
    }

    public String getRangeText() {
        return this.rangeText;
    }

    public Map<Long, BigDecimal> getUnitPriceMap() {
        if (null == this.unitPriceMap) {
            // Parsed once on first use, like the level price map. A later setUnitPriceText leaves
            // the cached map unchanged.
            this.unitPriceMap = BasketItemSplitter.parseDecimalMap(this.unitPriceText);
        }

        return this.unitPriceMap;
    }

    public BigDecimal getDiscountValue() {
        return this.discountValue;
    }

}
