/*
 * Shows a held order together with every held receipt grouped with it, and lets the cashier print,
 * delete, extend, check out or edit single items. onCreate reads the receipt from the intent and
 * sets the checkout button and customer line; onFirstFocus runs combineHangReceipts, which
 * collects the group into sameIdReceipts, loads its products and customer into RamState's sale
 * data and requests a discount recalculation. refrushResult handles a RefreshEvent of type 19: it
 * splits the recalculated products back onto each receipt, saves them and redraws totals, table
 * label and list, and busy stays set between these two steps. AppSettings.ticketFunction picks the
 * path: 0 changes receipts locally through HangOrderManager and the DAOs, 1 sends jobs through
 * HangSocketClient and applies changes when a HangEvent reports the outcome. The activity ends
 * with result codes 1, 440 to 443 or RESULT_CANCELED depending on the action taken.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.cart.ErrorReporter;
import app.cart.HangOrderManager;
import app.cart.HangReceiptHelper;
import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.data.dao.HangDataStore;
import app.data.dao.ReceiptDao;
import app.log.Logger;
import app.checkout.sale.CheckoutTicket;
import app.checkout.sale.SellingManager;
import app.util.DateUtil;
import app.util.DeviceUtil;
import app.json.JsonHelper;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.HangItemChange;
import cn.valririo.www.mo.HangOrderDel;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.HangServing;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SelfHangOrderTemp;
import cn.valririo.www.mo.SocketHangItemChange;
import cn.valririo.www.mo.SocketHangServing;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.service.hang.HangSocketClient;
import cn.valririo.www.view.StaticExpandableListView;
import cn.valririo.www.vo.CustomerPromotionInfo;
import cn.valririo.www.vo.HangPaymentInfo;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketPayment;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * 查看挂单详情页面
 */
public class HangOrderDetailActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.table_tv)
    TextView tableTv;

    @Bind(R.id.customer_tv)
    TextView customerTv;
    @Bind(R.id.order_list)
    LinearLayout orderList;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.deliver_fee_tv)
    TextView deliverFeeTv;
    @Bind(R.id.discount_tv)
    TextView discountTv;
    @Bind(R.id.pay_amount_tv)
    TextView payAmountTv;
    @Bind(R.id.subtotal_ll)
    LinearLayout subtotalLl;
    @Bind(R.id.data_ls)
    ScrollView dataLs;

    @Bind(R.id.del_btn)
    TextView delBtn;
    @Bind(R.id.print_btn)
    TextView printBtn;
    @Bind(R.id.add_hang_btn)
    TextView hangBtn;
    @Bind(R.id.checkout_btn)
    TextView checkoutBtn;
    @Bind(R.id.car_info_ll)
    LinearLayout carInfoLl;
    @Bind(R.id.table_ll)
    LinearLayout tableLl;
    @Bind(R.id.customer_ll)
    LinearLayout customerLl;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.history_order_els)
    StaticExpandableListView hangOrderEls;
    /**
     * Rebuilt in each refrushResult over sameIdReceipts; code that changes that list or a
     * receipt's products notifies it so the expandable list redraws.
     */
    private HangOrderDetailAdapter hangOrderAdapter;
    /**
     * Receipts grouped with selectedReceipt. With restaurant areas this is the list object held in
     * RamState.hangReceiptsByTable for the sameId, so removing from it also changes that map
     * entry; without areas it is a new list of held receipts with the same mark number. Group
     * positions in the list view index into it.
     */
    private List<HangReceipt> sameIdReceipts;
    /**
     * Rebuilt by combineHangReceipts from the non-empty remarks of all grouped receipts, joined
     * with commas; refrushResult shows it in remarkTv.
     */
    private StringBuffer remarkBuffer = new StringBuffer(64);
    @Bind(R.id.qty_tv)
    TextView qtyTv;
    /**
     * The product last tapped in the list, stored by the child click listener;
     * applyModifiedProduct compares the edited copy against its quantity, amount and flag.
     */
    private Product selectedProduct;
    /**
     * Receipt passed in under the "hangTable" extra. Every action button needs it, and each action
     * works on the whole group built from it.
     */
    private HangReceipt selectedReceipt;
    /**
     * Taken from the receipt shown in refreshDetailView, replaced by the latest grouped customer in
     * combineHangReceipts, then copied into the sale data there.
     */
    private SdkCustomer selectedCustomer;
    /**
     * The loading dialog shown last; its tag ("hangDel" with logTag, "modifyProduct" or
     * "serviceProduct") is the one that onHangEvent reports back through LoadingEvent posts.
     */
    private LoadingDialog loadingDialog;
    @Bind(R.id.discount_ll)
    LinearLayout discountLl;

    /**
     * Assigned at the end of onCreate; the print popup hands the chosen print type straight to
     * updateHangReceiptStatus.
     */
    private RePrintSelectPopup.RePrintSelectListener printCallback;

    /**
     * Every button first needs selectedReceipt and shows not_select_hang without it. Delete and
     * add refuse a paid receipt (isPaied); print and checkout do not check payment.
     */
    @OnClick({R.id.print_btn, R.id.del_btn, R.id.add_hang_btn, R.id.checkout_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.print_btn:
                if (selectedReceipt != null) {
                    // Mode 0 lets the cashier pick a print type in a popup above the button; any
                    // other mode prints the merged receipt at once with print type 0.
                    if (AppSettings.ticketFunction == 0) {
                        // 打印所选小票
                        new RePrintSelectPopup(this, printCallback).showAbove(printBtn);
                    } else {
                        updateHangReceiptStatus(0);
                    }
                } else {
                    showToastRes(R.string.not_select_hang);
                }

                break;
            case R.id.del_btn:
                if (selectedReceipt != null) {
                    if (!isPaied(selectedReceipt)) {
                        deleteHangOrder();
                    } else {
                        showToastText(getString(R.string.paied_can_not_handle));
                    }

                } else {
                    showToastRes(R.string.not_select_hang);
                }
                break;
            case R.id.add_hang_btn:
                if (selectedReceipt != null) {
                    if (!isPaied(selectedReceipt)) {
                        // The first table gets the receipt's show name before the receipt is
                        // returned under "hangTable" with result code 440.
                        List<SdkRestaurantTable> tables = selectedReceipt.getSdkRestaurantTables();
                        if (ListUtils.isNotEmpty(tables)) {
                            SdkRestaurantTable table = tables.get(0);
                            table.setShowName(selectedReceipt.getShowName());
                        }

                        Intent result = new Intent();
                        result.putExtra("hangTable", selectedReceipt);

                        setResult(440, result);
                        finish();
                    } else {
                        showToastText(getString(R.string.paied_can_not_handle));
                    }
                } else {
                    showToastRes(R.string.not_select_hang);
                }
                break;
            case R.id.checkout_btn:
                if (selectedReceipt != null) {
                    // Flag 5 turns checkout into a wake-up action (refreshDetailView sets that
                    // text). Confirming the warning resets the flag to 0 on this receipt and on
                    // every grouped one, runs updateHangReceiptStatus(3), stores selectedReceipt
                    // and restores the checkout text.
                    if (selectedReceipt.getFlag() != null && selectedReceipt.getFlag() == 5) {
                        BaseDialogFragment warningDialogFragment = WarningDialog2.newInstanceByMsgRes(R.string.hang_wake_up_warning);
                        warningDialogFragment.setListener(new BaseDialogFragment.DialogListener() {
                            @Override
                            public void onOpened() {

                            }

                            @Override
                            public void onResult(Intent data) {
                                selectedReceipt.setFlag(0);
                                if (ListUtils.isNotEmpty(sameIdReceipts)) {
                                    for (HangReceipt hangReceipt : sameIdReceipts) {
                                        hangReceipt.setFlag(0);
                                    }
                                }

                                updateHangReceiptStatus(3);
                                HangDataStore.getInstance().update(selectedReceipt);

                                checkoutBtn.setText(R.string.order_checkout);
                            }

                            @Override
                            public void onCancelled() {
                            }
                        });
                        warningDialogFragment.show(this);
                    } else {
                        // A login cashier whose getAuthFrontend() is 1 checks out directly; any
                        // other value first asks for authorisation with CashierAuthDialog, and
                        // checkoutHangOrder runs only from its onSuccess.
                        if (RamState.cashierData.getLoginCashier().getAuthFrontend() == 1) {
                            checkoutHangOrder();
                        } else {
                            CashierAuthDialog cashierAuthFragment = CashierAuthDialog.newInstance(222221L);
                            cashierAuthFragment.setAuthCallback(new CashierAuthDialog.AuthCallback() {
                                @Override
                                public void onSuccess(SdkCashier cashier) {
                                    checkoutHangOrder();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            cashierAuthFragment.show(this);
                        }
                    }
                } else {
                    showToastRes(R.string.not_select_hang);
                }
                break;
        }
    }

    /**
     * Grouping and recalculation start on the first focus rather than in onCreate; with no receipt
     * in the intent nothing is combined and the screen stays empty.
     */
    @Override
    protected boolean onFirstFocus() {
        if (selectedReceipt != null) {
            combineHangReceipts(selectedReceipt);
        }
        return super.onFirstFocus();
    }

    /**
     * The current receipt is handed to HangOrderManager.locateHangReceipt before the activity
     * finishes with RESULT_CANCELED.
     */
    @Override
    public void finishWithCancel() {
        HangOrderManager.locateHangReceipt(selectedReceipt);

        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restored from saved state, onCreate returns before setting the layout, binding
        // views or registering on the bus, so none of the setup below happens.
        if (fromSavedState) {
            return;
        }

        setContentView(R.layout.activity_hang_order);
        // Binding must follow setContentView because the binder looks the views up in this
        // activity's layout.
        ButterKnife.bind(this);

        registerBus();

        titleTv.setText(R.string.hang_detail);

        selectedReceipt = (HangReceipt) getIntent().getSerializableExtra("hangTable");
        Integer hangReceiptIndex = (Integer) getIntent().getSerializableExtra("hangReceiptIndex");
        Logger.printChunked("HangGetFragment selectHangReceipt = " + selectedReceipt);

        // Child taps are ignored while busy, that is between combineHangReceipts and
        // refrushResult, when sameIdReceipts and the products may be changing.
        hangOrderEls.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (busy) {
                    return true;
                }
                // 子菜单中每项被点击时的回调函数
                Logger.printChunked("onChildClick groupPosition = " + groupPosition + ", childPosition = " + childPosition);
                // The group position indexes sameIdReceipts, the list given to the adapter, and
                // the child position indexes that receipt's products.
                Product product = sameIdReceipts.get(groupPosition).getProducts().get(childPosition);

                Integer flag = product.getFlag();
                // Served items (flag 1) can't be edited; items on paid receipts are refused as
                // well. Otherwise both positions and the product are kept for onActivityResult.
                if (flag != null && flag == 1) {
                    showToastRes(R.string.hang_item_served);
                    return true;
                }

                if (!isPaied(sameIdReceipts.get(groupPosition))) {
                    selectedGroupPosition = groupPosition;
                    selectedChildPosition = childPosition;
                    selectedProduct = product;

                    ActivityNavigator.openHangProductOperate(HangOrderDetailActivity.this, selectedReceipt, selectedProduct);
                } else {
                    showToastText(getString(R.string.paied_can_not_handle));
                }
                return true;
            }
        });

        if (DeviceUtil.isDiscountHidden()) {
            discountLl.setVisibility(View.GONE);
        }

        // At this point this only sets the checkout button and the customer line; totals, table
        // label, remarks and the list are drawn by refrushResult.
        refreshDetailView(selectedReceipt);

        printCallback = new RePrintSelectPopup.RePrintSelectListener() {
            @Override
            public void onPrintTypeSelected(int printType) {
                Logger.error("dev", "reprint type ====" + printType);
                updateHangReceiptStatus(printType);
            }
        };
    }

    /**
     * Result code 1 marks that the group's last receipt was removed or cancelled
     * (removeHangReceipt, cancelHangReceipt).
     */
    private void finishWithResult() {
        setResult(1);
        finish();
    }

    /**
     * Collects the group, rebuilds the remark text, picks the customer and loads all grouped
     * products into RamState.sessionData.saleData before requesting a delayed discount
     * recalculation. Returns true when products were loaded and false when the group list is
     * empty.
     */
    private boolean combineHangReceipts(HangReceipt firstHangReceipt) {
        // busy and the loading dialog stay on after this returns; refrushResult clears both.
        busy = true;
        showLoading();

        Logger.printChunked("caculateCombinedResults");
        Logger.printChunked("firstHangReceipt.getSameId = " + firstHangReceipt.getSameId());
        // With restaurant areas the group is the shared per-table list for the sameId; without
        // them it is every receipt in RamState.hangReceipts whose mark number matches, ignoring
        // case.
        if (ListUtils.isNotEmpty(RamState.restaurantAreas)) {
            Logger.printChunked("ManagerComm.sameIdMap = " + RamState.hangReceiptsByTable);
            sameIdReceipts = RamState.hangReceiptsByTable.get(firstHangReceipt.getSameId());
        } else {
            sameIdReceipts = new LinkedList();
            for (HangReceipt hangReceipt : RamState.hangReceipts) {
                if (hangReceipt.getMarkNO().equalsIgnoreCase(firstHangReceipt.getMarkNO())) {
                    sameIdReceipts.add(hangReceipt);
                }
            }
        }

        Logger.printChunked("sameIdHangReceipts 000 = " + sameIdReceipts);

        if (hangOrderAdapter != null) {
            hangOrderAdapter.notifyDataSetChanged();
        }

        //设置客户信息
        String datetime = null;
        if (remarkBuffer.length() > 0) {
            remarkBuffer.delete(0, remarkBuffer.length());
        }
        // comboGroups starts from a fresh list before HangOrderManager.addExpectPromotions is
        // called for each grouped receipt in the loop below.
        RamState.sessionData.saleData.comboGroups = new ArrayList<>(1);
        for (HangReceipt receipt : sameIdReceipts) {
            if (receipt.getSdkCustomer() != null) {
                // Among receipts that have a customer, the one whose datetime string sorts last
                // supplies both firstHangReceipt's customer and selectedCustomer. If none has one,
                // selectedCustomer keeps the value refreshDetailView gave it.
                if (datetime == null || datetime.compareTo(receipt.getDatetime()) < 0) {
                    firstHangReceipt.setSdkCustomer(receipt.getSdkCustomer());
                    selectedCustomer = receipt.getSdkCustomer();
                    datetime = receipt.getDatetime();
                }
            }

            String remark = receipt.getRemark();
            if (!StringUtil.isEmpty(remark)) {
                // Each remark gets a trailing comma, and the last comma is removed after the loop:
                // remarks "a", empty, "b" give "a,b".
                remarkBuffer.append(remark).append(",");
            }

            Logger.printChunked("000 getExpectPromotions = " + receipt.getExpectPromotions());
            HangOrderManager.addExpectPromotions(receipt);
        }
        if (remarkBuffer.length() > 0) {
            remarkBuffer.deleteCharAt(remarkBuffer.length() - 1);
        }

        // Point, pass product and coupon choices come only from the first receipt's promotion
        // info; when it is null the sale data keeps its previous values for them.
        CustomerPromotionInfo customerPromotionInfo = firstHangReceipt.getCustomerPromotionInfo();
        if (customerPromotionInfo != null) {
            RamState.sessionData.saleData.payPoint = customerPromotionInfo.getPayPoint();
            RamState.sessionData.saleData.pointMode = customerPromotionInfo.getUsePointEx();
            RamState.sessionData.saleData.passMode = customerPromotionInfo.getUsePassProductOption();
            RamState.sessionData.saleData.customerPassProductUids = customerPromotionInfo.getExpectedCustomerPassProductUids();
            RamState.sessionData.saleData.promotionCoupons = customerPromotionInfo.getPromotionCoupons();
        }

        List<Product> mergedProducts = new ArrayList<>(8);
        Logger.printChunked("hangReceipts = " + sameIdReceipts);
        Logger.printChunked("expectPromotions = " + RamState.sessionData.saleData.comboGroups);

        if (ListUtils.isNotEmpty(sameIdReceipts)) {
            for (HangReceipt hangReceipt : sameIdReceipts) {
                String receiptDatetime = hangReceipt.getDatetime();
                Logger.printChunked("XXXXXXX hangReceipt = " + hangReceipt.getDatetime());
                // Each product is tagged with its receipt uid so that refrushResult can split the
                // recalculated list back per receipt. The products are the receipts' own objects,
                // not copies.
                for (Product product : hangReceipt.getProducts()) {
                    Logger.printChunked("XXXXXXX product = " + product.getSdkProduct().getName() + ", amount = " + product.getAmount()
                            + ", discountTypes = " + product.getDiscountTypes() + ", manualDiscount = " + product.getManualDiscount()
                            + ", flag = " + product.getFlag());
                    product.setHangReceiptUid(hangReceipt.getUid());
                    product.setPromotionPassProductUid(RamState.sessionData.getPassProductUidByProduct(product.getSdkProduct().getUid()));
                    product.updateTimeQty(receiptDatetime);
                    // Products whose SdkProduct reports ignoreMergeOrSplit get 1, and all others
                    // get 0.
                    product.setDisableMergeAndSplit(product.getSdkProduct().ignoreMergeOrSplit() ? 1 : 0);
                    mergedProducts.add(product);
                }
            }

            RamState.sessionData.saleData.customer = selectedCustomer;
            SellingManager.applyCustomerDiscount(RamState.sessionData.saleData.customer);

            RamState.sessionData.saleData.products = mergedProducts;
            // The group's default amount is the first receipt's discount.
            RamState.sessionData.saleData.defaultAmount = sameIdReceipts.get(0).getDiscount();
            RamState.sessionData.delayRecalculateDiscount();

            return true;
        }

        return false;
    }

    /**
     * Works in two passes. Without delete rights it asks for authorisation with the delete
     * permission id, sets hasDelAuth on success and calls itself again; with rights it asks for
     * confirmation and then deletes.
     */
    private void deleteHangOrder() {
        Logger.printChunked("delete hasDelAuth = " + hasDelAuth);
        if (!hasDelAuth) {
            final CashierAuthDialog cashierAuthFragment = CashierAuthDialog.newInstance(1383290484018525230L);

            cashierAuthFragment.setAuthCallback(new CashierAuthDialog.AuthCallback() {
                @Override
                public void onSuccess(SdkCashier cashier) {
                    cashierAuthFragment.dismiss();
                    hasDelAuth = true;

                    deleteHangOrder();
                }

                @Override
                public void onCancel() {
                    cashierAuthFragment.dismiss();
                }
            });
            cashierAuthFragment.show(this);
        } else {
            Logger.printChunked("WarningDialogFragment selectHangReceipt = " + selectedReceipt);
            BaseDialogFragment warningDialogFragment = WarningDialog2.newInstanceByTitleMsgRes(R.string.warning, R.string.hang_item_delete_hint);

            warningDialogFragment.setListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onOpened() {
                }

                @Override
                public void onResult(Intent data) {
                    Logger.printChunked("setDialogCallBack doPositiveClick");
                    if (AppSettings.ticketFunction == 0) {
                        // Mode 0 deletes locally: the merged group is saved with status 1,
                        // selectedReceipt is removed from its table or from the plain list and
                        // from HangDataStore, and the screen finishes with 442 even when merging
                        // gave null.
                        HangReceipt hangReceipt = HangOrderManager.mergeHangReceipts(sameIdReceipts);
                        if (hangReceipt != null) {
                            hangReceipt.setStatus(1);
                            HangOrderManager.saveHangReceipt(hangReceipt, false, false);

                            List<HangReceipt> removeReceipts = new ArrayList<>();
                            removeReceipts.add(selectedReceipt);
                            if (ListUtils.isNotEmpty(RamState.restaurantAreas)) {
                                HangOrderManager.clearTableReceipts(removeReceipts);
                            } else {
                                HangOrderManager.removeHangReceipts(removeReceipts, true);
                            }

                            HangDataStore.getInstance().delete(selectedReceipt);
                        }

                        HangReceiptHelper.logReceipts(sameIdReceipts);

                        setResult(442);
                        finish();
                    } else if (AppSettings.ticketFunction == 1) {
                        // Mode 1 only sends the request. onHangEvent type 5 posts a LoadingEvent
                        // for this dialog's tag, and onLoadingEvent finishes with 442 when an
                        // event with that tag carries callback code 1.
                        showHangDeleteLoading();

                        HangOrderDel hangOrderDel = new HangOrderDel();
                        hangOrderDel.setIsNotKitchenPrint(false);
                        List<Long> deleteReceiptUids = new ArrayList<>(1);
                        // The delete job identifies the group by selectedReceipt's sameId, not by
                        // its uid.
                        deleteReceiptUids.add(selectedReceipt.getSameId());
                        hangOrderDel.setDeleteReceiptUids(deleteReceiptUids);

                        HangSocketClient.addJob(hangOrderDel);
                    }

                    ErrorReporter.report(0, selectedReceipt, null, null, null, null, null);
                }

                @Override
                public void onCancelled() {
                }
            });
            warningDialogFragment.show(this);
        }
    }

    /**
     * Used when there are no restaurant areas. The last receipt of the group is saved with status
     * 5, removed and the screen finishes with result 1; otherwise the receipt is saved with status
     * 4 and removed from the group, and the selection is cleared.
     */
    private void removeHangReceipt(HangReceipt removedHangReceipt) {
        if (sameIdReceipts.size() == 1) {
            Logger.printChunked("del item no add");
            removedHangReceipt.setStatus(5);
            HangOrderManager.saveHangReceipt(removedHangReceipt, false, false);

            List<HangReceipt> removeReceipts = new ArrayList<>();
            removeReceipts.add(removedHangReceipt);
            HangOrderManager.removeHangReceipts(removeReceipts, true);

            finishWithResult();
            ErrorReporter.report(0, removedHangReceipt, null, null, null, null, null);
        } else {
            Logger.printChunked("del item has add");
            removedHangReceipt.setStatus(4);
            HangOrderManager.saveHangReceipt(removedHangReceipt, false, false);
            List<HangReceipt> removeReceipts = new ArrayList<>();
            removeReceipts.add(removedHangReceipt);
            HangOrderManager.removeHangReceipts(removeReceipts, false);
            sameIdReceipts.remove(removedHangReceipt);
            hangOrderAdapter.notifyDataSetChanged();
            Logger.printChunked("setDetail END");
            hangOrderAdapter.setSelection(-1, -1);

            // The group held more than one receipt before the removal, so index 0 still exists,
            // and that receipt now drives the header.
            refreshDetailView(sameIdReceipts.get(0));
        }
    }

    /**
     * Used with restaurant areas. Both cases save status 4; the last receipt clears its table and
     * finishes with result 1, otherwise HangOrderManager.updateHangReceipt is called and the
     * receipt leaves the group.
     */
    private void cancelHangReceipt(HangReceipt cancelHangReceipt) {
        if (sameIdReceipts.size() == 1) {
            Logger.printChunked("del item no add");
            cancelHangReceipt.setStatus(4);
            HangOrderManager.saveHangReceipt(cancelHangReceipt, false, false);

            List<HangReceipt> removeReceipts = new ArrayList<>();
            removeReceipts.add(cancelHangReceipt);
            HangOrderManager.clearTableReceipts(removeReceipts);

            finishWithResult();
            ErrorReporter.report(0, cancelHangReceipt, null, null, null, null, null);
        } else {
            Logger.printChunked("del item has add");
            cancelHangReceipt.setStatus(4);
            HangOrderManager.saveHangReceipt(cancelHangReceipt, false, false);
            HangOrderManager.updateHangReceipt(cancelHangReceipt, false);
            sameIdReceipts.remove(cancelHangReceipt);
            hangOrderAdapter.notifyDataSetChanged();
            Logger.printChunked("setDetail END");
            hangOrderAdapter.setSelection(-1, -1);

            refreshDetailView(sameIdReceipts.get(0));
        }
    }

    /**
     * Both branches lock selling and put the merged group into sessionData.hangReceipts. A paid
     * group is checked out here and the screen finishes with 443; an unpaid one only prepares
     * table data and finishes with 441.
     */
    private void checkoutHangOrder() {
        if (isPaied(selectedReceipt)) {
            RamState.sessionData.sellingLocked = true;

            HangReceipt hangReceipt = HangOrderManager.mergeHangReceipts(sameIdReceipts);
            RamState.sessionData.hangReceipts = new ArrayList<>();
            RamState.sessionData.hangReceipts.add(hangReceipt);
            List<SdkTicketPayment> payments = new ArrayList<>(1);
            // One payment is built from the stored payment info, with its amount replaced by the
            // merged receipt's amount, and the ticket total is the recalculated totalDiscount.
            SdkTicketPayment sdkTicketPayment = CheckoutTicket.parseHangPayment(selectedReceipt.getPaymentInfo());
            sdkTicketPayment.setAmount(hangReceipt.getAmount());
            payments.add(sdkTicketPayment);
            RamState.sessionData.externalOrderId = NumberUtils.generateTimestampId();
            CheckoutTicket checkoutTicket = new CheckoutTicket(RamState.sessionData.externalOrderId, RamState.sessionData.saleData.totalDiscount, payments);
            List<Product> product = new ArrayList<>();
            for (Product p : hangReceipt.getProducts()) {
                // Deep copies keep the ticket's products separate from the held receipt's objects.
                product.add(p.deepCopy());
            }
            checkoutTicket.setProducts(product);
            checkoutTicket.setHangReceipt(true);
            checkoutTicket.setHangOrderTempUids(HangReceiptHelper.collectTempUids(sameIdReceipts));
            checkoutTicket.checkout();

            HangOrderManager.syncHangReceipts();
            showToastRes(R.string.hang_order_has_paied);
            setResult(443);
            finish();
            HangReceiptHelper.logReceipts(sameIdReceipts);
        } else {
            RamState.sessionData.sellingLocked = true;

            HangReceipt hangReceipt = HangOrderManager.mergeHangReceipts(sameIdReceipts);

            RamState.sessionData.hangReceipts = new ArrayList<>();
            RamState.sessionData.hangReceipts.add(hangReceipt);
            String markNO = selectedReceipt.getMarkNO();
            // Table data is filled only when the receipt has no mark number (empty or "0").
            if (StringUtil.isEmpty(markNO) || markNO.equals("0")) {
                List<SdkRestaurantTable> tables = new ArrayList<>();
                for (HangReceipt receipt : RamState.sessionData.hangReceipts) {
                    if (receipt.getSdkRestaurantTables() != null) {
                        tables.addAll(receipt.getSdkRestaurantTables());
                    }
                }

                // With one receipt in the list, exactly one table gives that table's number as the
                // sales mode; zero or several tables give "并桌", e.g. tables T1 and T2.
                if (RamState.sessionData.hangReceipts.size() == 1) {
                    if (tables.size() == 1) {
                        SdkRestaurantTable table = tables.get(0);
                        RamState.sessionData.saleData.salesMode = table.getNumber();
                    } else {
                        RamState.sessionData.saleData.salesMode = "并桌";
                    }
                } else if (RamState.sessionData.hangReceipts.size() > 1) {
                    RamState.sessionData.saleData.salesMode = "并桌";
                }

                RamState.sessionData.saleData.restaurantTables = tables;
            }

            setResult(441);
            finish();
        }
    }

    private void showHangDeleteLoading() {
        loadingDialog = LoadingDialog.newInstance(logTag + "hangDel", ViewUtil.getString2(R.string.hang_delete_ing));
        loadingDialog.show(this);
    }

    /**
     * Works on the merged group with products filtered by HangReceiptHelper.filterProducts. Type 0
     * prints the receipt; 1 sets status 8 and prints kitchen orders; 2 sets status 8 and sends a
     * status update; 3 sets status 11 and does both; any other value only merges.
     */
    private void updateHangReceiptStatus(int printFunc) {
        HangReceipt mergeHangReceipt = HangOrderManager.mergeHangReceipts(sameIdReceipts);
        mergeHangReceipt.setProducts(HangReceiptHelper.filterProducts(mergeHangReceipt.getProducts()));
        switch (printFunc) {
            case 0:
                HangOrderManager.printReceipt(mergeHangReceipt, false);
                break;
            case 1:
                mergeHangReceipt.setStatus(8);
                HangOrderManager.printHangKitchenOrders(mergeHangReceipt);
                break;
            case 2:
                mergeHangReceipt.setStatus(8);
                HangOrderManager.sendStatusUpdate(mergeHangReceipt);
                break;
            case 3:
                mergeHangReceipt.setStatus(11);

                HangOrderManager.printHangKitchenOrders(mergeHangReceipt);
                HangOrderManager.sendStatusUpdate(mergeHangReceipt);
                break;

        }
    }

    /**
     * 从本地检查挂单状态
     */
    public boolean isPaied(HangReceipt hangReceipt) {
        return hangReceipt.getPayFlag() > 0;
    }

    /**
     * 按位置删除挂单中的商品
     *
     * @param groupPosition
     * @param childPosition
     */
    public void removeProductByIndex(int groupPosition, int childPosition) {
        Logger.printChunked("removeListItem");
        if (!(groupPosition < 0 || groupPosition >= sameIdReceipts.size() || childPosition < 0 || childPosition >= sameIdReceipts.get(groupPosition).getProducts().size())) {
            HangReceipt hangReceipt = sameIdReceipts.get(groupPosition);

            ErrorReporter.recordReceipt(hangReceipt);

            Logger.printChunked("del item");
            if (ListUtils.isNotEmpty(RamState.restaurantAreas)) {
                if (hangReceipt.getProducts().size() == 1) {
                    Logger.printChunked("del item.size = 1");
                    cancelHangReceipt(hangReceipt);
                    List<HangReceipt> deleteHangReceipts = new ArrayList<>();
                    deleteHangReceipts.add(hangReceipt);
                    HangReceiptHelper.logReceipts(deleteHangReceipts);
                } else {
                    Logger.printChunked("del item.size > 1");
                    Product deleteProduct = hangReceipt.getProducts().get(childPosition);

                    // Deleting a member of a product group breaks up the whole group: every
                    // product with the same batch uid, the deleted one included, gets group uid
                    // and batch uid 0. E.g. items A, B and C in batch 7: deleting B clears the ids
                    // on A, B and C.
                    if (deleteProduct.getGroupUid() > 0) {
                        long lessProductBatchUid = deleteProduct.getGroupBatchUId();
                        List<Product> mainProducts = hangReceipt.getProducts();
                        for (Product product : mainProducts) {
                            if (lessProductBatchUid == product.getGroupBatchUId()) {
                                product.setGroupUid(0L);
                                product.setGroupBatchUId(0L);
                            }
                        }
                    }

                    // The split is recorded with code 5 and the DAO row deleted while the product
                    // is still in the receipt; the in-memory removal follows.
                    HangOrderManager.splitProductToHang(hangReceipt, deleteProduct, 5);
                    ReceiptDao.getInstance().deleteProduct(hangReceipt, deleteProduct);

                    hangReceipt.getProducts().remove(deleteProduct);

                    if (hangOrderAdapter != null) {
                        hangOrderAdapter.notifyDataSetChanged();
                    }
                    // refreshDetailView only redraws the checkout button and customer line; the
                    // adapter notification above updates the list.
                    refreshDetailView(selectedReceipt);

                    hangOrderAdapter.setSelection(-1, -1);
                }
            } else {
                if (hangReceipt.getProducts().size() == 1) {
                    removeHangReceipt(hangReceipt);
                } else {
                    Product deleteProduct = hangReceipt.getProducts().get(childPosition);

                    if (deleteProduct.getGroupUid() > 0) {
                        long lessProductBatchUid = deleteProduct.getGroupBatchUId();
                        List<Product> mainProducts = hangReceipt.getProducts();
                        for (Product product : mainProducts) {
                            if (lessProductBatchUid == product.getGroupBatchUId()) {
                                product.setGroupUid(0L);
                                product.setGroupBatchUId(0L);
                            }
                        }
                    }

                    HangOrderManager.splitProductToHang(hangReceipt, deleteProduct, 5);
                    ReceiptDao.getInstance().deleteProduct(hangReceipt, deleteProduct);

                    sameIdReceipts.get(groupPosition).getProducts().remove(deleteProduct);

                    if (hangOrderAdapter != null) {
                        hangOrderAdapter.notifyDataSetChanged();
                    }
                    refreshDetailView(selectedReceipt);

                    hangOrderAdapter.setSelection(-1, -1);
                }
            }
            ErrorReporter.report(1, selectedReceipt, editedProduct, null, null, null, null);
        } else {
            showToastRes(R.string.not_select_product);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 54 with RESULT_OK brings the edited product back under "product". The field
        // keeps the returned object, used later by applyProductEdit and refrushResult, while a
        // deep copy is applied now.
        if (requestCode == 54 && resultCode == RESULT_OK) {
            //剩余商品的数量修改
            editedProduct = (Product) data.getSerializableExtra("product");

            applyModifiedProduct(editedProduct.deepCopy());
        }
    }

    /**
     * Compares the edit with selectedProduct as it was when tapped. Mode 0 changes the receipt and
     * ReceiptDao at once; mode 1 sends socket jobs and leaves the change to applyProductEdit after
     * onHangEvent reports success.
     */
    private void applyModifiedProduct(Product editedProduct) {
        BigDecimal oldQty = selectedProduct.getQty();
        BigDecimal oldAmount = selectedProduct.getAmount();
        Integer oldFlag = selectedProduct.getFlag() == null ? 0 : selectedProduct.getFlag();

        if (AppSettings.ticketFunction == 0) {
            // compareTo treats 0 and 0.00 alike; equals would not. A zero quantity removes the
            // item through removeProductByIndex.
            if (editedProduct.getQty().compareTo(BigDecimal.ZERO) == 0) {
                removeProductByIndex(selectedGroupPosition, selectedChildPosition);
            } else {
                HangReceipt receipt = sameIdReceipts.get(selectedGroupPosition);
                // A quantity change is split with code 2; only when the quantity is unchanged does
                // an amount change use code 6, and the item is replaced either way.
                if (editedProduct.getQty().compareTo(oldQty) != 0) {
                    HangOrderManager.splitProductToHang(receipt, editedProduct, 2);
                } else if (editedProduct.getAmount().compareTo(oldAmount) != 0) {
                    HangOrderManager.splitProductToHang(receipt, editedProduct, 6);
                }
                receipt.getProducts().set(selectedChildPosition, editedProduct);
                ReceiptDao.getInstance().updateProduct(receipt.getUid(), editedProduct);
                // 刷新当前页面
                refreshDetailView(selectedReceipt);
            }
        } else {
            // The positions are copied so that a later tap, which overwrites the selected
            // positions, does not change which item the socket reply is applied to.
            modifyGroupPosition = selectedGroupPosition;
            modifyChildPosition = selectedChildPosition;
            if (editedProduct.getQty().compareTo(oldQty) != 0 || editedProduct.getAmount().compareTo(oldAmount) != 0) {
                String tag = "modifyProduct";
                loadingDialog = LoadingDialog.newInstance(tag, ViewUtil.getString2(R.string.hang_product_mdf_ing));
                loadingDialog.show(this);
                SocketHangItemChange socketHangItemChange = new SocketHangItemChange();
                socketHangItemChange.setHangOrderUid(editedProduct.getHangReceiptUid());
                socketHangItemChange.setHangOrderItemUid(editedProduct.getHangItemUid());
                BigDecimal sellPrice = editedProduct.getSdkProduct().getSellPrice();
                BigDecimal manualDiscount = editedProduct.getManualDiscount();
                // The job sends a net price with discount 100: a manual discount other than 100 is
                // folded into the price, e.g. sell price 20 and discount 85 give 20 × 85 / 100 =
                // 17.
                if (manualDiscount != null && manualDiscount.compareTo(NumberUtils.ONE_HUNDRED) != 0) {
                    sellPrice = sellPrice.multiply(manualDiscount).divide(NumberUtils.ONE_HUNDRED);
                }
                socketHangItemChange.setPrice(sellPrice);
                socketHangItemChange.setDiscount(NumberUtils.ONE_HUNDRED);
                socketHangItemChange.setQuantity(editedProduct.getQty());

                List<SocketHangItemChange> socketHangItemChanges = new ArrayList<>(1);
                socketHangItemChanges.add(socketHangItemChange);
                HangItemChange hangItemChange = new HangItemChange();
                hangItemChange.setSocketHangItemChanges(socketHangItemChanges);
                HangSocketClient.addJob(hangItemChange);
            }
            // Null flags become 0 on both products before the comparison; oldFlag was read as 0
            // for null before this. Any flag change sends one serving job with flag 1 and the
            // current time.
            if (selectedProduct.getFlag() == null) {
                selectedProduct.setFlag(0);
            }
            if (editedProduct.getFlag() == null) {
                editedProduct.setFlag(0);
            }
            if (!editedProduct.getFlag().equals(oldFlag)) {
                Logger.printChunked("SocketHangServing.FLAG_SERVED");
                String tag = "serviceProduct";
                loadingDialog = LoadingDialog.newInstance(tag, ViewUtil.getString2(R.string.hang_product_serving));
                loadingDialog.show(this);
                SocketHangServing socketHangServing = new SocketHangServing();
                socketHangServing.setHangOrderUid(editedProduct.getHangReceiptUid());
                socketHangServing.setHangOrderItemUid(editedProduct.getHangItemUid());
                socketHangServing.setFlag(1);
                socketHangServing.setServingTime(DateUtil.now());

                HangServing hangServing = new HangServing();
                List<SocketHangServing> socketHangServings = new ArrayList<>(1);
                socketHangServings.add(socketHangServing);
                hangServing.setSocketHangServings(socketHangServings);

                HangSocketClient.addJob(hangServing);
            }
        }
    }

    /**
     * Runs only with stock alerts on, restaurant areas present and an unpaid selected receipt.
     * Each grouped receipt is saved as a temp order under one shared request tag, and
     * onHttpRespond handles the replies.
     */
    private void saveHangOrderRemote() {
        if (AppSettings.stockAlertEnabled) {
            if (ListUtils.isNotEmpty(RamState.restaurantAreas) && selectedReceipt != null && !isPaied(selectedReceipt)) {
                showLoading();
                List<HangReceipt> sameIdHangReceipts = RamState.hangReceiptsByTable.get(selectedReceipt.getSameId());
                for (HangReceipt hangReceipt : sameIdHangReceipts) {
                    HangReceiptHelper.saveTempOrder(hangReceipt, logTag + "saveHangOrder");
                }

                // Registering the tag lets onHttpRespond accept responses that carry it.
                addRequestTag(logTag + "saveHangOrder");
            }
        }
    }

    private void refreshDetailView(HangReceipt selectedHangReceipt) {
        // A null receipt clears every text and removes the adapter.
        if (selectedHangReceipt == null) {
            tableTv.setText("");
            customerTv.setText("");
            remarkTv.setText("");
            amountTv.setText("");
            deliverFeeTv.setText("");
            discountTv.setText("");
            payAmountTv.setText("");
            qtyTv.setText("");
            hangOrderEls.setAdapter((ExpandableListAdapter) null);
        } else {
            Logger.printChunked("selectedHangReceipt = " + selectedHangReceipt);
            Logger.printChunked("selectedHangReceipt.markNO = " + selectedHangReceipt.getMarkNO());
            Logger.printChunked("selectedHangReceipt.getSameId = " + selectedHangReceipt.getSameId());
            // Flag 5 shows the wake-up text, disabled in mode 1. Otherwise the button shows
            // checkout and is disabled only in mode 1 with retail discount turned off.
            if (selectedHangReceipt.getFlag() != null && selectedHangReceipt.getFlag() == 5) {
                checkoutBtn.setText(R.string.hang_wake_up);
                if (AppSettings.ticketFunction == 1) {
                    checkoutBtn.setEnabled(false);
                } else {
                    checkoutBtn.setEnabled(true);
                }
            } else {
                checkoutBtn.setText(R.string.order_checkout);
                if (AppSettings.ticketFunction == 1) {
                    if (!AppSettings.retailDiscountEnabled) {
                        checkoutBtn.setEnabled(false);
                    } else {
                        checkoutBtn.setEnabled(true);
                    }
                } else {
                    checkoutBtn.setEnabled(true);
                }
            }

            printBtn.setEnabled(true);
            // selectedCustomer is overwritten here, and combineHangReceipts may later replace it
            // with the customer of the latest grouped receipt.
            selectedCustomer = selectedHangReceipt.getSdkCustomer();
            if (selectedCustomer != null) {
                customerTv.setText(selectedCustomer.getName() + "/" + selectedCustomer.getNumber());
            } else {
                customerTv.setText("");
            }
        }
    }

    /**
     * Read once when the activity object is created; deleteHangOrder sets it after a successful
     * authorisation, so later deletes on this screen skip the dialog.
     */
    private boolean hasDelAuth = RamState.hasCashierAuth(1383290484018525230L);
    /**
     * Both stay -1 until a product is tapped.
     */
    private int selectedGroupPosition = -1;
    private int selectedChildPosition = -1;
    /**
     * Positions that applyProductEdit uses, copied from the selected ones when a mode 1 edit is
     * sent.
     */
    private int modifyGroupPosition;
    private int modifyChildPosition;

    /**
     * True from combineHangReceipts until refrushResult; while set, child taps are ignored.
     */
    private boolean busy = false;

    /**
     * Ignored unless the activity is resumed. Mode 0 handles only result 112233: types 2, 3 and 4
     * regroup when the event matches this receipt, and type 5 closes the screen when its group was
     * deleted. Mode 1 turns the replies into LoadingEvents for the pending dialogs.
     */
    @Subscribe
    public void onHangEvent(final HangEvent hangEvent) {
        Logger.printChunked("HangGetFragment onHangEvent = " + hangEvent.getType() + "," + hangEvent.getResult());
        // The handling is posted to the UI thread because it changes views and the adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!resumed) {
                    return;
                }

                if (AppSettings.ticketFunction == 0) {
                    if (hangEvent.getResult() == 112233) {
                        switch (hangEvent.getType()) {
                            case 2:
                            case 4:
                            case 3:

                                if (ListUtils.isNotEmpty(RamState.restaurantAreas)) {
                                    // With areas an event matches by sameId, without areas by this
                                    // receipt's uid; a match starts a new grouping, and the next
                                    // refrushResult redraws list and totals.
                                    if (selectedReceipt.getSameId() == hangEvent.getSameId()) {
                                        Logger.printChunked("HangGetFragment onHangEvent 111");
                                        if (hangOrderAdapter != null) {
                                            hangOrderAdapter.notifyDataSetChanged();
                                        }
                                        combineHangReceipts(selectedReceipt);
                                    }

                                } else {
                                    Logger.printChunked("HangGetFragment onHangEvent getHangOrderUid = " + hangEvent.getHangOrderUid());
                                    Logger.printChunked("HangGetFragment selectHangReceipt getUid = " + selectedReceipt.getUid());
                                    if (selectedReceipt.getUid() == hangEvent.getHangOrderUid()) {
                                        if (hangOrderAdapter != null) {
                                            hangOrderAdapter.notifyDataSetChanged();
                                        }

                                        combineHangReceipts(selectedReceipt);
                                    }
                                }
                                break;
                            case 5:
                                showToastRes(R.string.client_del_order);

                                if (ListUtils.isNotEmpty(RamState.restaurantAreas)) {
                                    List<Long> deleteReceiptUids = hangEvent.getDeleteReceiptUids();
                                    for (Long deleteReceiptUid : deleteReceiptUids) {
                                        Logger.printChunked("XXXXX deleteReceiptUid = " + deleteReceiptUid);
                                    }
                                    Logger.printChunked("XXXX selectHangReceipt.getUid() = " + selectedReceipt.getUid());
                                    // Only with restaurant areas, and only when the deleted uids
                                    // include this group's sameId, does the screen finish with
                                    // RESULT_CANCELED.
                                    if (deleteReceiptUids.contains(selectedReceipt.getSameId())) {
                                        showToastRes(R.string.client_del_order);

                                        setResult(RESULT_CANCELED);

                                        finish();
                                    }
                                }

                                break;
                        }
                    }
                } else {
                    Logger.printChunked("HangGetFragment onHangEvent 333");
                    boolean success = false;
                    // Mode 1 counts only result 112233 as success. Types 4 and 3 answer the
                    // "modifyProduct" and "serviceProduct" dialogs with status 1, or status 2 and
                    // the event's message, and a success applies the edit.
                    if (hangEvent.getResult() == 112233) {
                        success = true;
                    }

                    if (hangEvent.getType() == 4) {
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag("modifyProduct");
                        loadingEvent.setStatus(success ? 1 : 2);
                        loadingEvent.setMsg(success ? getString(R.string.mdf_product_qty_success) : hangEvent.getMsg());
                        BusProvider.getInstance().post(loadingEvent);

                        if (success) {
                            applyProductEdit();
                        }
                    } else if (hangEvent.getType() == 3) {
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag("serviceProduct");
                        loadingEvent.setStatus(success ? 1 : 2);
                        loadingEvent.setMsg(success ? getString(R.string.kitchenServed) : hangEvent.getMsg());
                        BusProvider.getInstance().post(loadingEvent);

                        if (success) {
                            applyProductEdit();
                        }
                    } else if (hangEvent.getType() == 5) {
                        // Type 5 always posts status 1 for the delete dialog's tag, whatever the
                        // result.
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(logTag + "hangDel");
                        loadingEvent.setStatus(1);
                        loadingEvent.setMsg(ViewUtil.getString2(R.string.del_hang_ok));
                        BusProvider.getInstance().post(loadingEvent);
                    }
                }
            }
        });

    }

    /**
     * Applies the confirmed mode 1 edit at the saved positions: a zero quantity removes the item,
     * otherwise the editedProduct field replaces it.
     */
    private void applyProductEdit() {
        HangReceipt hangReceipt = sameIdReceipts.get(modifyGroupPosition);
        if (editedProduct.getQty().compareTo(BigDecimal.ZERO) == 0) {
            hangReceipt.getProducts().remove(modifyChildPosition);
        } else {
            hangReceipt.getProducts().set(modifyChildPosition, editedProduct);
        }

        refreshDetailView(selectedReceipt);
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        if (!resumed) {
            return;
        }
        String tag = loadingEvent.getTag();
        // Finishes with 442 when the delete dialog's event carries callback code 1, the step that
        // ends a mode 1 delete.
        if (loadingEvent.getCallBackCode() == 1 && tag.equals(logTag + "hangDel")) {
            setResult(442);

            finish();
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String respondTag = apiRespondData.getTag();
        Logger.printChunked(" respondTag = " + respondTag);
        // Only responses whose tag this activity added with addRequestTag are handled.
        if (!requestTags.contains(respondTag)) {
            return;
        }

        Logger.printChunked("data.isSuccess() = " + apiRespondData.isSuccess());
        dismissLoading();

        if (respondTag.equalsIgnoreCase(logTag + "saveHangOrder")) {
            SelfHangOrderTemp selfHangOrderTemp = (SelfHangOrderTemp) apiRespondData.getResult();
            if (selfHangOrderTemp != null) {
                // A non-empty pay time means the temp order was paid: the payment is stored as
                // JSON through payHangReceipt, selectedReceipt gets it with pay flag 10 so isPaied
                // becomes true, and the amount line shows the paid total.
                if (!TextUtils.isEmpty(selfHangOrderTemp.getPayTime())) {
                    // 保存支付信息
                    HangPaymentInfo payInfo = new HangPaymentInfo();
                    payInfo.setUserId(selfHangOrderTemp.getUserId());
                    payInfo.setHangOrderUid(selfHangOrderTemp.getUid());
                    payInfo.setLocalOrderNo(selfHangOrderTemp.getOrderNo());
                    payInfo.setPayAmount(selfHangOrderTemp.getPayAmount());
                    payInfo.setPayTime(selfHangOrderTemp.getPayTime());
                    payInfo.setPayMethodCode(selfHangOrderTemp.getPayMethodCode());
                    String paymentInfoJson = JsonHelper.getGson().toJson(payInfo);
                    Logger.error("dev", "updateHangReceiptPaymentInfo == " + HangOrderManager.payHangReceipt(selfHangOrderTemp.getUid(), paymentInfoJson));
                    // 更新界面
                    selectedReceipt.setPaymentInfo(paymentInfoJson);
                    selectedReceipt.setPayFlag(10);
                    amountTv.setText(ViewUtil.getString2(R.string.flow_in_has_pay) + ": " + AppConstants.currencySymbol
                            + NumberUtils.formatDefault(RamState.sessionData.saleData.totalDiscount));
                }
            }
        }
    }

    @Subscribe
    public void refrushResult(RefreshEvent event) {
        Logger.printChunked("HangOrderDetailActivity refrushResult");
        if (isFinishing()) {
            return;
        }
        // Only a type 19 event while resumed redraws; any other event just clears loading and
        // busy.
        if (!resumed || isFinishing() || event.getType() != 19) {
            dismissLoading();
            busy = false;
            return;
        }

        // amount is the recalculated total, while qty and originalAmount are summed over
        // productList; the discount shown is their difference, e.g. original 120 and total 100
        // give 20.
        BigDecimal amount = RamState.sessionData.saleData.totalDiscount;
        BigDecimal qty = BigDecimal.ZERO;
        BigDecimal originalAmount = BigDecimal.ZERO;

        List<Product> products = RamState.sessionData.saleData.productList;
        for (Product product : products) {
            Logger.printChunked("product = " + product.getSdkProduct().getName() + ", price = " + product.getAmount());
            qty = qty.add(product.getQty());
            originalAmount = originalAmount.add(product.getOriginalAmount());
        }
        Logger.printChunked("amount = " + amount);
        Logger.printChunked("sameIdHangReceipts = " + sameIdReceipts);
        // productList is split back per receipt by the hangReceiptUid set in combineHangReceipts;
        // each receipt gets its products and the sum of their amounts and is saved. A product
        // whose uid matches no grouped receipt is assigned to none.
        for (HangReceipt receipt : sameIdReceipts) {
            long receiptUid = receipt.getUid();
            Logger.printChunked("receiptUid = " + receiptUid);
            List<Product> receiptProducts = new ArrayList<>(10);
            BigDecimal receiptAmount = BigDecimal.ZERO;
            for (Product product : products) {
                Logger.printChunked("product = " + product.getSdkProduct().getName() + ", qty = " + product.getQty());
                if (product.getHangReceiptUid() == receiptUid) {
                    Logger.printChunked("receiptUid same");
                    receiptProducts.add(product);
                    receiptAmount = receiptAmount.add(product.getAmount());
                }
            }
            Logger.printChunked("receiptAmount = " + receiptAmount);
            receipt.setProducts(receiptProducts);
            receipt.setAmount(receiptAmount);
            HangDataStore.getInstance().save(receipt);
        }

        if (ListUtils.isNotEmpty(RamState.restaurantAreas)) {
            // The group list is stored again under the sameId. The new total goes onto the
            // matching tables, searched only in the area of the receipt's first table, and with
            // several tables each match gets the same full total.
            RamState.hangReceiptsByTable.put(selectedReceipt.getSameId(), sameIdReceipts);
            List<SdkRestaurantTable> selectHangReceiptSdkRestaurantTables = selectedReceipt.getSdkRestaurantTables();
            SdkRestaurantTable selectHangReceiptSdkRestaurantTable = selectHangReceiptSdkRestaurantTables.get(0);
            SdkRestaurantArea sdkRestaurantArea = null;
            for (SdkRestaurantArea area : RamState.restaurantAreas) {
                if (area.getUid() == selectHangReceiptSdkRestaurantTable.getRestaurantAreaUid()) {
                    sdkRestaurantArea = area;
                    break;
                }
            }

            if (sdkRestaurantArea != null) {
                List<SdkRestaurantTable> tables = sdkRestaurantArea.getSdkRestaurantTables();

                if (selectHangReceiptSdkRestaurantTables.size() == 1) {
                    for (SdkRestaurantTable table : tables) {
                        if (table.getUid() == selectHangReceiptSdkRestaurantTable.getUid()) {
                            table.setAmount(amount);
                            break;
                        }
                    }
                } else {
                    for (SdkRestaurantTable hangReceiptSdkRestaurantTable : selectHangReceiptSdkRestaurantTables) {
                        for (SdkRestaurantTable table : tables) {
                            if (table.getUid() == hangReceiptSdkRestaurantTable.getUid()) {
                                table.setAmount(amount);
                                break;
                            }
                        }
                    }
                }
            }

            selectHangReceiptSdkRestaurantTables = selectedReceipt.getSdkRestaurantTables();
            // The label is the first table's area name, "--", the table names joined by commas,
            // then the show name in brackets, e.g. area Hall, tables 1 and 2, show name VIP gives
            // "Hall--1,2(VIP)".
            StringBuffer tableName = new StringBuffer(32);
            tableName.append(selectHangReceiptSdkRestaurantTables.get(0).getRestaurantAreaName()).append("--");
            for (SdkRestaurantTable table : selectHangReceiptSdkRestaurantTables) {
                tableName.append(table.getName()).append(",");
            }

            if (tableName.length() > 0) {
                tableName.deleteCharAt(tableName.length() - 1);
            }

            if (!TextUtils.isEmpty(selectedReceipt.getShowName())) {
                tableName.append("(").append(selectedReceipt.getShowName()).append(")");
            }

            tableTv.setText(tableName);
        } else {
            // Without areas the mark number is shown, or no_table_number when it is empty or "0".
            String markNo = selectedReceipt.getMarkNO();
            if (!StringUtil.isEmpty(markNo) && !markNo.equals("0")) {
                tableTv.setText(markNo);
            } else {
                tableTv.setText(getString(R.string.no_table_number));
            }
        }

        // Only the customer's name is shown here, whereas refreshDetailView shows name and number.
        if (selectedCustomer != null) {
            customerTv.setText(selectedCustomer.getName());
        } else {
            customerTv.setText(R.string.no_customer);
        }

        if (remarkBuffer.length() > 0) {
            remarkTv.setText(remarkBuffer.toString());
        } else {
            remarkTv.setText(R.string.no_remark);
        }

        BigDecimal discount = originalAmount.subtract(amount);
        amountTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(originalAmount));
        // For a paid receipt the amount line shows the paid total instead of the original amount.
        if (selectedReceipt != null && isPaied(selectedReceipt)) {
            amountTv.setText(ViewUtil.getString2(R.string.flow_in_has_pay) + ": " + AppConstants.currencySymbol
                    + NumberUtils.formatDefault(RamState.sessionData.saleData.totalDiscount));
        }
        discountTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(discount));
        payAmountTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(amount));
        String qtyText = ViewUtil.getString2(R.string.qty_text);
        // intValue drops the fraction, so a total quantity of 2.5 shows as 2.
        qtyTv.setText(String.format(qtyText, qty.intValue()));

        // A new adapter is made on every refresh; all groups are expanded, and group clicks are
        // consumed so they cannot collapse.
        hangOrderAdapter = new HangOrderDetailAdapter(sameIdReceipts);
        hangOrderEls.setAdapter(hangOrderAdapter);

        int groupCount = hangOrderEls.getCount();
        for (int i = 0; i < groupCount; i++) {
            hangOrderEls.expandGroup(i);
        }

        hangOrderEls.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // After an item edit, mode 0 syncs selectedReceipt through HangReceiptHelper. Because
        // editedProduct is never reset, saveHangOrderRemote only runs on refreshes before the
        // first returned edit.
        if (editedProduct != null) {
            if (AppSettings.ticketFunction == 0) {
                HangReceiptHelper.syncReceipt(selectedReceipt);
            }
            dismissLoading();
        } else {
            dismissLoading();
            saveHangOrderRemote();
        }
        busy = false;
    }


    /**
     * Set in onActivityResult and never cleared; applyProductEdit and refrushResult read it, and
     * removeProductByIndex passes it to ErrorReporter.
     */
    private Product editedProduct;
}
