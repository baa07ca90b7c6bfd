/*
 * Serializable print record of a pass product used on a ticket, holding a CustomerPassProduct or a
 * PromotionRule, either one paired with used and available times. Each three-argument constructor
 * sets one source and leaves the other null; the no-argument constructor and setters can fill
 * both.
 */
package cn.valririo.www.vo;

import app.checkout.promotion.PromotionRule;
import cn.garravan.valririo.checkout.discount.request.CustomerPassProduct;
import java.io.Serializable;

public class TicketCustomerPassProductCostPrint implements Serializable {
    private static final long serialVersionUID = 1L;

    private CustomerPassProduct passProduct;
    private PromotionRule promotionRule;
    /**
     * Both counts are ints defaulting to 0; nothing here checks that useTimes stays within
     * availableTimes.
     */
    private int availableTimes;
    private int useTimes;

    public TicketCustomerPassProductCostPrint() {
    }

    public CustomerPassProduct getPassProduct() {
        return passProduct;
    }

    public void setPassProduct(CustomerPassProduct passProduct) {
        this.passProduct = passProduct;
    }

    public PromotionRule getPromotionRule() {
        return promotionRule;
    }

    public void setPromotionRule(PromotionRule promotionRule) {
        this.promotionRule = promotionRule;
    }

    public int getAvailableTimes() {
        return availableTimes;
    }

    public void setAvailableTimes(int availableTimes) {
        this.availableTimes = availableTimes;
    }

    public int getUseTimes() {
        return useTimes;
    }

    public void setUseTimes(int useTimes) {
        this.useTimes = useTimes;
    }
    /** A pass product (次卡) used on the ticket, from its promotion rule. */
    public TicketCustomerPassProductCostPrint(PromotionRule promotionRule, int useTimes, int availableTimes) {
        this.promotionRule = promotionRule;
        this.useTimes = useTimes;
        this.availableTimes = availableTimes;
    }

    /** A pass product (次卡) used on the ticket, from the member's own card. */
    public TicketCustomerPassProductCostPrint(CustomerPassProduct passProduct, int useTimes, int availableTimes) {
        // Leaves promotionRule null; the arguments come as useTimes then availableTimes, the
        // reverse of the field order.
        this.passProduct = passProduct;
        this.useTimes = useTimes;
        this.availableTimes = availableTimes;
    }

}
