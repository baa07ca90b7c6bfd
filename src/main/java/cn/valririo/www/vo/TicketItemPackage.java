/*
 * Combo line of a ticket: a combo group's uid, name, sell price and promotion rule uid, plus
 * quantity, per-combo price and a uid string. The first factory builds it from a group object, a
 * quantity and a total, deriving the price as total over quantity. The second looks the group up
 * by uid through PromotionComboGroupDao, computes the total as group price times count and
 * delegates to the first. deepCopy returns a field-by-field clone.
 */
package cn.valririo.www.vo;

import app.data.dao.PromotionComboGroupDao;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class TicketItemPackage implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private long groupPromotionRuleUid;
    private String name;
    private BigDecimal price;
    private long promotionComboGroupUId;
    /**
     * Both factories set qty and promotionComboGroupQuantity to the same value; the one-argument
     * constructor sets only promotionComboGroupQuantity.
     */
    private BigDecimal qty;
    private BigDecimal sellPrice;
    /**
     * A String; the factories store in it the order number or the combo instance uid as text.
     */
    private String uid;
    private BigDecimal promotionComboGroupQuantity;

    public TicketItemPackage() {
    }

    public TicketItemPackage(BigDecimal promotionComboGroupQuantity) {
        this.promotionComboGroupQuantity = promotionComboGroupQuantity;
    }

    public long getGroupPromotionRuleUid() {
        return groupPromotionRuleUid;
    }

    public void setGroupPromotionRuleUid(long groupPromotionRuleUid) {
        this.groupPromotionRuleUid = groupPromotionRuleUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public long getPromotionComboGroupUId() {
        return promotionComboGroupUId;
    }

    public void setPromotionComboGroupUId(long promotionComboGroupUId) {
        this.promotionComboGroupUId = promotionComboGroupUId;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public BigDecimal getPromotionComboGroupQuantity() {
        return promotionComboGroupQuantity;
    }

    public void setPromotionComboGroupQuantity(BigDecimal promotionComboGroupQuantity) {
        this.promotionComboGroupQuantity = promotionComboGroupQuantity;
    }

    /**
     * A copy whose own lists are new lists holding the same elements; other fields are shared.
     */

    public TicketItemPackage deepCopy() {
        try {
            // Object.clone copies every field by value, so the BigDecimal and String fields point
            // at the same instances as the source; those types are immutable, so a setter on one
            // copy replaces a reference without touching the other.
            TicketItemPackage copy = (TicketItemPackage) super.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // Not reached in practice: the class implements Cloneable, so super.clone does not
            // throw.
            throw new AssertionError(e);
        }
    }
    /**
     * The combo a ticket line belongs to: the combo group, how many combos were sold, the order
     * they belong to (kept as uid) and the combo's total.
     */
    public static TicketItemPackage createTicketItemPackage(SdkPromotionComboGroup comboGroup, BigDecimal qty,
                                                           String orderNo, BigDecimal amount) {
        TicketItemPackage itemPackage = new TicketItemPackage();
        itemPackage.setUid(orderNo);
        itemPackage.setQty(qty);
        itemPackage.setPromotionComboGroupQuantity(qty);
        // With a null group, the group uid, name, sell price and rule uid keep their defaults of 0
        // or null.
        if (comboGroup != null) {
            itemPackage.setPromotionComboGroupUId(comboGroup.getUid());
            itemPackage.setName(comboGroup.getComboName());
            itemPackage.setSellPrice(comboGroup.getComboPrice());
            // The rule uid is set only when the group carries a rule; otherwise it stays 0.
            if (comboGroup.getSdkPromotionRule() != null) {
                itemPackage.setGroupPromotionRuleUid(comboGroup.getSdkPromotionRule().getUid());
            }
        }
        // Price is the total per combo, rounded half up to two places; for example, amount 10.00
        // over qty 3 gives 3.33.
        if (amount != null && qty != null && qty.signum() != 0) {
            itemPackage.setPrice(amount.divide(qty, 2, BigDecimal.ROUND_HALF_UP));
        } else {
            // A null amount, or a null or zero qty, skips the division, which would throw
            // ArithmeticException on zero, and price takes the amount as is, possibly null.
            itemPackage.setPrice(amount);
        }
        return itemPackage;
    }

    /**
     * The combo of a self-service order line: combo group promotionComboGroupUid, the combo
     * instance groupUid the lines of one combo share, and how many combos were ordered.
     */
    public static TicketItemPackage createTicketItemPackage(long promotionComboGroupUid, long groupUid, int count) {
        SdkPromotionComboGroup comboGroup = null;
        // Finds combo groups whose uid column equals the given id, passing the id as a bound
        // String argument.
        List<SdkPromotionComboGroup> groups = PromotionComboGroupDao.getInstance()
                .query("uid=?", new String[]{String.valueOf(promotionComboGroupUid)});
        // If several rows match, the first is used; if none match, comboGroup stays null.
        if (groups != null && !groups.isEmpty()) {
            comboGroup = groups.get(0);
        }
        // The count becomes a whole-number quantity; for example, count 2 with combo price 25.00
        // gives a total of 50.00, which the first factory divides back to a price of 25.00.
        BigDecimal qty = new BigDecimal(count);
        // The total is null when no group was found or the group has no price, and then the price
        // is null too; count 0 yields a total of 0, and with qty zero the price equals that total.
        TicketItemPackage itemPackage = createTicketItemPackage(comboGroup, qty, String.valueOf(groupUid),
                comboGroup == null || comboGroup.getComboPrice() == null ? null : comboGroup.getComboPrice().multiply(qty));
        // Runs after every lookup, so the package names the requested group uid even when the
        // lookup found nothing.
        itemPackage.setPromotionComboGroupUId(promotionComboGroupUid);
        return itemPackage;
    }

}
