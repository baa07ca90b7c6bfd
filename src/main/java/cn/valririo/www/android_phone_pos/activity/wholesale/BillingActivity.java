/*
 * Collects the header of a wholesale billing or refund session (customer, source warehouse,
 * outbound way and guider) before it opens the product screen. State is split between fields and
 * the shared RamState.sessionData sale data, which other screens also change. Pickers launched
 * from onViewClicked report back through onActivityResult, keyed by request code, and those
 * results update both places. onCreate binds the views, registers on the bus so onCaculateEvent
 * can refresh the quantity and amount line, and may load defaults from a ticket. Leaving the
 * screen clears the selling session.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.checkout.sale.SellingManager;
import app.common.util.ActivityNavigator;
import app.log.Logger;
import app.util.ListUtils;
import app.util.NumberUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew;
import cn.valririo.www.android_phone_pos.activity.customer.GuiderChooseActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.RepertoryUser;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class BillingActivity extends BaseActivity {
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.customer_tv)
    TextView customerTv;
    @Bind(R.id.customer_ll)
    LinearLayout customerLl;
    @Bind(R.id.warehouse_tv)
    TextView warehouseTv;
    @Bind(R.id.warehouse_ll)
    LinearLayout warehouseLl;
    @Bind(R.id.outbound_tv)
    TextView outboundTv;
    @Bind(R.id.outbound_ll)
    LinearLayout outboundLl;
    @Bind(R.id.product_add_tv)
    TextView productAddTv;
    @Bind(R.id.tv_num_and_amount)
    TextView tvNumAndAmount;
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.outbound_line)
    View outboundLine;

    /**
     * Starts as the logged-in user's own warehouse and is replaced by the picker result or by
     * ticket data.
     */
    private RepertoryUser warehouse;
    /**
     * Labels from R.array.outbound_way, shown by the single-item selector.
     */
    private String[] outboundWays;
    /**
     * 0 shows normal billing and leads to number 1 in the product step; any other value shows
     * picking and leads to number 2.
     */
    private int outboundWayIndex = 1;
    /**
     * After onCreate this is never null; a placeholder with uid 0 and the null_str name stands for
     * no guider.
     */
    private SdkGuider selectedGuider;

    /**
     * Read from the isRefund extra; it hides the outbound row and changes the title.
     */
    private boolean refundMode = false;

    private void exitBilling() {
        //清除界面参数
        RamState.sessionData.clearSelling(true);
        finish();
    }

    private void confirmExit() {
        // The user is asked only when products were added; only onResult (confirm) exits, and
        // cancelling keeps the screen.
        if (RamState.sessionData.saleData.productList.size() > 0) {
            BaseDialogFragment dialog = WarningDialog2.newInstanceByMsgRes(R.string.billing_back);
            dialog.setListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onOpened() {
                }

                @Override
                public void onCancelled() {
                }

                @Override
                public void onResult(Intent data) {
                    exitBilling();
                }
            });
            dialog.showFromActivity(this);
        } else {
            exitBilling();
        }
    }

    private void refreshNumAndAmount() {
        // Fills the template with the formatted due amount and the total discount prefixed with
        // the currency symbol.
        tvNumAndAmount.setText(getString(R.string.billing_notice_num_and_amount, NumberUtils.formatDefault(RamState.sessionData.saleData.dueAmount), AppConstants.currencySymbol + NumberUtils.formatDefault(RamState.sessionData.saleData.totalDiscount)));
    }

    private void refreshOutboundText() {
        outboundTv.setText(getString(outboundWayIndex == 0 ? R.string.normal_billing : R.string.picking_billing));
    }

    /**
     * Finds the first product with a pending prompt, shows one dialog and returns true, or returns
     * false when nothing is pending. A product is pending when pointMode is 0 and it can use
     * points exchange, or when passMode is 0 and it has available pass products. Each dialog
     * callback moves the mode away from 0, requests a delayed discount recalculation and calls
     * this method again, so the same prompt cannot repeat and the next pending one is shown.
     */
    public boolean checkProductWarnings() {
        for (Product product : RamState.sessionData.saleData.products) {
            SdkProduct sdkProduct = product.getSdkProduct();
            // Points exchange is checked first; the pass check for the same product runs only when
            // the points branch does not apply.
            if (RamState.sessionData.saleData.pointMode == 0 && RamState.sessionData.canUsePointsExchange(sdkProduct)) {
                BaseDialogFragment dialog = WarningDialog2.newInstanceByTitleMsgRes(R.string.warning, R.string.confirm_use_ex_product);
                dialog.setListener(new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onOpened() {
                        RamState.sessionData.saleData.pointMode = -1;
                        RamState.sessionData.delayRecalculateDiscount();
                        checkProductWarnings();
                    }

                    @Override
                    public void onCancelled() {
                        RamState.sessionData.saleData.pointMode = -1;
                        RamState.sessionData.delayRecalculateDiscount();
                        checkProductWarnings();
                    }

                    @Override
                    public void onResult(Intent data) {
                        // Confirming sets pointMode to 1; the other callbacks set it to -1.
                        RamState.sessionData.saleData.pointMode = 1;
                        RamState.sessionData.delayRecalculateDiscount();
                        checkProductWarnings();
                    }
                });
                dialog.showFromActivity(this);
                return true;
            } else if (RamState.sessionData.saleData.passMode == 0) {
                // Kept final so the confirm callback can pass the same list to addExpectedUids.
                final List passProducts = RamState.sessionData.getAvailablePassProducts(sdkProduct);
                if (ListUtils.isNotEmpty(passProducts)) {
                    BaseDialogFragment dialog = WarningDialog2.newInstanceByTitleMsgRes(R.string.warning, R.string.confirm_use_pass_product);
                    dialog.setListener(new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onOpened() {
                            RamState.sessionData.saleData.passMode = -1;
                            RamState.sessionData.clearExpectedUids();
                            RamState.sessionData.delayRecalculateDiscount();
                            checkProductWarnings();
                        }

                        @Override
                        public void onCancelled() {
                            RamState.sessionData.saleData.passMode = -1;
                            // Declining clears any expected uids before the recalculation.
                            RamState.sessionData.clearExpectedUids();
                            RamState.sessionData.delayRecalculateDiscount();
                            checkProductWarnings();
                        }

                        @Override
                        public void onResult(Intent data) {
                            RamState.sessionData.saleData.passMode = 1;
                            RamState.sessionData.addExpectedUids(passProducts);
                            RamState.sessionData.delayRecalculateDiscount();
                            checkProductWarnings();
                        }
                    });
                    dialog.showFromActivity(this);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returned customer may qualify for points or passes, so the warnings are rechecked; the
        // discount is recalculated whether or not a customer is set.
        if ((requestCode == 27 || requestCode == CustomerDetailActivityNew.Companion.getCustomerRequestCode())
                && resultCode == Activity.RESULT_OK) {
            if (RamState.sessionData.saleData.customer != null) {
                checkProductWarnings();
                customerTv.setText(RamState.sessionData.saleData.customer.getName() + " " + RamState.sessionData.saleData.customer.getTel());
            } else {
                customerTv.setText(getString(R.string.wholesale_choose_customer));
            }
            RamState.sessionData.delayRecalculateDiscount();
        }
        // Request 144 accepts either result 1 or RESULT_OK and ends the session.
        if (requestCode == 144 && (resultCode == 1 || resultCode == Activity.RESULT_OK)) {
            exitBilling();
        }
        if (requestCode == 143 && resultCode == Activity.RESULT_OK) {
            warehouse = (RepertoryUser) data.getSerializableExtra("selected_user");
            warehouseTv.setText(warehouse.getCompany());
            // A warehouse other than the user's own forces picking (index 1), the same rule the
            // outbound row enforces before it opens the selector.
            if (warehouse.getUserId() != RamState.user.getId()) {
                outboundWayIndex = 1;
                refreshOutboundText();
            }
        }
        if (requestCode == 75 && resultCode == Activity.RESULT_OK) {
            // The selector returns the chosen index under defaultPosition; if the extra is
            // missing, it defaults to 0 (normal billing).
            outboundWayIndex = data.getIntExtra("defaultPosition", 0);
            refreshOutboundText();
        }
        if (requestCode == 41 && resultCode == RESULT_OK) {
            selectedGuider = (SdkGuider) data.getSerializableExtra("singleGuider");
            // A missing guider or one with uid 0 is replaced by the placeholder, keeping
            // selectedGuider non-null.
            if (selectedGuider == null || selectedGuider.getUid() == 0) {
                selectedGuider = new SdkGuider(0L);
                selectedGuider.setName(getString(R.string.null_str));
                selectedGuider.setJobNumber(getString(R.string.null_str));
                guiderTv.setText(getString(R.string.null_str));
            } else {
                guiderTv.setText(selectedGuider.getName());
            }
        }
    }

    @Subscribe
    public void onCaculateEvent(CaculateEvent event) {
        Logger.printChunked("MainActivity onCaculateEvent");
        refreshNumAndAmount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        ButterKnife.bind(this);

        // Registration is what delivers CaculateEvent to onCaculateEvent.
        registerBus();
        Intent intent = getIntent();
        refundMode = intent.getBooleanExtra("isRefund", false);

        outboundLl.setVisibility(refundMode ? View.GONE : View.VISIBLE);
        outboundLine.setVisibility(refundMode ? View.GONE : View.VISIBLE);

        titleTv.setText(getString(refundMode ? R.string.menu_product_back : R.string.billing));

        // Builds the default warehouse from the logged-in user, labelled as the default_warehouse
        // text followed by the company in parentheses.
        RepertoryUser myWarehouse = new RepertoryUser(RamState.user);
        myWarehouse.setCompany(getString(R.string.default_warehouse) + "(" + RamState.user.getCompany() + ")");
        warehouse = myWarehouse;
        warehouseTv.setText(warehouse.getCompany());
        outboundWays = getResources().getStringArray(R.array.outbound_way);


        //开单状态时根据登录收银员获取引导员信息
        SdkCashier loginCashier = RamState.cashierData.getLoginCashier();
        if (loginCashier != null) {
            String jobNumber = loginCashier.getJobNumber();
            if (RamState.guiders != null && RamState.guiders.size() > 0) {
                for (SdkGuider guider : RamState.guiders) {
                    // The first guider whose job number equals the logged-in cashier's becomes the
                    // default guider.
                    if (guider.getJobNumber().equals(jobNumber)) {
                        selectedGuider = guider;
                        break;
                    }
                }
            }
        }

        if (RamState.sessionData.fromTicket) {
            // The flag is cleared right away, so the ticket data is applied only once.
            RamState.sessionData.fromTicket = false;

            // This is the reverse of the product step's mapping: number 1 restores normal billing
            // (index 0), and any other number restores picking.
            if (RamState.sessionData.saleData.number == 1) {
                outboundWayIndex = 0;
            } else {
                outboundWayIndex = 1;
            }

            // The warehouse now carries the order number as its label and the order uid as its
            // user id, not the user's own warehouse.
            warehouse = new RepertoryUser();
            warehouse.setCompany(RamState.sessionData.saleData.orderNumber);
            warehouse.setUserId(RamState.sessionData.saleData.orderUid);
            warehouseTv.setText(warehouse.getCompany());
            // This can be null; the placeholder check below covers that case.
            selectedGuider = RamState.sessionData.saleData.guider;

            if (RamState.sessionData.saleData.customer != null) {
                customerTv.setText(RamState.sessionData.saleData.customer.getName() + " " +
                        RamState.sessionData.saleData.customer.getTel());
            }
        }

        if (selectedGuider == null) {
            selectedGuider = new SdkGuider(0L);
            selectedGuider.setName(getString(R.string.null_str));
            selectedGuider.setJobNumber(getString(R.string.null_str));
        }
        guiderTv.setText(selectedGuider.getName());

        refreshOutboundText();
        refreshNumAndAmount();
        if (ListUtils.isNotEmpty(RamState.categoryOptions)) {
            // The loop walks backwards so that removing an entry does not shift indices not yet
            // visited; entries whose category uid is -998 or -997 are removed from the shared
            // list.
            for (int i = RamState.categoryOptions.size() - 1; i >= 0; i--) {
                if (RamState.categoryOptions.get(i).getSdkCategory().getUid() == -998L || RamState.categoryOptions.get(i).getSdkCategory().getUid() == -997L) {
                    RamState.categoryOptions.remove(i);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick({R.id.left_iv, R.id.customer_ll, R.id.warehouse_ll, R.id.outbound_ll, R.id.product_add_tv, R.id.guider_ll})
    public void onViewClicked(View view) {

        switch (view.getId()) {
            case R.id.left_iv:
                confirmExit();
                break;
            case R.id.customer_ll:
                if (RamState.sessionData.saleData.customer != null) {
                    Intent intent = new Intent(this, CustomerDetailActivityNew.class);
                    intent.putExtra("sdkCustomer", RamState.sessionData.saleData.customer);
                    ActivityNavigator.startIntentRequest28(this, intent);
                } else {
                    ActivityNavigator.openCustomerSearch(this);
                }
                break;
            case R.id.warehouse_ll:
                ActivityNavigator.openWareHouseSelector(warehouse, this);
                break;
            case R.id.outbound_ll:
                // Checks run in order: first the cashier's authority, then whether the warehouse
                // is the user's own; only then does the outbound-way selector open.
                if (!RamState.cashierData.getLoginCashier().hasAuth(1393235742745002815L)) {
                    showToastRes(R.string.just_warehouse_distribution);
                } else if (!(warehouse.getUserId() == RamState.user.getId())) {
                    showToastRes(R.string.not_default_warehouse_just_picking);
                } else {
                    ActivityNavigator.openSingleItemSelector(this, getString(R.string.outbound_way), outboundWays, outboundWayIndex);
                }
                break;
            case R.id.guider_ll:
                Intent intent = new Intent(this, GuiderChooseActivity.class);
                intent.putExtra("singleGuider", selectedGuider);
                intent.putExtra("singleSelect", true);
                ActivityNavigator.launchGuiderChoose(this, intent);
                break;
            case R.id.product_add_tv:
                // Index 0 maps to number 1 and any other index maps to 2; this value is passed to
                // openWholeSale.
                int number = outboundWayIndex == 0 ? 1 : 2;
                if (!refundMode) {
                    // Outside refund mode, picking without a customer stops here with its own
                    // message.
                    if (number == 2 && RamState.sessionData.saleData.customer == null) {
                        showToastRes(R.string.customer_must_choose);
                        return;
                    }
                }
                // In every mode, a customer is required before the product screen opens.
                if (RamState.sessionData.saleData.customer == null) {
                    showToastRes(R.string.wholesale_choose_customer);
                    return;
                }
                // The warehouse is passed through SellingManager's static field rather than the
                // intent, so it is set before the launch.
                SellingManager.currentRepertoryUser = warehouse;
                ActivityNavigator.openWholeSale(this, number, selectedGuider, refundMode);
                break;
        }
    }
}
