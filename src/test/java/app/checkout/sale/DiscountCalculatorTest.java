/*
 * Runs the sale's discount calculation end to end under Robolectric. Each test writes promotion,
 * coupon or point rows straight into the app database, and may set the customer, coupons or point
 * mode on the shared session. It then checks the payable the session computes. Before every test
 * the database is opened, one user option is stored and a fresh session is made. After every test
 * the shop config and rounding type that some tests change are put back. All tests use the same
 * basket, 2 × 15.00 plus 3 × 12.50, which is 67.50 before discounts, so each expected amount can
 * be traced by hand.
 */
package app.checkout.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.dao.DatabaseHelper;
import app.data.dao.PromotionCouponDao;
import app.data.dao.ShopConfigDao;
import app.data.dao.UserOptionDao;
import cn.garravan.valririo.checkout.vo.RoundingType;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.DatabaseProvider;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;

/**
 * The sale's discount calculation as the cart runs it (RamState.sessionData.calculateDiscount,
 * with the sale's customer and coupons), on promotion rules stored in the app's database the way
 * the data sync stores them.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscountCalculatorTest {

    @Before
    public void openShop() {
        // what sign-in does before the first sync, and what the sync leaves: the shop's database
        // open, its user option loaded; the sale screen's session
        DatabaseProvider.initDatabase();
        // Initialisation comes before opening, the same order as sign-in.
        DatabaseProvider.openDatabase();
        SyncUserOption option = new SyncUserOption();
        option.setUserId(1001);
        // With both fee rates at zero, the expected payables below contain no fee. For example,
        // the cash-back test gives exactly 67.50 - 10.00.
        option.setTaxFeeRate(BigDecimal.ZERO);
        option.setServiceFeeRate(BigDecimal.ZERO);
        UserOptionDao.getInstance().insert(option);
        AppSettings.loadPrinterTemplates();
        // Rounding is applied from RamState.userOption after the settings load. The rounding test
        // repeats this same order after it changes the stored option.
        RamState.applyRoundingOption(RamState.userOption);
        // A new session for each test, so products, customer, coupons and point mode do not carry
        // over from one test to the next.
        RamState.sessionData = new SellingManager();
    }

    @After
    public void leaveShop() {
        // the app-wide state these tests set, back as the app starts it
        RamState.shopConfig = null;
        // ROUNDING_FEN is the value put back. shopConfig is cleared because only the points test
        // sets it.
        RamState.roundingType = RoundingType.ROUNDING_FEN;
    }

    private static Product product(long uid, String price, String qty) {
        SdkProduct sdkProduct = new SdkProduct(uid);
        sdkProduct.setName("p" + uid);
        sdkProduct.setSellPrice(new BigDecimal(price));
        // The flag is set on every product, which the customer-rate test relies on to discount the
        // whole basket.
        sdkProduct.setIsCustomerDiscount(1);
        return new Product(sdkProduct, new BigDecimal(qty));
    }

    private static void storeCashBack(long ruleUid, String require, String back, long couponUid) {
        ContentValues rule = new ContentValues();
        rule.put("uid", ruleUid);
        rule.put("userId", 1001);
        rule.put("type", "PromotionCashBack");
        rule.put("name", "满" + require + "减" + back);
        rule.put("enable", 1);
        rule.put("forShop", 1);
        // A couponUid of 0 leaves the rule unbound. A coupon uid ties the rule to that coupon, so
        // it applies only after the coupon is entered (see aCouponUnlocksTheRuleBoundToIt).
        rule.put("promotionCouponUid", couponUid);
        // The validity window covers the time the tests run, so the rule is active when the
        // calculation reads it.
        rule.put("startDatetime", "2020-01-01 00:00:00");
        rule.put("endDatetime", "2099-12-31 23:59:59");
        // replace overwrites a row that clashes on a unique key instead of failing, so the row can
        // be stored again.
        DatabaseHelper.getDatabase().replace("promotionrule", null, rule);
        ContentValues cashBack = new ContentValues();
        // The child row's uid is derived from the rule uid (501 gives 5010), so each rule gets its
        // own cash-back row.
        cashBack.put("uid", ruleUid * 10);
        cashBack.put("promotionRuleUid", ruleUid);
        cashBack.put("requireAmount", require);
        cashBack.put("backAmount", back);
        DatabaseHelper.getDatabase().replace("promotionCashBack", null, cashBack);
    }

    /** What the cart does after each change: calculate the sale's products. */
    private static DiscountSession calculate(Product... products) {
        SellingManager session = RamState.sessionData;
        // Cleared first, so each call computes only the products it is given, like the cart's
        // current list.
        session.saleData.products.clear();
        for (Product p : products) {
            session.saleData.products.add(p);
        }
        session.calculateDiscount(true);
        return session.saleData.discountResult;
    }

    private static void assertMoney(String expected, BigDecimal actual) {
        // compareTo ignores scale, so "57.50" matches 57.5. A plain equals on BigDecimal would
        // fail on the scale. The message shows both values.
        assertEquals(expected + " <> " + actual, 0, new BigDecimal(expected).compareTo(actual));
    }

    /** What choosing the customer on the sale screen does. */
    private static void chooseCustomer(String discount, String points) {
        SdkCustomer customer = new SdkCustomer(7001);
        customer.setNumber("M7001");
        customer.setDiscount(new BigDecimal(discount));
        customer.setPoint(new BigDecimal(points));
        RamState.sessionData.saleData.customer = customer;
        // Sets both the sale's customer field and applyCustomer, the same pair of steps the sale
        // screen runs.
        SellingManager.applyCustomer(customer);
    }

    @Test
    public void cashBackRuleFromTheDatabaseLowersThePayable() {
        storeCashBack(501, "50", "10", 0);
        DiscountSession result = calculate(product(1, "15.00", "2"), product(2, "12.50", "3"));
        // 67.50 reaches the 50 threshold, so 10.00 comes off and the payable is 57.50.
        assertMoney("57.50", result.getFinalPayable());
    }

    @Test
    public void theCustomersDiscountRateIsTakenOffEveryProductThatAllowsIt() {
        chooseCustomer("80", "0");

        DiscountSession result = calculate(product(1, "15.00", "2"), product(2, "12.50", "3"));

        // A rate of 80 keeps 80%: 67.50 × 0.80 = 54.00.
        assertMoney("54.00", result.getFinalPayable());
    }

    @Test
    public void aCouponUnlocksTheRuleBoundToIt() {
        storeCashBack(502, "50", "10", 77);
        ContentValues coupon = new ContentValues();
        coupon.put("uid", 77);
        coupon.put("userId", 1001);
        coupon.put("name", "券");
        coupon.put("enable", 1);
        coupon.put("startDate", "2020-01-01 00:00:00");
        coupon.put("endDate", "2099-12-31 23:59:59");
        DatabaseHelper.getDatabase().replace("promotionCoupon", null, coupon);

        // Until the coupon is entered, the rule bound to it does not apply and the full 67.50 is
        // due.
        assertMoney("67.50", calculate(product(1, "15.00", "2"), product(2, "12.50", "3")).getFinalPayable());

        // the cashier enters the coupon's code (CustomerCouponSelectActivity)
        List<CustomerPromotionCoupon> coupons = new ArrayList<>();
        coupons.add(new CustomerPromotionCoupon.Builder(true, "C-0077",
                PromotionCouponDao.getInstance().query("uid=?", new String[]{"77"}).get(0)).create());
        RamState.sessionData.saleData.promotionCoupons = coupons;
        DiscountSession result = calculate(product(1, "15.00", "2"), product(2, "12.50", "3"));

        assertMoney("57.50", result.getFinalPayable());
        assertTrue(result.getUsedCouponCodes().contains("C-0077"));
    }

    @Test
    public void pointsPayPartOfTheSaleAtTheShopsRate() {
        // the shop's point rule as the sync stores it: points may pay, 100 points for 1.00
        ContentValues rule = new ContentValues();
        rule.put("uid", 9);
        rule.put("userId", 1001);
        rule.put("enable", 1);
        rule.put("pointExchangeType", 1);
        rule.put("pointExchangeAmount", "100");
        rule.put("amountToExchange", "1");
        DatabaseHelper.getDatabase().replace("customerpointrule", null, rule);
        // what RamState.reloadRamData takes from it
        RamState.shopConfig = ShopConfigDao.getInstance().query(null, null).get(0);
        // A rate of 100 means no rate discount. At 100 points per 1.00, the 500 points are worth
        // 5.00, so 67.50 - 5.00 = 62.50.
        chooseCustomer("100", "500");
        // the cashier picks paying with points (PopPointExMoneyActivity)
        RamState.sessionData.saleData.pointMode = 1;

        DiscountSession result = calculate(product(1, "15.00", "2"), product(2, "12.50", "3"));

        assertMoney("62.50", result.getFinalPayable());
        assertMoney("500", result.getCustomerPoints());
    }

    @Test
    public void theShopsRoundingWipesTheJiaoOffThePayable() {
        // the shop's option "wipe the jiao" as the sync stores it, then applies it
        ContentValues option = new ContentValues();
        option.put("balanceWipeZeroJiao", 1);
        DatabaseHelper.getDatabase().update("UserOption", option, null, null);
        AppSettings.loadPrinterTemplates();
        // The option is read and applied again after the update, in the same order as openShop.
        RamState.applyRoundingOption(RamState.userOption);

        DiscountSession result = calculate(product(1, "15.00", "2"), product(2, "12.55", "3"));

        // 2 × 15.00 + 3 × 12.55 = 67.65. Wiping the jiao drops 0.65, which gives 67.00 and the
        // 0.65 adjustment asserted next.
        assertMoney("67.00", result.getFinalPayable());
        assertMoney("0.65", result.getRoundingAdjustment());
    }
}
