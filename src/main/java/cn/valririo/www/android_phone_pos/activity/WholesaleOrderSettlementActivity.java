/*
 * Settles the outstanding debt of one or more wholesale orders for a single customer. The customer
 * and orders arrive as intent extras, and their debts are summed into totalDebt, which fills both
 * the receivable label and the editable actual-amount field. Choosing a payment method goes
 * through WholesaleSingleSelector and comes back in onActivityResult as an index shared by the
 * name and code arrays. Pressing complete builds one return order per order, sends them through
 * WholesaleCustomerApi under a tag, and onHttpResponse accepts only registered tags. When a
 * LoadingEvent with that tag and callback code 1 arrives, the bill is printed if enabled, a result
 * is set and the screen closes.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pos.core.common.util.AndroidUtil;
import app.common.util.WholesaleCustomerApi;
import app.common.util.WholesalePrintLayout;
import app.util.DeviceUtil;
import app.util.NumberUtils;

import c.h.b.h_2;

import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.vo.WholesaleBillPrintData;
import cn.valririo.www.vo.WholesaleCustomer;
import cn.valririo.www.vo.WholesaleOrder;
import cn.valririo.www.vo.WholesaleReturnOrder;

import com.andreabaccega.widget.FormEditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述: 批发还款界面
 */

public final class WholesaleOrderSettlementActivity extends BaseActivity implements View.OnClickListener {
    private WholesaleCustomer customer;
    private List<WholesaleOrder> orderList;
    private String[] payTypeNameArray;
    private int[] payTypeCodeArray;
    /**
     * Index into both payTypeNameArray and payTypeCodeArray. It starts at 0, so the first entry of
     * each array is the default, and both arrays must be long enough for any index the selector
     * returns.
     */
    private int selectedPayType;
    /**
     * Sum of every order's debt, built once in init; for example, debts of 30 and 20 give 50.
     */
    private BigDecimal totalDebt = BigDecimal.ZERO;
    /**
     * Built on each complete press and read by printBill. It stays null until the first press.
     */
    private List<WholesaleReturnOrder> wholesaleReturnOrderList;
    private LoadingDialog loadingDialog;

    /**
     * Must run before initViews, which reads the customer, orderList, totalDebt and the pay-type
     * arrays set here.
     */
    private void init() {
        Intent intent = getIntent();
        customer = intent.getParcelableExtra("wholesaleCustomer");
        orderList = intent.getParcelableArrayListExtra("wholesaleOrderList");
        // orderList must be non-null here; an empty list leaves totalDebt at zero.
        for (WholesaleOrder order : orderList) {
            totalDebt = totalDebt.add(order.getDebtAmount());
        }

        payTypeNameArray = AndroidUtil.getStringArray2(R.array.wholesalePayTypeName);
        payTypeCodeArray = AndroidUtil.getIntArray(R.array.wholesalePayTypeCode);
    }

    private void initViews() {
        ImageView leftIv = (ImageView) findCachedView(R.id.leftIv);
        leftIv.setOnClickListener(this);

        ImageView rightIv = (ImageView) findCachedView(R.id.rightIv);
        rightIv.setVisibility(View.GONE);

        if (orderList.size() > 1) {
            TextView titleTv = (TextView) findCachedView(R.id.titleTv);
            titleTv.setText(getString(R.string.wholesale_multi_settle));
        } else {
            TextView titleTv = (TextView) findCachedView(R.id.titleTv);
            titleTv.setText(getString(R.string.wholesale_single_settle));
        }

        // With several orders each refund is that order's full debt, so the actual-amount row is
        // made visible only for a single order.
        if (orderList.size() == 1) {
            LinearLayout actual_amount_ll = (LinearLayout) findCachedView(R.id.actual_amount_ll);
            actual_amount_ll.setVisibility(View.VISIBLE);
        }

        TextView nameTv = (TextView) findCachedView(R.id.name_tv);
        nameTv.setText(customer.getName());

        // The actual-amount field below is prefilled with the same formatted total, and its cursor
        // is placed at the end.
        TextView receivableAmountTv = (TextView) findCachedView(R.id.receivable_amount_tv);
        receivableAmountTv.setText(NumberUtils.formatDefault(totalDebt));
        ((FormEditText)findCachedView(R.id.actual_amount_et)).setText(NumberUtils.formatDefault(totalDebt));
        ((FormEditText)findCachedView(R.id.actual_amount_et)).setSelection(((FormEditText)findCachedView(R.id.actual_amount_et)).length());

        TextView payTypeTv = (TextView) findCachedView(R.id.pay_type_tv);
        payTypeTv.setText(payTypeNameArray[selectedPayType]);

        TextView printTv = (TextView) findCachedView(R.id.print_tv);
        printTv.setActivated(true);
        printTv.setOnClickListener(this);

        LinearLayout payTypeLl = (LinearLayout) findCachedView(R.id.pay_type_ll);
        payTypeLl.setOnClickListener(this);

        Button completeBtn = (Button) findCachedView(R.id.complete_btn);
        completeBtn.setOnClickListener(this);
    }

    /**
     * Does nothing when the print toggle is off or when no return orders have been built. The
     * refund total is the sum of each return order's refund money; for example, 30 + 20 gives 50.
     * Template type 6 is passed through unchanged.
     */
    private void printBill() {
        TextView printTv = (TextView) findCachedView(R.id.print_tv);
        if (printTv.isActivated()) {
            WholesaleBillPrintData printData = new WholesaleBillPrintData();

            BigDecimal totalReturnMoney = BigDecimal.ZERO;
            if (wholesaleReturnOrderList == null) {
                return;
            }
            for (WholesaleReturnOrder wholesaleReturnOrder : wholesaleReturnOrderList) {
                totalReturnMoney = totalReturnMoney.add(wholesaleReturnOrder.getRefundMoney());
            }

            printData.setWholesaleCustomer(customer);
            printData.setReturnOrders(wholesaleReturnOrderList);
            printData.setReturnMoney(totalReturnMoney);
            printData.setPayMethodName(payTypeNameArray[selectedPayType]);
            printData.setTemplateType(6);
            WholesalePrintLayout.printBill(activeInstance, printData);
        }
    }

    /**
     * Builds a LoadingEvent that carries the refund tag and the success message and hands it to
     * BusProvider's instance. The tag is the same string used for the request, and onLoadingEvent
     * compares against it.
     */
    private void publishRefundEvent() {
        String tag = logTag + "customerRefundMoney";
        LoadingEvent event = new LoadingEvent();
        event.setTag(tag);
        event.setStatus(1);
        event.setType(0);
        event.setMsg(getString(R.string.wholesale_return_success));
        BusProvider.getInstance().i(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1017 is the request code used when onClick opens the selector. The returned position
        // falls back to the current one when the extra is absent.
        if (requestCode == 1017 && resultCode == RESULT_OK && data != null) {
            selectedPayType = data.getIntExtra("defaultPosition", selectedPayType);

            TextView payTypeTv = (TextView)findCachedView(R.id.pay_type_tv);
            payTypeTv.setText(payTypeNameArray[selectedPayType]);
        }
    }

    @Override
    public void onClick(View v) {
        // A null view leaves i null, so no branch runs.
        Integer i = null;
        if (v != null) {
            i = v.getId();
        }
        if (i != null && i == R.id.leftIv) {
            DeviceUtil.hideSoftInput((FormEditText) findCachedView(R.id.actual_amount_et));
            finishWithCancel();
        } else if (i != null && i == R.id.print_tv) {
            TextView printTv = (TextView) findCachedView(R.id.print_tv);
            // Flips the toggle that printBill checks once the refund succeeds.
            printTv.setActivated(!printTv.isActivated());
        } else if (i != null && i == R.id.pay_type_ll) {
            Intent intent = new Intent(this, WholesaleSingleSelector.class);
            intent.putExtra("title", getString(R.string.choose_payment_type));
            intent.putExtra("defaultPosition", selectedPayType);
            intent.putExtra("value_array", payTypeNameArray);
            startActivityForResult(intent, 1017);
        } else if (i != null && i == R.id.complete_btn) {
            // Only a single order is validated. The field must be non-empty and its sign must
            // match the debt's: with a debt of 50, entering 40 passes, but entering -10 fails
            // because signum -1 differs from 1.
            if (orderList.size() == 1) {
                if (((FormEditText)findCachedView(R.id.actual_amount_et)).getText().toString().length() == 0) {
                    showToastRes(R.string.wholesale_enter_amount);
                    return;
                } else if (NumberUtils.parseDecimal(((FormEditText)findCachedView(R.id.actual_amount_et)).getText().toString()).signum() != totalDebt.signum()) {
                    showToastRes(R.string.debt_amount_no_same_as_return_amount);
                    return;
                }
            }
            BigDecimal actualAmount = NumberUtils.parseDecimal(((FormEditText)findCachedView(R.id.actual_amount_et)).getText().toString());
            // Rebuilt on every press, replacing any list from an earlier attempt.
            wholesaleReturnOrderList = new ArrayList<>(orderList.size());
            for (WholesaleOrder order : orderList) {
                // With several orders each refund is that order's own debt and the entered amount
                // is not used. With one order the refund is the entered amount.
                BigDecimal itemRefundMoney = orderList.size() > 1 ? order.getDebtAmount() : actualAmount;
                WholesaleReturnOrder wholesaleReturnOrder = new WholesaleReturnOrder(order.getOrderNo(), order.getDebtAmount(), itemRefundMoney);
                wholesaleReturnOrderList.add(wholesaleReturnOrder);
            }

            String tag = logTag + "customerRefundMoney";
            WholesaleCustomerApi.INSTANCE.refundMoney(customer.getUid(), payTypeCodeArray[selectedPayType], wholesaleReturnOrderList, tag);
            // Registering the tag lets onHttpResponse accept the matching response.
            addRequestTag(tag);

            // The dialog carries the request tag. onHttpResponse dismisses it only on failure.
            loadingDialog = LoadingDialog.newInstance(tag, getString(R.string.wholesale_return_money_ing), 0);
            loadingDialog.show(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fromSavedState) {
            return;
        }

        setContentView(R.layout.wholesale_activity_order_settlement);
        registerBus();

        init();
        initViews();
    }

    /**
     * Ignores responses whose tag this screen did not register. On success with the refund tag it
     * publishes the refund event. On failure it dismisses the loading dialog, then shows the
     * server's message when there is no Volley error. Otherwise it shows a network-error dialog if
     * the screen is resumed, or a toast if not.
     */
    @h_2
    public void onHttpResponse(ApiRespondData<?> data) {
        String tag = data.getTag();
        if (!this.requestTags.contains(tag)) {
            return;
        }

        if (data.isSuccess()) {
            if ((logTag + "customerRefundMoney").equals(tag)) {
                publishRefundEvent();
            }
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismissAllowingStateLoss();
            }
            if (data.getVolleyError() == null) {
                String msg = data.getAllErrorMessage();
                showToastText(msg);
            } else {
                if (resumed) {
                    NetworkErrorHandler.newInstance().show(this);
                } else {
                    showToastRes(R.string.net_error_warning);
                }
            }
        }
    }

    /**
     * Acts only on the refund tag with callback code 1. It prints before returning RESULT_OK with
     * the launching intent and closing the screen.
     */
    @h_2
    public void onLoadingEvent(LoadingEvent event) {
        String tag = event.getTag();
        if ((logTag + "customerRefundMoney").equals(tag) && (event.getCallBackCode() == 1)) {
            printBill();

            setResult(RESULT_OK, this.getIntent());
            finish();
        }
    }

    /**
     * Map from view id to view, created lazily by findCachedView.
     */
    private HashMap _$_findViewCache;

    // Looks up a view by id once and keeps it for later calls
    public View findCachedView(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(viewId);
        // A null result from findViewById is stored too. A stored null reads back as null, so that
        // id is looked up again on the next call.
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }

        return view;
    }
}
