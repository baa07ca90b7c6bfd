/*
 * A popup listing the current sale's cart from the shared RamState session, with totals and
 * actions to close, hang, check out or clear. Item taps open product detail for a single product,
 * or combo detail for a promotion combo. The detail screen's result (request 9) updates or removes
 * the item in the session. RefreshEvent type 19 rebuilds the list adapter and totals. Outcomes go
 * back to the caller as result codes: RESULT_CANCELED when closed, RESULT_OK after a hang or a
 * confirmed clear, 1 when clearing with a member attached, and 998 when the user chooses to set a
 * customer.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ComboGroupTable;
import app.log.Logger;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import app.checkout.sale.SellingManager;
import app.util.DeviceUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkPromotionComboGroup;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.List;

public class PopQuickShoppingCarListActivity extends ShoppingCarFunActivity {
    LinearLayout emptyLl;
    TextView clearTv;
    ListView dataLs;
    TextView quickCurrencyTv;
    TextView quickAmountTv;
    TextView hangTv;
    TextView checkoutTv;
    RelativeLayout quickBottomRl;
    TextView quickQtyTv;
    RelativeLayout carRl;
    RelativeLayout quickCheckoutRl;

    /**
     * Passed as the order remark when the hang screen is opened.
     */
    protected String remark;
    private QuickProductAdapter quickAdapter;
    protected boolean quickFlag = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_quick_shopping_car);
        ButterKnife.bind(this);
        registerBus();

        quickCurrencyTv.setText(AppConstants.currencySymbol);

        dataLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored for an empty list, or for a position past the last group, such
                // as position 3 when there are 3 groups.
                List<GroupProduct> groupProducts = quickAdapter.getGroupProducts();
                if (ListUtils.isEmpty(groupProducts)) {
                    return;
                }

                if (position > (groupProducts.size() - 1)) {
                    return;
                }

                GroupProduct groupProduct = groupProducts.get(position);
                Product product = groupProduct.getMainProduct();
                // A group with a main product opens product detail with its list position and
                // "from" = 1.
                if (product != null) {

                    Intent intent = new Intent(PopQuickShoppingCarListActivity.this, ProductDetailActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("product", product);
                    intent.putExtra("from", 1);
                    ActivityNavigator.startIntent(PopQuickShoppingCarListActivity.this, intent);
                } else if (groupProduct.getGroupType().equals("PROMOTION_COMBO")) {
                    long selectComboUid = groupProduct.getGroupUid();

                    SdkPromotionComboGroup selectComboGroup = null;
                    for (SdkPromotionComboGroup comboGroup : RamState.sessionData.comboGroups) {
                        if (comboGroup.getUid() == selectComboUid) {
                            selectComboGroup = comboGroup;
                            break;
                        }
                    }

                    if (selectComboGroup == null) {
                        showShortMessage(R.string.combo_not_exist);
                        return;
                    }

                    long ruleUid = selectComboGroup.getSdkPromotionRule().getUid();
                    List combos = ComboGroupTable.getInstance().query("promotionRuleUid=?", new String[]{ruleUid + ""});
                    // If the rule has no stored combo products, a message is shown instead of
                    // opening an empty combo detail.
                    if (combos.size() == 0) {
                        showShortMessage(R.string.combo_product_not_exist);
                        return;
                    }

                    Logger.debug("comboGroup = " + selectComboGroup);
                    // The combo products are stored in the sale data before the combo detail
                    // opens.
                    RamState.sessionData.saleData.selectedComboProducts = combos;
                    ActivityNavigator.openComboDetail(PopQuickShoppingCarListActivity.this, selectComboGroup.getComboName(), combos, selectComboGroup.getComboPrice(), selectComboGroup.getComboPriceMax(), position);
                }
            }
        });

        quickAdapter = new QuickProductAdapter(this);
        dataLs.setAdapter(quickAdapter);

        // In sale mode 6 the hang button is hidden and checkout is labelled as adding to a hang.
        // Otherwise hang shows when screenMode is 0 or hanging is allowed; if not, checkout is
        // labelled hang.
        if (RamState.sessionData.saleMode == 6) {
            hangTv.setVisibility(View.GONE);
            checkoutTv.setText(R.string.hang_add);
        } else {
            if (AppSettings.screenMode == 0 || AppSettings.allowHang) {
                hangTv.setVisibility(View.VISIBLE);
                checkoutTv.setText(R.string.quick_checkout);
            } else {
                hangTv.setVisibility(View.GONE);
                checkoutTv.setText(R.string.hang);
            }
        }

        refreshTotals();
    }

    private void refreshTotals() {
        // The amount label shows totalDiscount, and the count badge shows dueAmount.
        quickAmountTv.setText(NumberUtils.formatMoney(RamState.sessionData.saleData.totalDiscount));

        quickQtyTv.setText(NumberUtils.formatDefault(RamState.sessionData.saleData.dueAmount));
        // With dueAmount 0, the badge is hidden and the cart icon is unselected; any positive
        // amount shows the badge and selects it.
        if (RamState.sessionData.saleData.dueAmount.compareTo(BigDecimal.ZERO) > 0) {
            quickQtyTv.setText(NumberUtils.formatDefault(RamState.sessionData.saleData.dueAmount));
            quickQtyTv.setVisibility(View.VISIBLE);
            carRl.setSelected(true);
        } else {
            quickQtyTv.setVisibility(View.GONE);
            carRl.setSelected(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // System UI is hidden again on every resume in screenMode 4, not only when the activity is
        // first created.
        if (AppSettings.screenMode == 4) {
            hideSystemUi();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Each finish path uses this override, so every exit plays the slide-down animation.
        overridePendingTransition(R.anim.slide_top_to_bottom, R.anim.slide_top_out_bottom);
    }

    @Subscribe
    public void onCaculateEvent(RefreshEvent event) {
        // Only refresh type 19 rebuilds the list; other types are ignored.
        if (event.getType() == 19) {
            Logger.debug("onCaculateEvent show");

            // A new adapter replaces the old one, not just a data-changed notification.
            quickAdapter = new QuickProductAdapter(this);
            dataLs.setAdapter(quickAdapter);

            refreshTotals();

        }
    }

    @Subscribe
    @Override
    public void onHangEvent(HangEvent event) {
        super.onHangEvent(event);
    }

    @Subscribe
    @Override
    public void onLoadingEvent(LoadingEvent event) {
        super.onLoadingEvent(event);
    }


    /**
     * Requests to enable or disable checkout are ignored in this popup.
     */
    @Override
    protected void setCheckoutEnabled(boolean isEnabled) {

    }

    public void onClick(View v) {
        // Clicks are dropped while the device is blocked or the activity is already finishing.
        if (DeviceUtil.isBlocked() || isFinishing()) {
            return;
        }

        switch (v.getId()) {
            // The cart icon and the empty area both close the popup with RESULT_CANCELED.
            case R.id.car_rl:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.empty_ll:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.hang_tv:
                ActivityNavigator.openHang(this, remark);
                break;
            case R.id.checkout_tv: {
                // A pending product stops checkout with a dialog that names it.
                Product pendingProduct = SellingManager.getPendingProduct();
                if (pendingProduct != null) {
                    String errMsg = getString(R.string.product_sn_qty_error, pendingProduct.getSdkProduct().getName());
                    ConfirmDialog2.create(errMsg).show(this);
                    break;
                }

                // The method returns true when it has shown the pass-product customer dialog; only
                // when it returns false does checkout go on to openHangIfNotEmpty.
                boolean passProductCustomerNotSet = checkPassProductCustomer();
                if (!passProductCustomerNotSet) {
                    openHangIfNotEmpty();
                }
                break;
            }
            case R.id.clear_tv:
                // Clearing the cart in sell mode 1 needs the cashier's permission
                if (RamState.sessionData.saleMode == 1 && !RamState.isFunctionEnabled(1533391464052506157L)) {
                    // The auth dialog asks for the permission, and the clear confirmation shows
                    // only after authorization; cancelling does nothing.
                    AuthDialog authDialog = AuthDialog.newInstance(1533391464052506157L);
                    authDialog.setListener(new AuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier authCashier) {

                            showClearConfirm();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    authDialog.show(PopQuickShoppingCarListActivity.this);
                } else {
                    showClearConfirm();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onHangCompleted() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 9 returns the edited product, its position, and a groupPosition of -1 when
            // the item is not inside a group.
            case 9:
                if (resultCode == RESULT_OK) {
                    Product updatedProduct = (Product) data.getSerializableExtra("product");
                    int position = data.getIntExtra("position", -1);
                    int groupPosition = data.getIntExtra("groupPosition", -1);

                    // A positive quantity replaces the item. Zero or less removes it. For example,
                    // qty 0 with groupPosition -1 and position 2 calls deleteProductAt(2).
                    if (updatedProduct.getQty().compareTo(BigDecimal.ZERO) > 0) {
                        if (groupPosition > -1) {
                            RamState.sessionData.setGroupProduct(updatedProduct, groupPosition, position);
                        } else {
                            RamState.sessionData.setProductAt(updatedProduct, position);
                        }
                    } else {
                        if (groupPosition > -1) {
                            RamState.sessionData.deleteGroupProduct(groupPosition, position);
                        } else {
                            RamState.sessionData.deleteProductAt(position);
                        }
                    }
                }
        }
    }

    private void showClearConfirm() {
        String message = getString(R.string.clear_product_warning);
        String leftBtnText = getString(R.string.cancel);
        String rightBtnText = getString(R.string.ok);
        // With a member attached, the warning names the member and the buttons read continue and
        // exit the member, instead of cancel and ok.
        if (RamState.sessionData.saleData.customer != null) {
            String memberName = RamState.sessionData.saleData.customer.getName();
            message = getString(R.string.clear_shopping_car_warning, memberName);
            leftBtnText = getString(R.string.continue_to_consume);
            rightBtnText = getString(R.string.exit_the_member);
        }

        ConfirmDialog2 confirmDialog = ConfirmDialog2.create(message);
        confirmDialog.setCancelText(leftBtnText);
        confirmDialog.setOkText(rightBtnText);
        // onOpenSettings closes with RESULT_OK. onCancel2 closes with result code 1, but only when
        // a customer is attached. onQuit leaves the popup open.
        confirmDialog.setListener(new BaseDialogFragment.ActionListener() {
            @Override
            public void onOpenSettings(Intent intent) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onQuit() {

            }

            @Override
            public void onCancel2() {
                if (RamState.sessionData.saleData.customer != null) {
                    setResult(1);
                    finish();
                }
            }
        });

        confirmDialog.show(this);
    }

    @Override
    public boolean checkPassProductCustomer() {
        // A true result from matchPassProducts leads to the customer prompt only when no customer
        // is set; with a customer set, the method returns false.
        boolean customerNotSet = RamState.sessionData.matchPassProducts();
        if (customerNotSet) {
            if (RamState.sessionData.saleData.customer == null) {
                ConfirmDialog2 confirmDialog = ConfirmDialog2.create(R.string.passproduct_customer_set_title, R.string.passproduct_customer_set_desc);
                confirmDialog.setOkText(getString(R.string.set_now));
                confirmDialog.setListener(new BaseDialogFragment.ActionListener() {
                    @Override
                    public void onOpenSettings(Intent intent) {
                        // Result 998 tells the caller the user chose to set a customer now.
                        setResult(998);
                        finish();
                    }

                    @Override
                    public void onQuit() {
                        // Dismissing the prompt closes the popup with RESULT_OK only while
                        // pass-product handling is enabled; otherwise the popup stays.
                        if (RamState.sessionData.passProductEnabled) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onCancel2() {
                        if (RamState.sessionData.passProductEnabled) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });

                confirmDialog.show(this);
            } else {
                customerNotSet = false;
            }
        }

        return customerNotSet;
    }
}
