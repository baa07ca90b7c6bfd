/*
 * Wraps the list of discount details of a product order. The list is held as given, so it may be
 * null or empty, and callers share the same list object.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;

public class ProductOrderDiscountInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<TicketDiscountDetailDto> discountDetails;

    public ProductOrderDiscountInfo() {
    }

    public List<TicketDiscountDetailDto> getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(List<TicketDiscountDetailDto> discountDetails) {
        this.discountDetails = discountDetails;
    }
}
