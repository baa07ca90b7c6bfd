/*
 * Computes a price multiplier for the session's customer from four sources and applies the largest
 * of them to a price. The sources are the customer category's cost price, a weekday or
 * day-of-month tag setting, dated category promotions and a birthday sale price. Each source reads
 * the customer and the discount date from the session's discount context and returns
 * BigDecimal.ONE when data is missing, so a missing source leaves the result unchanged. Tag
 * settings and period records come from ApiProvider on first use and are kept on the instance once
 * obtained.
 */
package app.checkout.discount;

import cn.garravan.valririo.checkout.vo.Customer;

import app.api.ApiProvider;
import app.checkout.promotion.PeriodRecord;
import app.checkout.promotion.PriceInfo;
import app.checkout.promotion.TagSettings;
import app.checkout.util.DateFormats;
import app.checkout.util.MoneyUtils;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CustomerDiscount {

    /**
     * Period records for the user, loaded by the first promotionDiscount call that passes the
     * customer checks and then reused; this class never reloads them.
     */
    List<PeriodRecord> priceRules;

    private TagSettings cachedRule;

    private DiscountSession session;

    public CustomerDiscount(DiscountSession session) {
        this.session = session;
    }

    private Customer customer() {
        return this.session.getDiscountContext().getCustomer();
    }

    /**
     * Returns the category sale price when the discount date matches the customer's birthday,
     * otherwise ONE. A scale of null or 0 compares both date strings from index 5 to the end (day
     * and month), and scale 1 compares indexes 5 to 7 (month). For strings laid out as 1990-03-15
     * and 2024-03-15 these give 03-15 and 03. Any other scale returns ONE.
     */
    private BigDecimal birthdayDiscount()
    {
        String birthday;
        if (customer() == null || customer().getBirthday() == null) {
            birthday = "";
        }
        else
        {
            birthday = customer().getBirthday().trim();
        }
        if (birthday.isEmpty()) {
            return BigDecimal.ONE;
        }
        Long categoryUid = customer().getCustomerCategoryUid();
        if (categoryUid == null || categoryUid <= 0L) {
            return BigDecimal.ONE;
        }
        PriceInfo priceInfo = ApiProvider.getInstance().getPriceInfo(this.session.getDiscountContext().getUserId(), categoryUid);
        if (priceInfo == null || priceInfo.getSalePrice() == null) {
            return BigDecimal.ONE;
        }
        if (priceInfo.getScale() == null || priceInfo.getScale() == 0) {
            // same day and month
            String date = DateFormats.format(this.session.getDiscountContext().getDiscountDate());
            if (birthday.substring(5).equalsIgnoreCase(date.substring(5)))
            {
                return priceInfo.getSalePrice();
            }
        }
        else if (priceInfo.getScale() == 1) {
            // same month
            String date = DateFormats.format(this.session.getDiscountContext().getDiscountDate());
            if (birthday.substring(5, 7).equalsIgnoreCase(date.substring(5, 7))) {
                return priceInfo.getSalePrice();
            }
        }
        return BigDecimal.ONE;
    }

    private BigDecimal categoryDiscount()
    {
        if (customer() == null) {
            return BigDecimal.ONE;
        }
        Long categoryUid = customer().getCustomerCategoryUid();
        PriceInfo customerDiscounts = ApiProvider.getInstance().getPriceInfo(this.session.getDiscountContext().getUserId(), categoryUid);
        if (customerDiscounts == null || customerDiscounts.getCostPrice() == null) {
            return BigDecimal.ONE;
        }
        return customerDiscounts.getCostPrice();
    }

    /**
     * Returns the tag setting threshold when the day number of the discount date is in the
     * setting's tag id list, otherwise ONE; a null setting is fetched again on the next call.
     */
    private BigDecimal scheduledDiscount()
    {
        if (this.cachedRule == null) {
            this.cachedRule = ApiProvider.getInstance().getTagSettings(this.session.getDiscountContext().getUserId());
        }
        if (this.cachedRule == null) {
            return BigDecimal.ONE;
        }
        List<Integer> timeLimits = this.cachedRule.getTagIds();
        if (timeLimits.isEmpty()) {
            return BigDecimal.ONE;
        }
        Date today = this.session.getDiscountContext().getDiscountDate();
        Calendar c = Calendar.getInstance();
        c.setTime(today);
        int day;
        // With flag one the day is the weekday with Monday as 1, because Calendar's Sunday (1)
        // becomes 0 and then 7. With flag two it is the last digit of the day of month, so 23
        // gives 3 and 10 gives 0. Otherwise it is the day of month, 1 to 31.
        if (this.cachedRule.hasFlagOne()) {
            // day of week, Monday = 1 ... Sunday = 7
            day = c.get(7) - 1;
            if (day == 0) {
                day = 7;
            }
        }
        else if(this.cachedRule.hasFlagTwo())
        {
            day = c.get(5) % 10;
        }
        else
        {
            day = c.get(5);
        }
        if (timeLimits.contains(day)) {
            BigDecimal result = this.cachedRule.getThreshold();
            if (result == null) {
                return BigDecimal.ONE;
            }
            return result;
        }
        return BigDecimal.ONE;
    }

    /**
     * Returns the largest amount among period records whose period id matches the customer
     * category and whose start and end enclose the discount date, both ends inclusive. Records
     * missing a start, end or amount are skipped. Because result starts at ONE, amounts at or
     * below ONE never win.
     */
    private BigDecimal promotionDiscount()
    {
        BigDecimal result = BigDecimal.ONE;
        if (customer() == null || customer().getUid() == 0L) {
            return result;
        }
        if (this.priceRules == null) {
            this.priceRules = ApiProvider.getInstance().getPeriodRecords(this.session.getDiscountContext().getUserId());
        }
        if (this.priceRules.isEmpty()) {
            return result;
        }
        Long categoryUid = customer().getCustomerCategoryUid();
        if (categoryUid == null || categoryUid <= 0L) {
            return result;
        }
        long now = this.session.getDiscountContext().getDiscountDate().getTime();
        for (PeriodRecord prd : this.priceRules) {
            if (MoneyUtils.isSameId(prd.getPeriodId(), categoryUid) && prd.getStartDate() != null) {
                if (prd.getEndDate() != null) {
                    BigDecimal discount = prd.getAmount();
                    if (discount == null) {
                        continue;
                    }
                    long start = prd.getStartDate().getTime();
                    long end = prd.getEndDate().getTime();
                    if (now >= start && now <= end && result.compareTo(discount) == -1) {
                        result = discount;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Multiplies the price by the largest of ONE and the four source rates, then rounds with
     * MoneyUtils.roundMoney; a null or zero price returns ZERO without querying any source.
     * Example: rates 0.9, 1.05, 1 and 1.1 leave rate at 1.1, so 20.00 gives 22.000 before
     * rounding. Because rate starts at ONE, a rate below ONE has no effect.
     */
    public BigDecimal applyDiscount(BigDecimal originalPrice)
    {
        if (originalPrice == null) {
            return BigDecimal.ZERO;
        }
        if (originalPrice.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        BigDecimal rate = BigDecimal.ONE;

        BigDecimal discount = categoryDiscount();
        if (rate.compareTo(discount) == -1) {
            rate = discount;
        }
        discount = scheduledDiscount();
        if (rate.compareTo(discount) == -1) {
            rate = discount;
        }
        discount = promotionDiscount();
        if (rate.compareTo(discount) == -1) {
            rate = discount;
        }
        discount = birthdayDiscount();
        if (rate.compareTo(discount) == -1) {
            rate = discount;
        }
        return MoneyUtils.roundMoney(originalPrice.multiply(rate));
    }

}
