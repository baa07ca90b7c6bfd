/*
 * Screen for creating a wholesale supplier. onCreate inflates the form and wires the back and save
 * buttons; saveSupplier sends the form through SupplierApi and shows a LoadingDialog keyed by the
 * request tag. Replies arrive on the bus in onHttpResponse, which on success publishes a
 * LoadingEvent for that same tag, and onLoadingEvent then returns RESULT_OK and closes once that
 * event's callback code is 1. The tag logTag + "saveSupplier" is built in four places and must
 * stay identical in all of them, and it is recorded through addRequestTag so replies to other
 * requests are ignored.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.util.SupplierApi;
import app.cart.NetworkUtil;
import app.util.DeviceUtil;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;

import com.andreabaccega.widget.FormEditText;

import java.util.HashMap;

public final class WholesaleSupplierAddActivity extends BaseActivity implements View.OnClickListener {
    private LoadingDialog loadingDialog;
    /**
     * Views keyed by resource id, created lazily by _$_findCachedViewById.
     */
    private HashMap _$_findViewCache;

    private final void initView() {
        _$_findCachedViewById(R.id.leftIv).setOnClickListener(this);
        _$_findCachedViewById(R.id.save_btn).setOnClickListener(this);
        ((ImageView) _$_findCachedViewById(R.id.rightIv)).setVisibility(View.GONE);
        ((TextView) _$_findCachedViewById(R.id.titleTv)).setText(getString(R.string.wholeSale_supplier_info));
    }

    private final void saveSupplier() {
        // The keyboard is hidden before the connectivity check, so it closes even when the request
        // is abandoned offline.
        DeviceUtil.hideSoftInput((FormEditText) _$_findCachedViewById(R.id.name_et));
        if (!NetworkUtil.isConnected()) {
            NetworkErrorHandler.getInstance().show(this);
            return;
        }

        // Proceeds only when name_et's b() returns true; otherwise nothing is sent and no dialog
        // appears.
        if (((FormEditText) _$_findCachedViewById(R.id.name_et)).b()) {
            String name = ((FormEditText) _$_findCachedViewById(R.id.name_et)).getText().toString();
            String linkman = ((FormEditText) _$_findCachedViewById(R.id.linkman_et)).getText().toString();
            String tel = ((FormEditText) _$_findCachedViewById(R.id.phone_et)).getText().toString();
            String address = ((FormEditText) _$_findCachedViewById(R.id.address_et)).getText().toString();
            String remarks = ((FormEditText) _$_findCachedViewById(R.id.remark_et)).getText().toString();
            String tag = logTag + "saveSupplier";
            // An empty phone field is sent as null rather than "", and the 0L in the uid position
            // separates this create call from the detail screen, which passes the supplier's uid.
            SupplierApi.INSTANCE.saveSupplier(name, linkman, tel.length() == 0 ? null : tel, address, remarks, 0L, tag);
            // Without registering the tag, onHttpResponse would drop the reply at its requestTags
            // check.
            addRequestTag(tag);

            loadingDialog = LoadingDialog.getInstance(tag, getString(R.string.wholesale_supplier_add_ing), LoadingDialog.TYPE_NONE);
            loadingDialog.show(this);
        }
    }

    private final void notifySaveSuccess() {
        String tag = logTag + "saveSupplier";
        LoadingEvent event = new LoadingEvent();
        event.setTag(tag);
        event.setStatus(1);
        event.setType(0);
        event.setMsg(getString(R.string.wholesale_add_supplier_success));
        // Carries the same tag the LoadingDialog was created with, so onLoadingEvent can recognise
        // it.
        BusProvider.getInstance().i(event);
    }

    @Override
    public void onClick(View v) {
        // A null view gives a null id, so neither branch runs.
        Integer id = v != null ? v.getId() : null;
        if (id != null && id == R.id.leftIv) {
            DeviceUtil.hideSoftInput((FormEditText) _$_findCachedViewById(R.id.name_et));
            finishWithCancel();
        } else if (id != null && id == R.id.save_btn) {
            saveSupplier();
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a restore the method returns right after super.onCreate, so no layout is set and the
        // bus is not registered here.
        if (fromSavedState) {
            return;
        }
        setContentView(R.layout.wholesale_activity_supplier_add);
        registerBus();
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
            // Any failure closes the dialog first; a server-side error without a Volley error
            // shows its message, while a network error shows the shared error handler if the
            // screen is resumed and a toast otherwise.
            loadingDialog.dismissAllowingStateLoss();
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

    @Subscribe
    public final void onLoadingEvent(LoadingEvent event) {
        if ((logTag + "saveSupplier").equals(event.getTag())) {
            // Only callback code 1 closes the screen; other codes leave it open.
            if (event.getCallBackCode() == 1) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * A missing view is stored as null and reads back as null, so the lookup is repeated on every
     * call for that id.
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
