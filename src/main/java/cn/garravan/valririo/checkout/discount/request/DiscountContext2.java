/*
 * Carries the input of one discount calculation: the user, the date to price at, the basket items,
 * the coupon codes and the pay methods. The three lists start as empty ArrayLists, so their
 * getters return a non-null list unless a setter puts another value in its place.
 */
package cn.garravan.valririo.checkout.discount.request;

import cn.garravan.valririo.checkout.util.DateHelper;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.Paymethod;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DiscountContext2 {
    private Integer userId;

    private Date discountDate;

    private List<BasketItem> basketItems = new ArrayList<>();

    private List<String> couponCodes = new ArrayList<>();

    private List<Paymethod> paymethods = new ArrayList<>();

    /**
     * Formats discountDate with DateHelper and parses the text back, so the result keeps only the
     * parts of the date that DateHelper's format writes out. If parsing throws ParseException, the
     * method returns null instead of throwing.
     */
    public Date getNormalizedDiscountDate() {
        String dateString = DateHelper.formatDate(discountDate);
        Date date = null;
        try {
            date = DateHelper.parseDate(dateString);
        } catch (ParseException e) {

        }
        return date;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Date getDiscountDate() {
        return discountDate;
    }

    public void setDiscountDate(Date discountDate) {
        this.discountDate = discountDate;
    }

    public List<BasketItem> getBasketItems() {
        return basketItems;
    }

    public void setBasketItems(List<BasketItem> basketItems) {
        this.basketItems = basketItems;
    }

    public List<String> getCouponCodes() {
        return couponCodes;
    }

    public void setCouponCodes(List<String> couponCodes) {
        this.couponCodes = couponCodes;
    }

    public void setPaymethods(List<Paymethod> paymethods) {
        this.paymethods = paymethods;
    }
}
