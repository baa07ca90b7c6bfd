/*
 * Tests the discount engine and its helpers without a database. A dynamic proxy implements the
 * query interface and serves cash-back and product-discount rules from two lists, which each test
 * fills before it installs the proxy. Helpers build basket items and a split-mode context, and add
 * up the discount of one type across the result's lines. The helper tests check rounding and
 * splitting on their own. The engine tests reuse the basket of 2 × 15.00 plus 3 × 12.50 (67.50),
 * so every expected amount can be traced by hand.
 */
package cn.garravan.valririo.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import cn.garravan.valririo.checkout.db.CheckoutQuery;
import cn.garravan.valririo.checkout.db.QueryHolder;
import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.DiscountedBasket;
import cn.garravan.valririo.checkout.discount.request.ProductDiscountItem;
import cn.garravan.valririo.checkout.discount.request.ProductDiscountRule;
import cn.garravan.valririo.checkout.model.CashBackRule;
import cn.garravan.valririo.checkout.util.BasketItemSplitter;
import cn.garravan.valririo.checkout.util.DecimalUtil;
import cn.garravan.valririo.checkout.util.RoundingUtil;
import cn.garravan.valririo.checkout.vo.Basket;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountComposite;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountMergeType;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.RoundingType;

/**
 * The discount engine's rules on a basket whose rules come from a query that holds them in memory
 * (no database): money rounding, line splitting, 满减 (cash back), product discount and the
 * whole-order discount.
 */
public class DiscountEngineRulesTest {

    /**
     * JUnit makes a new instance for each test, so both lists start empty every time.
     */
    private final List<CashBackRule> cashBackRules = new ArrayList<>();
    private final List<ProductDiscountRule> productDiscounts = new ArrayList<>();

    @After
    public void clearQuery() {
        // Cleared after each test so the static holder does not keep this test's proxy for the
        // next one.
        QueryHolder.setQuery(null);
    }

    private void installQuery() {
        QueryHolder.setQuery((CheckoutQuery) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CheckoutQuery.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Default methods run their own body through invokeDefault, so only
                        // abstract lookups are answered below.
                        if (method.isDefault()) {
                            return InvocationHandler.invokeDefault(proxy, method, args);
                        }
                        if (method.getName().equals("getCashBackRules")) {
                            // A copy is returned on every call, so a change the engine makes to
                            // the list does not reach the test's rules.
                            return new ArrayList<>(cashBackRules);
                        }
                        if (method.getName().equals("getProductDiscounts")) {
                            return new ArrayList<>(productDiscounts);
                        }
                        // Any other lookup that returns a list gets an empty one, so the engine
                        // finds no rules of that kind instead of null. Every remaining method gets
                        // null, and for a primitive return type the proxy throws
                        // NullPointerException.
                        if (List.class.isAssignableFrom(method.getReturnType())) {
                            return new ArrayList<>();
                        }
                        return null;
                    }
                }));
    }

    private static BasketItem item(long productUid, String quantity, String price) {
        BasketItem item = new BasketItem(productUid, new BigDecimal(quantity), new BigDecimal(price), null, null);
        item.setCategoryUid(1);
        item.setGift(false);
        // A value of 0 leaves the line open to merging and splitting. The product-discount test
        // needs this to split off the discounted units.
        item.setDisableMergeAndSplit(0);
        // Barcode and batch are derived from the product uid: 100 gives "69100" and 1100, so each
        // product has its own values.
        item.setBarcode("69" + productUid);
        item.setBatchUid(1000 + productUid);
        return item;
    }

    private static DiscountContext context(BasketItem... items) {
        DiscountContext context = new DiscountContext();
        context.setUserId(1);
        context.setRootUserId(1);
        context.setDiscountDate(new Date());
        // In split mode, a rule that covers only part of a line's quantity gives that part a line
        // of its own, as productDiscountSplitsOffTheDiscountedUnits expects.
        context.setMergeOrSplitType(BasketItemDiscountMergeType.SPLIT);
        Basket basket = new Basket();
        for (BasketItem item : items) {
            basket.getBasketItems().add(item);
        }
        context.setBasket(basket);
        return context;
    }

    private static BigDecimal discountOf(DiscountedBasket result, DiscountType type) {
        BigDecimal total = BigDecimal.ZERO;
        // Reads the result's lines. A line can carry several composites, and only those of the
        // given type are added.
        for (BasketItem item : result.getBasketItems2()) {
            for (DiscountComposite composite : item.getDiscountComposites()) {
                if (composite.getDiscountType() == type) {
                    total = total.add(composite.getDiscountMoney());
                }
            }
        }
        return total;
    }

    @Test
    public void moneyIsRoundedHalfUpToCents() {
        // Half-up at cents: 3.335 becomes 3.34 and 83.3333 becomes 83.33. getScale gives 2 for
        // 1.250, so the trailing zero is not counted.
        assertEquals(new BigDecimal("3.34"), DecimalUtil.roundMoney(new BigDecimal("3.335")));
        assertEquals(new BigDecimal("83.33"), DecimalUtil.roundDiscount(new BigDecimal("83.3333")));
        assertEquals(2, DecimalUtil.getScale(new BigDecimal("1.250")));
    }

    @Test
    public void roundingTakesOffWhatTheTypeDrops() {
        // The amount taken off 100.37: wiping the jiao leaves 100 (0.37), and wiping the fen
        // leaves 100.30 (0.07). Rounding to the jiao goes up to 100.40, so the value is -0.03.
        // NONE gives 0.00 at cent scale.
        assertEquals(new BigDecimal("0.37"), RoundingUtil.getRounding(RoundingType.WIPE_ZERO_JIAO, new BigDecimal("100.37")));
        assertEquals(new BigDecimal("0.07"), RoundingUtil.getRounding(RoundingType.WIPE_ZERO_FEN, new BigDecimal("100.37")));
        assertEquals(new BigDecimal("-0.03"), RoundingUtil.getRounding(RoundingType.ROUNDING_JIAO, new BigDecimal("100.37")));
        assertEquals(new BigDecimal("0.00"), RoundingUtil.getRounding(RoundingType.NONE, new BigDecimal("100.37")));
    }

    @Test
    public void splittingKeepsTheMoneyOfTheLine() {
        BasketItem line = item(1, "3", "10.00");
        line.initDiscounted();
        List<BasketItem> lines = new ArrayList<>();
        lines.add(line);
        // splitItems works on copies. The last assert shows the original line still holds 3.
        List<BasketItem> copies = BasketItemSplitter.splitItems(lines);
        // Taking 1 unit off the 3-unit copy leaves two lines of 1 and 2 units, still 30.00 in all.
        BasketItem piece = BasketItemSplitter.split(copies, copies.get(0), new BigDecimal("1"));
        assertEquals(2, copies.size());
        assertEquals(new BigDecimal("1"), piece.getQuantity());
        assertEquals(new BigDecimal("30.00"), BasketItemSplitter.getTotalMoney(null, copies));
        // the original line is untouched
        assertEquals(new BigDecimal("3"), line.getQuantity());
    }

    @Test
    public void aDiscountSpreadOverLinesKeepsItsMoney() {
        // an exchange of 3 units, 10.00 off in all, taken from three lines of one unit each
        List<BasketItem> lines = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            BasketItem line = item(1, "1", "10.00");
            line.initDiscounted();
            lines.add(line);
        }
        DiscountComposite composite = new DiscountComposite(new DiscountCompositeGroup(new DiscountModel(DiscountModelType.CUSTOMER_POINT_EXCHANGE_MONEY)));
        composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
        composite.setCalculateType(CalculateType.Money);
        composite.setDiscountType(DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT);
        composite.setQuantity(new BigDecimal("3"));
        composite.setDiscountMoney(new BigDecimal("10.00"));
        composite.setCredentialPrice(new BigDecimal("10.00"));
        // Price 10.00 per unit and money 3 × 10.00 = 30.00, the amounts the exchange is measured
        // against.
        composite.setCredentialMoney(new BigDecimal("30.00"));
        BasketItemDiscountComposite exchange = new BasketItemDiscountComposite();
        exchange.setBasketItem(lines.get(0));
        exchange.setQuantity(new BigDecimal("3"));
        exchange.addDiscountComposite(composite);

        // Spreading 10.00 across three lines of 10.00 leaves 30.00 - 10.00 = 20.00, with no cent
        // lost to rounding on each line.
        BasketItemSplitter.applyDiscountComposite(null, lines, exchange);

        assertEquals(new BigDecimal("20.00"), BasketItemSplitter.getTotalMoney(null, lines));
    }

    @Test
    public void cashBackTakesTenOffEveryFifty() {
        CashBackRule rule = new CashBackRule();
        rule.setUid(9);
        // The cash-back uid 9 and its promotion rule uid 77 are set separately.
        // getPromotionUseCount below is given the rule object itself.
        rule.getPromotionRule().setUid(77);
        rule.getPromotionRule().setName("满50减10");
        rule.setRequireAmount(new BigDecimal("50"));
        rule.setBackAmount(new BigDecimal("10"));
        cashBackRules.add(rule);
        installQuery();

        DiscountedBasket result = DiscountEngine.getInstance().calculate(context(item(100, "2", "15.00"), item(101, "3", "12.50")));

        // 67.50 reaches 50 once: 10 off, shared 4.44 / 5.56 by the lines' money
        assertEquals(new BigDecimal("10.00"), discountOf(result, DiscountType.PROMOTION_CASH_BACK));
        // 30.00 - 4.44 = 25.56 and 37.50 - 5.56 = 31.94, which add up to 57.50.
        assertEquals(new BigDecimal("57.50"), result.getTotalMoney(null));
        assertEquals(1, result.getPromotionUseCount(rule));
    }

    @Test
    public void productDiscountSplitsOffTheDiscountedUnits() {
        ProductDiscountRule rule = new ProductDiscountRule();
        rule.getPromotionRule().setUid(88);
        ProductDiscountItem ruleItem = new ProductDiscountItem();
        ruleItem.setProductUid(101);
        ruleItem.setDiscount(new BigDecimal("80"));
        rule.addProductDiscountItem(ruleItem);
        // The cap lets only 2 of the 3 units take the discount, so the line is split.
        rule.setMaxDiscountableQuantity(new BigDecimal("2"));
        productDiscounts.add(rule);
        installQuery();

        DiscountedBasket result = DiscountEngine.getInstance().calculate(context(item(101, "3", "12.50")));

        // two of the three units at 80%: 25.00 -> 20.00
        assertEquals(2, result.getBasketItems2().size());
        // 2 × 12.50 = 25.00, and 80% of that is 20.00, so 5.00 comes off.
        assertEquals(new BigDecimal("5.00"), discountOf(result, DiscountType.PROMOTION_PRODUCT_DISCOUNT));
        // 20.00 for the discounted units plus 12.50 for the undiscounted unit.
        assertEquals(new BigDecimal("32.50"), result.getTotalMoney(null));
    }

    @Test
    public void entireDiscountAppliesToTheWholeOrder() {
        installQuery();
        DiscountContext context = context(item(100, "2", "15.00"), item(101, "3", "12.50"));
        // A rate of 90 keeps 90%: 67.50 × 0.90 = 60.75, which is 6.75 off.
        context.setEntireDiscount(new BigDecimal("90"));

        DiscountedBasket result = DiscountEngine.getInstance().calculate(context);

        assertEquals(new BigDecimal("60.75"), result.getTotalMoney(null));
        assertEquals(new BigDecimal("60.75"), result.getFinalPayable());
        // compareTo is used because the sum across lines may have a different scale from 6.75.
        assertTrue(discountOf(result, DiscountType.ENTIRE_DISCOUNT).compareTo(new BigDecimal("6.75")) == 0);
    }

    @Test
    public void anEmptyBasketGivesAnEmptyResult() {
        installQuery();
        DiscountContext context = context();
        DiscountedBasket result = DiscountEngine.getInstance().calculate(context);
        // With no items, the engine still returns a result that carries the same context object.
        assertSame(context, result.getDiscountContext());
    }
}
