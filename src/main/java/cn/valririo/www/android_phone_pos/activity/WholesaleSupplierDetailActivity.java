/*
 * Shows and edits one wholesale supplier passed in the Intent under "wholesaleSupplier". onCreate
 * reads it, initView wires the buttons, and fillSupplierInfo copies its fields and totals into the
 * form, so loadSupplierFromIntent has to run before initView. Saving uses the same SupplierApi
 * call as the create screen but with the supplier's uid, and the reply goes from onHttpResponse to
 * a tagged LoadingEvent to onLoadingEvent, which closes with RESULT_OK. Tapping the debt row opens
 * WholesaleSupplierDebtDetailActivity with request code 2011, and an OK result from it sets
 * needRefresh, so leaving by back or the left icon then reports RESULT_OK instead of cancelling.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.SupplierApi;
import app.cart.NetworkUtil;
import app.util.DeviceUtil;
import app.util.NumberUtils;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.vo.WholesaleSupplier;

import com.andreabaccega.widget.FormEditText;

import java.util.HashMap;

public final class WholesaleSupplierDetailActivity extends BaseActivity implements View.OnClickListener {
    private WholesaleSupplier supplier;
    private LoadingDialog loadingDialog;
    /**
     * Set only by an OK result from the debt screen and never cleared, so once set every exit path
     * reports RESULT_OK.
     */
    private boolean needRefresh;
    private HashMap _$_findViewCache;

    /**
     * The back key and the left icon both end here, so they report the same result to the caller.
     */
    private final void exitWithCheck() {
        DeviceUtil.hideSoftInput((FormEditText) _$_findCachedViewById(R.id.name_et));

        if (needRefresh) {
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        finishWithCancel();
    }

    private final void loadSupplierFromIntent() {
        // Null when the extra is missing; fillSupplierInfo then leaves the form empty.
        supplier = (WholesaleSupplier) getIntent().getSerializableExtra("wholesaleSupplier");
    }

    private final void initView() {
        _$_findCachedViewById(R.id.leftIv).setOnClickListener(this);
        _$_findCachedViewById(R.id.save_btn).setOnClickListener(this);
        ((ImageView) _$_findCachedViewById(R.id.rightIv)).setVisibility(View.GONE);
        ((TextView) _$_findCachedViewById(R.id.titleTv)).setText(getString(R.string.wholeSale_supplier_info));
        ((LinearLayout) _$_findCachedViewById(R.id.debt_detail_ll)).setOnClickListener(this);

        fillSupplierInfo(supplier);
    }

    private final void updateSupplier() {
        DeviceUtil.hideSoftInput((FormEditText) _$_findCachedViewById(R.id.name_et));
        if (!NetworkUtil.isConnected()) {
            NetworkErrorHandler.getInstance().show(this);
            return;
        }

        // Proceeds only when name_et's b() returns true; otherwise nothing is sent.
        if (((FormEditText) _$_findCachedViewById(R.id.name_et)).b()) {
            String name = ((FormEditText) _$_findCachedViewById(R.id.name_et)).getText().toString();
            String linkman = ((FormEditText) _$_findCachedViewById(R.id.linkman_et)).getText().toString();
            String tel = ((FormEditText) _$_findCachedViewById(R.id.phone_et)).getText().toString();
            String address = ((FormEditText) _$_findCachedViewById(R.id.address_et)).getText().toString();
            String remarks = ((FormEditText) _$_findCachedViewById(R.id.remark_et)).getText().toString();
            String tag = logTag + "saveSupplier";
            // Passing supplier.uid instead of the 0L used by the create screen makes this save an
            // edit; an empty phone is again sent as null.
            SupplierApi.INSTANCE.saveSupplier(name, linkman, tel.length() == 0 ? null : tel, address, remarks, supplier.uid, tag);
            addRequestTag(tag);

            loadingDialog = LoadingDialog.getInstance(tag, getString(R.string.wholesale_supplier_edit_ing), LoadingDialog.TYPE_NONE);
            loadingDialog.show(this);
        }
    }

    private final void notifySaveSuccess() {
        String tag = logTag + "saveSupplier";
        LoadingEvent event = new LoadingEvent();
        event.setTag(tag);
        event.setStatus(1);
        event.setType(0);
        event.setMsg(getString(R.string.wholesale_save_supplier_success));
        BusProvider.getInstance().i(event);
    }

    /**
     * A null supplier leaves the form unchanged; otherwise the name is filled with the cursor
     * placed after its last character.
     */
    private final void fillSupplierInfo(WholesaleSupplier sup) {
        if (sup == null) {
            return;
        }
        ((FormEditText) _$_findCachedViewById(R.id.name_et)).setText(sup.name);
        ((FormEditText) _$_findCachedViewById(R.id.name_et)).setSelection(((FormEditText) _$_findCachedViewById(R.id.name_et)).length());
        ((FormEditText) _$_findCachedViewById(R.id.linkman_et)).setText(sup.linkman);
        ((FormEditText) _$_findCachedViewById(R.id.phone_et)).setText(sup.tel);
        ((FormEditText) _$_findCachedViewById(R.id.address_et)).setText(sup.address);
        ((FormEditText) _$_findCachedViewById(R.id.remark_et)).setText(sup.remarks);

        TextView trading_amount_tv = (TextView) _$_findCachedViewById(R.id.trading_amount_tv);
        // The three totals (trade amount, order count, unsettled amount) are each shown through
        // NumberUtils.formatDefault.
        trading_amount_tv.setText(NumberUtils.formatDefault(sup.totalAmount));
        TextView order_quantity_tv = (TextView) _$_findCachedViewById(R.id.order_quantity_tv);
        order_quantity_tv.setText(NumberUtils.formatDefault(sup.orderQuantity));
        TextView debt_amount_tv = (TextView) _$_findCachedViewById(R.id.debt_amount_tv);
        debt_amount_tv.setText(NumberUtils.formatDefault(sup.unSettlementAmount));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2011 matches the request code used when the debt row opens the debt detail screen; other
        // codes and non-OK results are ignored.
        if (requestCode == 2011) {
            if (resultCode == Activity.RESULT_OK) {
                needRefresh = true;
                onFirstFocus();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Integer id = v != null ? v.getId() : null;
        if (id != null && id == R.id.leftIv) {
            exitWithCheck();
        } else if (id != null && id == R.id.debt_detail_ll) {
            Intent intent = new Intent(this, WholesaleSupplierDebtDetailActivity.class);
            // The supplier is passed on under the same extra key this screen reads it from.
            intent.putExtra("wholesaleSupplier", supplier);
            startActivityForResult(intent, 2011);
        } else if (id != null && id == R.id.save_btn) {
            updateSupplier();
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fromSavedState) {
            return;
        }
        setContentView(R.layout.wholesale_activity_wholesale_supplier_detail);
        registerBus();
        loadSupplierFromIntent();
        initView();
    }

    @Subscribe
    public final void onHttpResponse(ApiRespondData<?> data) {
        String tag = data.getTag();
        if (!requestTags.contains(tag)) {
            return;
        }

        if (data.isSuccess()) {
            if ((logTag + "saveSupplier").equals(tag)) {
                notifySaveSuccess();
            }
        } else {
            // A failed request under the queryCustomerWithTradeInfo tag also closes the loading
            // shown through dismissLoading.
            if ((logTag + "queryCustomerWithTradeInfo").equals(tag)) {
                dismissLoading();
            }

            // The dialog exists only after a save has been sent, so failures before that skip the
            // dismiss.
            if (loadingDialog != null) {
                loadingDialog.dismissAllowingStateLoss();
            }
            if (data.getVolleyError() == null) {
                showToastText(data.getAllErrorMessage());
            } else {
                if (resumed) {
                    NetworkErrorHandler.getInstance().show(this);
                } else {
                    showToastRes(R.string.net_error_warning);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key with true stops the default finish, so exitWithCheck alone
        // decides the result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithCheck();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe
    public final void onLoadingEvent(LoadingEvent event) {
        // Closes with RESULT_OK only for this screen's save tag and callback code 1.
        if ((logTag + "saveSupplier").equals(event.getTag())) {
            if (event.getCallBackCode() == 1) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * A missing view is cached as null, so its lookup repeats on each call.
     */
    public View _$_findCachedViewById(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }

        View view = (View) _$_findViewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            _$_findViewCache.put(i, view);
        }

        return view;
    }
}
