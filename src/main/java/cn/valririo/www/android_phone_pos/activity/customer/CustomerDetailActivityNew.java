/*
 * Shows one customer and acts as a hub to the customer sub-screens, reading and writing the sale
 * state in RamState.sessionData.saleData. onCreate resolves the customer, binds the buttons to
 * onAction and starts two tagged requests; their responses arrive over the event bus in
 * onHttpRespond and fill the coupon, pass-product and shopping-card lists. Those lists reach the
 * sale only when ok_btn puts the customer on it. A sub-screen that returns an updated customer
 * refreshes the display, and also the sale's copy when it is the same customer.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.checkout.promotion.PromotionRule;
import app.checkout.sale.SellingManager;
import app.common.util.ActivityNavigator;
import app.customer.CustomerHelper;
import app.data.dao.PassProductDao;
import app.util.NumberUtils;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkShoppingCard;

/**
 * 会员详情（当前销售的会员，request 28）："sdkCustomer" 会员（缺省为销售中的会员），"target" 1 时直接
 * 打开充值。Shows number, name, phone, level, balance and points; offers recharge, level upgrade,
 * editing, history orders, giving a pass product back and "exit member" (the customer leaves the
 * sale). Leaving returns RESULT_OK so the caller refreshes the customer and recalculates discounts.
 * A member that the customer search found (not yet the sale's) can be put on the sale ("客户登录"),
 * with the coupons and pass products that the member's attached info brought.
 * <p>
 * The request code is available as {@link #requestCode}, {@link #getRequestCode()} and through
 * {@link #Companion} / {@link #R} (the names the callers use).
 */
public class CustomerDetailActivityNew extends BaseActivity {

    /**
     * Static constant, so the static getters and Codes all return 28.
     */
    public static final int requestCode = 28;

    /**
     * A stateless holder, so callers can also reach the request code through an instance field.
     */
    public static final Codes Companion = new Codes();
    /** Same as {@link #Companion}. Inside this file the app's resources are therefore named in full. */
    public static final Codes R = Companion;

    public static int getRequestCode() {
        return requestCode;
    }

    public static int getCustomerRequestCode() {
        return requestCode;
    }

    /** The request codes of this screen. */
    public static final class Codes {
        public int getRequestCode() {
            return requestCode;
        }

        public int getCustomerRequestCode() {
            return requestCode;
        }
    }

    private SdkCustomer customer;
    private List<CustomerCoupon> coupons = new ArrayList<>();
    private List<CheckedPassProduct> passProducts = new ArrayList<>();
    private List<SdkShoppingCard> shoppingCards = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.valririo.www.android_phone_pos.newWholesale.R.layout.activity_customer_detail_new);

        customer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");
        // Falls back to the sale's customer. With neither, the screen closes as cancelled before
        // any view is bound, so the rest of the class can assume a non-null customer.
        if (customer == null) {
            customer = RamState.sessionData.saleData.customer;
        }
        if (customer == null) {
            finishWithCancel();
            return;
        }
        bindClicks();
        showCustomer();
        registerBus();
        CustomerHelper.queryAttachedInfoAll(logTag, customer.getUid());
        // Each tag added here is checked in onHttpRespond, which drops any response whose tag is
        // not in requestTags.
        addRequestTag(logTag + "customerAttachedInfo");
        CustomerHelper.queryShoppingCards(customer.getUid(), logTag + "shoppingCards");
        addRequestTag(logTag + "shoppingCards");
        SdkCustomer onSale = RamState.sessionData.saleData.customer;
        // ok_btn is made visible only when this customer is not already the sale's customer,
        // compared by uid.
        if (onSale == null || onSale.getUid() != customer.getUid()) {
            findViewById(cn.valririo.www.android_phone_pos.newWholesale.R.id.ok_btn).setVisibility(View.VISIBLE);
        }

        // Runs only on a fresh start: after recreation savedInstanceState is non-null, so the
        // recharge screen is not opened a second time.
        if (savedInstanceState == null && getIntent().getIntExtra("target", 0) == 1) {
            ActivityNavigator.openCustomerRecharge(this, customer, null);
        }
    }

    /**
     * Called again after a sub-screen returns an updated customer. A missing category shows as an
     * empty string, and the balance is prefixed with the currency symbol.
     */
    private void showCustomer() {
        text(cn.valririo.www.android_phone_pos.newWholesale.R.id.name_tv, customer.getName());
        text(cn.valririo.www.android_phone_pos.newWholesale.R.id.number_tv, customer.getNumber());
        text(cn.valririo.www.android_phone_pos.newWholesale.R.id.tel_tv, customer.getTel());
        text(cn.valririo.www.android_phone_pos.newWholesale.R.id.category_tv,
            customer.getSdkCustomerCategory() == null ? "" : customer.getSdkCustomerCategory().getName());
        text(cn.valririo.www.android_phone_pos.newWholesale.R.id.balance_tv,
            AppConstants.currencySymbol + NumberUtils.formatMoney(customer.getMoney()));
        text(cn.valririo.www.android_phone_pos.newWholesale.R.id.point_tv, NumberUtils.formatDefault(customer.getPoint()));
    }

    private void text(int id, String value) {
        ((TextView) findViewById(id)).setText(value);
    }

    private void bindClicks() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction(v.getId());
            }
        };
        int[] ids = {
            cn.valririo.www.android_phone_pos.newWholesale.R.id.back_iv,
            cn.valririo.www.android_phone_pos.newWholesale.R.id.ok_btn,
            cn.valririo.www.android_phone_pos.newWholesale.R.id.recharge_btn,
            cn.valririo.www.android_phone_pos.newWholesale.R.id.upgrade_btn,
            cn.valririo.www.android_phone_pos.newWholesale.R.id.edit_btn,
            cn.valririo.www.android_phone_pos.newWholesale.R.id.history_btn,
            cn.valririo.www.android_phone_pos.newWholesale.R.id.back_pass_product_btn,
            cn.valririo.www.android_phone_pos.newWholesale.R.id.exit_member_btn
        };
        // One listener serves all eight ids; onAction tells them apart by view id.
        for (int id : ids) {
            findViewById(id).setOnClickListener(listener);
        }
    }

    private void onAction(int id) {
        if (id == cn.valririo.www.android_phone_pos.newWholesale.R.id.back_iv) {
            setResult(RESULT_OK);
            finish();
        } else if (id == cn.valririo.www.android_phone_pos.newWholesale.R.id.ok_btn) {
            // the member goes on the sale: the member's discount applies, the sale screen marks its
            // customer icon (CustomerEvent 7), and the search closes with the result
            RamState.sessionData.saleData.customer = customer;
            // These are the lists onHttpRespond filled. If the responses have not arrived yet,
            // they are still the empty lists from field initialisation, and the sale gets no
            // coupons, passes or cards.
            RamState.sessionData.saleData.customerCoupons = coupons;
            RamState.sessionData.saleData.checkedPassProducts = passProducts;
            RamState.sessionData.saleData.shoppingCards = shoppingCards;
            SellingManager.applyCustomer(customer);
            CustomerEvent event = new CustomerEvent();
            event.setType(7);
            event.setSdkCustomer(customer);
            BusProvider.getInstance().post(event);
            setResult(RESULT_OK);
            finish();
        } else if (id == cn.valririo.www.android_phone_pos.newWholesale.R.id.recharge_btn) {
            ActivityNavigator.openCustomerRecharge(this, customer, null);
        } else if (id == cn.valririo.www.android_phone_pos.newWholesale.R.id.upgrade_btn) {
            ActivityNavigator.openCustomerUpgrade(this, customer);
        } else if (id == cn.valririo.www.android_phone_pos.newWholesale.R.id.edit_btn) {
            ActivityNavigator.openCustomerEdit(this, customer);
        } else if (id == cn.valririo.www.android_phone_pos.newWholesale.R.id.history_btn) {
            ActivityNavigator.openCustomerHistoryOrderList(this, customer);
        } else if (id == cn.valririo.www.android_phone_pos.newWholesale.R.id.back_pass_product_btn) {
            ActivityNavigator.openBackPassProductForCustomer(this, customer, passProducts);
        } else if (id == cn.valririo.www.android_phone_pos.newWholesale.R.id.exit_member_btn) {
            // The customer state is cleared in the shared session here, not by the caller.
            RamState.sessionData.clearCustomerState();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The member's attached info: coupons and pass products (each a shop pass cloned with the
     * member's times; the member's passes are stored as UsePassProductActivity stores a fresh list).
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData data) {
        // Every bus subscriber sees every response, so the tag filter keeps other screens'
        // responses out. A failed response changes nothing, and the lists keep their earlier
        // content.
        if (!requestTags.contains(data.getTag()) || !data.isSuccess()) {
            return;
        }
        // The result type tells the two requests apart: an SdkShoppingCard array is the card
        // query, and anything else is taken as attached info.
        if (data.getResult() instanceof SdkShoppingCard[]) {
            // Copied into an ArrayList so the list can be modified, unlike the fixed-size view
            // that Arrays.asList returns.
            shoppingCards = new ArrayList<>(Arrays.asList((SdkShoppingCard[]) data.getResult()));
            return;
        }
        CustomerAttachedInfo info = (CustomerAttachedInfo) data.getResult();
        if (info.getCustomerCoupons() != null) {
            // Coupons are replaced only when the response carries them; a null list keeps the
            // earlier coupons.
            coupons = info.getCustomerCoupons();
        }
        // Pass products are always rebuilt from scratch, so a response without passes leaves an
        // empty list.
        passProducts = new ArrayList<>();
        if (info.getPassProducts() != null) {
            // kept where the sale's pass product discount and the pass screens read them
            for (SyncCustomerPassProduct pass : info.getPassProducts()) {
                PassProductDao.getInstance().save(pass);
            }
            // Each built rule is wrapped in a new CheckedPassProduct with only its pass set, one
            // entry per returned rule.
            for (PromotionRule rule : CustomerHelper.buildPassProducts(info.getPassProducts().toArray(new SyncCustomerPassProduct[0]))) {
                CheckedPassProduct checked = new CheckedPassProduct();
                checked.setPassProduct(rule);
                passProducts.add(checked);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any sub-screen's result passes this check whatever its requestCode; only results that
        // carry an "sdkCustomer" extra change anything.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        SdkCustomer updated = (SdkCustomer) data.getSerializableExtra("sdkCustomer");
        if (updated != null) {
            customer = updated;
            // The sale's copy is replaced only when it is the same customer by uid. For example,
            // editing a searched customer who is not on the sale updates this screen only.
            if (RamState.sessionData.saleData.customer != null
                && RamState.sessionData.saleData.customer.getUid() == updated.getUid()) {
                RamState.sessionData.saleData.customer = updated;
            }
            showCustomer();
        }
    }

    @Override
    public void onBackPressed() {
        // Back press behaves like back_iv and returns RESULT_OK instead of the default cancelled
        // result.
        setResult(RESULT_OK);
        finish();
    }
}
