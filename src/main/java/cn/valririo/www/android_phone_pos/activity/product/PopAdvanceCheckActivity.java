/*
 * Shows a stock-in confirmation pop-up for the products held in the session. The user types an
 * amount on an embedded number keyboard and may add a remark; a keyboard action opens a summary
 * dialog whose confirm calls submitStockFlowIn. That method posts one request and shows a loading
 * dialog, and the ResponseListener callbacks dismiss it, on success queuing a print job and
 * closing with RESULT_OK. companyName and progressDialog are shared between the submit and the
 * callbacks.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.print.receipt.StockFlowPrintJob;
import cn.valririo.www.http.ApiUrls;
import app.http.queue.RequestHelper;
import app.http.queue.ResponseListener;
import app.util.NumberUtils;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.CommDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.CommRemarkInputActivity;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.StockFlowsInItem;
import cn.valririo.www.service.hang.BusService;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSupplier;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class PopAdvanceCheckActivity extends PopBaseActivity implements ResponseListener {
    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;
    @Bind(R.id.stock_tv)
    TextView stockTv;
    @Bind(R.id.current_stock_tv)
    TextView currentStockTv;
    @Bind(R.id.current_stock_ll)
    LinearLayout currentStockLl;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.remark_rl)
    RelativeLayout remarkRl;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;

    private NumberKeyboardFragment keyboardFragment;
    /**
     * Created in submitStockFlowIn; success and error dismiss it, so both rely on a submit having
     * run first.
     */
    private LoadingDialog progressDialog;
    /**
     * Set once in onCreate and sent as the request uid, so every submit from this screen carries
     * the same value.
     */
    private long requestTime;
    /**
     * Copied from the logged-in user before posting and read by success for the print job;
     * responses handled by success clear it, error does not.
     */
    private String companyName;
    /**
     * Last remark returned by the remark screen, passed back to it as starting text; the request
     * body reads remarkTv instead.
     */
    String remark = "";


    @Override
    protected boolean onBackAction() {
        return super.onBackAction();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_advance_check);
        ButterKnife.bind(this);

        keyboardFragment = NumberKeyboardFragment.newInstance();
        // The keyboard lives in keyboard_fl and is pointed at currentStockTv, whose text is read
        // back below as the entered amount.
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();
        keyboardFragment.selectInputView(currentStockTv);
        keyboardFragment.setListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String action) {
                // Total buy cost is the sum of buyPrice × qty over the session products, e.g.
                // 3.50×2 plus 1.00×5 gives 12.00; it is used only in the message.
                BigDecimal totalAmount = BigDecimal.ZERO;
                for (Product product : RamState.sessionData.funProducts) {
                    BigDecimal buyPrice = product.getSdkProduct().getBuyPrice();
                    totalAmount = totalAmount.add(buyPrice.multiply(product.getQty()));
                }

                String currentStockStr = currentStockTv.getText().toString();
                // The amount is parsed when the key action fires and captured for the dialog
                // callback, so later edits do not change what gets submitted.
                final BigDecimal currentStock = NumberUtils.parseDecimal(currentStockStr);

                String message = "";
                // Without the permission checked here the amount is masked as *** in the message;
                // product count and total quantity show either way.
                if (RamState.hasCashierAuth(1376879633495704861L)) {
                    message = getString(R.string.flow_in_commit_affirm, "" + RamState.sessionData.funProducts.size(), RamState.sessionData.getTotalQty(), AppConstants.currencySymbol + totalAmount);
                } else {
                    message = getString(R.string.flow_in_commit_affirm, "" + RamState.sessionData.funProducts.size(), RamState.sessionData.getTotalQty(), "***");
                }

                BaseDialogFragment dialogFragment = CommDialogFragment.newMessageDialog(message);
                dialogFragment.setListener(new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onResult(Intent data) {
                        // The negated result of a second permission check is sent as
                        // confirmationRequired.
                        boolean notConfirm = !RamState.hasCashierAuth(1356752396878970742L);
                        submitStockFlowIn(currentStock, notConfirm);
                    }

                    @Override
                    public void onOpened() {

                    }

                    @Override
                    public void onCancelled() {

                    }
                });
                dialogFragment.showFromActivity(PopAdvanceCheckActivity.this);
            }
        });
        // The entered amount starts at 0.
        currentStockTv.setText("0");
        currentStockTv.setActivated(true);
        requestTime = NumberUtils.generateTimestampId();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Immersive mode is reapplied on every resume, but only for this one ticketFunction value.
        if (AppSettings.ticketFunction == 4) {
            applyImmersiveMode();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 107 is handled; an empty remark restores the placeholder text, which
        // submitStockFlowIn later sends as an empty string.
        if (requestCode == 107) {
            remark = data.getStringExtra("remark");
            if (!TextUtils.isEmpty(remark)) {
                // normalize runs only on non-empty remarks, and its result is both shown and kept
                // for the next edit.
                remark = StringUtil.normalize(remark, "");
                remarkTv.setText(remark);
            } else {
                remarkTv.setText(getString(R.string.flow_in_add_reamrk));
            }
        }
    }

    /**
     * 发送入库请求
     *
     * @param currentStock 填写的入库价
     * @param notConfirm   是否需要确认
     */
    public void submitStockFlowIn(BigDecimal currentStock, boolean notConfirm) {

        // 公司名称
        if (RamState.user != null && RamState.user.getCompany() != null) {
            companyName = RamState.user.getCompany();
        }

        // One item per session product, carrying buy and sell price, quantity and unit; a product
        // without a supplier gets supplier uid 0 and a null name.
        List<StockFlowsInItem> stockFlowsInItems = new ArrayList<>();
        for (Product product : RamState.sessionData.funProducts) {
            SdkProduct sdkProduct = product.getSdkProduct();
            SdkSupplier sdkSupplier = sdkProduct.getSdkSupplier();
            StockFlowsInItem stockFlowsInItem = new StockFlowsInItem(sdkProduct.getUid(), sdkProduct.getName(),
                    sdkProduct.getSdkCategory().getUid(), product.getQty(), sdkProduct.getBuyPrice(),
                    sdkSupplier == null ? 0 : sdkSupplier.getUid(),
                    sdkSupplier == null ? null : sdkSupplier.getName(),
                    sdkProduct.getBarcode(),
                    sdkProduct.getSellPrice());
            stockFlowsInItem.setProductUnitUid(product.getProductUnitUid());
            stockFlowsInItem.setProductUnitName(product.getProductUnitName());
            stockFlowsInItems.add(stockFlowsInItem);
        }

        String tag = ApiUrls.buildApiUrl("auth/pad/stockflows/in/");
        // Starting from a copy of ApiUrls.CachedValues means the keys added here do not change the
        // shared map.
        Map<String, Object> data = new HashMap<>(ApiUrls.CachedValues);
        // The keyboard amount goes under paid.
        data.put("paid", currentStock);
        data.put("confirmationRequired", notConfirm);
        data.put("stockFlowsInItems", stockFlowsInItems);
        data.put("cashierUid", RamState.cashierData.getLoginCashier().getUid());
        data.put("uid", requestTime);
        String remarkText = remarkTv.getText().toString();
        // Placeholder text means no remark was entered, so it is sent as an empty string.
        data.put("remark", getString(R.string.flow_in_add_reamrk).equals(remarkText) ? "" : remarkText);

        // Request type 8 is the value success checks for; the loading dialog is shown after
        // posting and dismissed by either callback.
        RequestHelper.postRequest(tag, this, data, null, 8, this);
        progressDialog = LoadingDialog.newInstance(ViewUtil.getString2(R.string.flow_in_going));
        progressDialog.showFromActivity(this);
    }


    @OnClick({R.id.cancel_btn, R.id.remark_rl})
    public void onClick(View view) {
        switch (view.getId()) {
            /** 取消 */
            case R.id.cancel_btn:
                // Cancel closes the pop-up with RESULT_CANCELED and sends nothing.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.remark_rl:
                Intent intent = new Intent(PopAdvanceCheckActivity.this, CommRemarkInputActivity.class);
                // The current remark is passed so the input screen opens with it.
                intent.putExtra("title", getResources().getString(R.string.flow_out_remark_enter));
                intent.putExtra("remark", remark);
                ActivityNavigator.startIntentRequest107(PopAdvanceCheckActivity.this, intent);
                break;
        }
    }


    @Override
    public void success(ApiRespondData apiRespondData) {
        // A successful response of any other request type leaves the dialog open and the screen
        // unchanged.
        if (apiRespondData.isSuccess()) {
            if (apiRespondData.getRequestType() == 8) {
                // The print job is posted on the bus with the same session products that were
                // submitted, before the dialog closes and the activity finishes with RESULT_OK.
                StockFlowPrintJob printJob = new StockFlowPrintJob(companyName, RamState.sessionData.funProducts, "", 1);
                BusService.getInstance().post(printJob);

                showToastRes(R.string.flow_in_success);
                progressDialog.dismissAllowingStateLoss();
                companyName = null;
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // A failure reported by the server keeps the pop-up open, so a retry sends the same
            // uid again.
            progressDialog.dismissAllowingStateLoss();
            companyName = null;
            showToastText(apiRespondData.getMessage());
        }
    }

    @Override
    public void error(ApiRespondData apiRespondData) {
        // A Volley error shows the network error dialog when the activity is resumed and only a
        // toast otherwise; other errors show the failure text followed by all error messages.
        if (apiRespondData.getVolleyError() != null) {
            if (resumed) {
                NetworkErrorHandler.newInstance().showFromActivity(this);
            } else {
                showToastRes(R.string.net_error_warning);
            }
        } else {
            showToastText(getString(R.string.flow_in_failed) + apiRespondData.getAllErrorMessage());
        }

        // The loading dialog is dismissed in every error case.
        progressDialog.dismissAllowingStateLoss();
    }
}
