package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.checkout.sale.SellingManager;
import app.common.util.ActivityNavigator;
import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.vo.SdkCustomer;

/**
 * 会员详情（当前销售的会员，request 28）："sdkCustomer" 会员（缺省为销售中的会员），"target" 1 时直接
 * 打开充值。Shows number, name, phone, level, balance and points; offers recharge, level upgrade,
 * editing, history orders and "exit member" (the customer leaves the sale). Leaving returns
 * RESULT_OK so the caller refreshes the customer and recalculates discounts. A member that the
 * customer search found (not yet the sale's) can be put on the sale ("客户登录").
 * <p>
 * The request code is available as {@link #requestCode}, {@link #getRequestCode()} and through
 * {@link #Companion} / {@link #R} (the names the callers use).
 */
public class CustomerDetailActivityNew extends BaseActivity {

    public static final int requestCode = 28;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.valririo.www.android_phone_pos.newWholesale.R.layout.activity_customer_detail_new);

        customer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");
        if (customer == null) {
            customer = RamState.sessionData.saleData.customer;
        }
        if (customer == null) {
            finishWithCancel();
            return;
        }
        bindClicks();
        showCustomer();
        SdkCustomer onSale = RamState.sessionData.saleData.customer;
        if (onSale == null || onSale.getUid() != customer.getUid()) {
            findViewById(cn.valririo.www.android_phone_pos.newWholesale.R.id.ok_btn).setVisibility(View.VISIBLE);
        }

        if (savedInstanceState == null && getIntent().getIntExtra("target", 0) == 1) {
            ActivityNavigator.openCustomerRecharge(this, customer, null);
        }
    }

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
            cn.valririo.www.android_phone_pos.newWholesale.R.id.exit_member_btn
        };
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
        } else if (id == cn.valririo.www.android_phone_pos.newWholesale.R.id.exit_member_btn) {
            RamState.sessionData.clearCustomerState();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        SdkCustomer updated = (SdkCustomer) data.getSerializableExtra("sdkCustomer");
        if (updated != null) {
            customer = updated;
            if (RamState.sessionData.saleData.customer != null
                && RamState.sessionData.saleData.customer.getUid() == updated.getUid()) {
                RamState.sessionData.saleData.customer = updated;
            }
            showCustomer();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
