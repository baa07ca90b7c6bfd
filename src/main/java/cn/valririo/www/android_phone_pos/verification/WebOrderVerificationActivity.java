/*
 * Shows a scanned web order fetched from the server and lets the user confirm it as verified.
 * onCreate reads the code from the intent, shows a loading state and sends a queryOrderByNo
 * request. The reply arrives through the event bus in onHttpRespond, which stores it in detail and
 * fills the screen via showOrderDetail. Confirming, by tap or automatically when that setting is
 * on, goes through verifyOrder, which sends completeOrder. That reply plays a sound, may set the
 * result and print the locally cached order, and then closes the screen.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.util.ViewUtil;
import cn.valririo.www.app.AppSettings;
import app.data.dao.OrderCache;
import app.customer.WebOrderHelper;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import app.log.Logger;
import app.util.ListUtils;
import app.util.NumberUtils;
import cn.valririo.www.util.SoundPlayer;
import app.json.JsonHelper;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.VerificationOrderDetial;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class WebOrderVerificationActivity extends BaseActivity {
    /**
     * Code passed in under the "code" extra; it is sent to the server as orderNo and also matched
     * against cached orders by both order number and day sequence.
     */
    private String orderNo;
    /**
     * Server copy of the order; it stays null until a successful queryOrderByNo reply arrives, and
     * verifyOrder depends on it being set.
     */
    VerificationOrderDetial detail;

    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.order_dayseq)
    TextView orderDayseq;
    @Bind(R.id.order_time_tv)
    TextView orderTimeTv;
    @Bind(R.id.order_content_tv)
    TextView orderContentTv;
    @Bind(R.id.confirm_tv)
    TextView confirmTv;
    @Bind(R.id.content_rl)
    RelativeLayout contentRl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weborder_verification);

        ButterKnife.bind(this);
        // Registering before the request is sent lets onHttpRespond receive the reply through the
        // bus.
        registerBus();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ViewUtil.getColor2(R.color.web_order_search));
            getWindow().setNavigationBarColor(ViewUtil.getColor2(R.color.web_order_search));
        }

        // The loading state stays up until a response reaches onHttpRespond, which dismisses it.
        showLoading();
        orderNo = getIntent().getStringExtra("code");
        queryOrder(orderNo);
    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }


    @OnClick({R.id.close_ib, R.id.confirm_tv, R.id.content_rl})
    public void onViewClicked(View view) {
        // Tapping the content area closes the screen just like the close button; only the confirm
        // text starts verification.
        switch (view.getId()) {
            case R.id.close_ib:
            case R.id.content_rl:
                finish();
                break;

            case R.id.confirm_tv:
                verifyOrder();
                break;
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String respondTag = apiRespondData.getTag();
        Logger.printChunked("dev---->" + respondTag + ", isSuccess = " + apiRespondData.isSuccess());
        Logger.printChunked("dev---->" + apiRespondData.getRaw());

        // Loading is dismissed for every response seen on the bus, before its tag is checked.
        dismissLoading();

        // Only replies whose tag this screen added are handled; tags are logTag plus the request
        // name, so contains picks out which request replied.
        if (requestTags.contains(respondTag)) {
            if (respondTag.contains("queryOrderByNo")) {
                if (apiRespondData.isSuccess()) {
                    detail = JsonHelper.parseField(apiRespondData.getRaw(), "data", VerificationOrderDetial.class);
                    Logger.printChunked("orderDetial...." + detail.getDaySeq());
                    showOrderDetail(detail);

                    // With auto verification on, the order is completed without a tap, but only if
                    // a cached local order matches and the first match has state 4. Any other
                    // state shows an error and exits, and no match leaves the screen waiting for a
                    // tap.
                    if (AppSettings.autoVerifyWebOrder()) {
                        List<ProductOrderAndItems> localOrders = queryLocalOrders(orderNo);
                        if (ListUtils.isNotEmpty(localOrders)) {
                            if (4 == localOrders.get(0).getState()) {
                                verifyOrder();
                            } else {
                                showErrorAndExit(getString(R.string.weborder_auto_verification_error));
                            }
                        }
                    }
                } else {
                    // A failed lookup leaves nothing to show, so the screen closes after the error
                    // message.
                    SoundPlayer.playSound(this, "audio/verification_error.mp3");
                    showToastText("" + apiRespondData.getAllErrorMessage());
                    finish();
                }

            } else if (respondTag.contains("completeOrder")) {
                if (apiRespondData.isSuccess()) {
                    showToastText(getString(R.string.verification_success));
                    SoundPlayer.playSound(this, "audio/verification_success.mp3");
                    // the scan-buy screen opens its success page on this
                    setResult(RESULT_OK);

                    // Printing uses the locally cached order, not the server detail, so it happens
                    // only if the code matches a cached order.
                    if (AppSettings.printAfterVerification()) {
                        List<ProductOrderAndItems> localOrders = queryLocalOrders(orderNo);
                        if (ListUtils.isNotEmpty(localOrders)) {
                            WebOrderHelper.printWebOrder(localOrders.get(0));
                        }
                    }
                } else {
                    SoundPlayer.playSound(this, "audio/verification_error.mp3");
                    showToastText(apiRespondData.getAllErrorMessage());
                }
                // The screen closes after completeOrder whether it succeeded or not; on failure
                // setResult is not called, so the caller gets the default canceled result.
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Relies on detail from a successful lookup. The checks run in order, cancelled first and then
     * already verified; either one shows a warning and exits without contacting the server.
     * Otherwise it sends completeOrder with the order number taken from detail.
     */
    private void verifyOrder() {
        // state 3: cancelled; kds state 15 or 16: already verified
        if (detail.getState() == 3) {
            showErrorAndExit(getString(R.string.the_order_has_been_cancelled));
        } else {
            if (detail.getKdsState() == 15 || detail.getKdsState() == 16) {
                showErrorAndExit(getString(R.string.the_order_has_been_verification));
            } else {
                showLoadingText(getString(R.string.verification_goin));

                String tag = logTag + "completeOrder";
                String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/productOrder/completeOrder");
                // The shared cached values are copied into a new map, so adding orderNo does not
                // change ApiUrls.CachedValues.
                Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
                params.put("orderNo", detail.getOrderNo());

                Request request = new ApiRequest<>(url, params, null, tag);
                request.setRetryPolicy(ApiRequest.retryPolicy30sNone());
                ManagerApp.getRequestQueue().add(request);

                // The tag must be recorded so onHttpRespond accepts the reply.
                addRequestTag(tag);
            }
        }
    }

    private void queryOrder(String orderNo) {
        String tag = logTag + "queryOrderByNo";
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/productOrder/queryOrderByNo");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("orderNo", orderNo);

        Request request = new ApiRequest<>(url, params, null, tag);
        request.setRetryPolicy(ApiRequest.retryPolicy30sNone());
        ManagerApp.getRequestQueue().add(request);
        addRequestTag(tag);
    }

    private List<ProductOrderAndItems> queryLocalOrders(String orderNo) {
        // The same code is matched against both orderNo and daySeq, so a scanned day sequence also
        // finds the order; callers use only the first result.
        return OrderCache.getInstance().query("orderNo=? OR daySeq=?", new String[]{orderNo, orderNo}, 1);
    }

    private String wrapAttrHtml(String html) {
        // Attribute names use a different font color from product text; both wrappers add a
        // non-breaking-space entity before the text and inside the closing tag.
        return "&nbsp" + "<font color=\"#878787\">" + html + "&nbsp</font>";
    }

    private String wrapProductHtml(String html) {
        return "&nbsp" + "<font color=\"#434343\">" + html + "&nbsp</font>";
    }

    /**
     * Plays the error sound and shows a warning dialog; each of the three listener callbacks,
     * including onOpened, calls finish.
     */
    private void showErrorAndExit(String title) {
        SoundPlayer.playSound(this, "audio/verification_error.mp3");
        WarningDialog2 warningDialog2 = WarningDialog2.newInstanceByMsg(title);
        warningDialog2.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onOpened() {
                finish();
            }

            @Override
            public void onResult(Intent data) {
                finish();
            }

            @Override
            public void onCancelled() {
                finish();
            }
        });
        warningDialog2.showFromActivity(this);
    }

    /**
     * Builds one HTML line per item: the name, then the quantity prefixed with x and formatted by
     * NumberUtils with scale 0, then each non-empty attribute name, then a line break. For
     * example, an item Tea with quantity 2 and attribute Large gives font-wrapped pieces for Tea,
     * for x plus the formatted 2, and for " Large", followed by br.
     */
    private void showOrderDetail(VerificationOrderDetial orderDetial) {
        contentRl.setVisibility(View.VISIBLE);
        orderDayseq.setText(orderDetial.getDaySeq());
        orderTimeTv.setText(orderDetial.getTime());

        List<VerificationOrderDetial.Item> items = orderDetial.items;
        StringBuffer contentHtml = new StringBuffer();
        for (VerificationOrderDetial.Item item : items) {
            contentHtml.append(wrapProductHtml(item.getProductName()));
            contentHtml.append(wrapProductHtml("x" + NumberUtils.formatWithScale(item.getProductQuantity(), "0", 0)));

            List<VerificationOrderDetial.Item.Attr> attrs = item.getAttrs();
            if (ListUtils.isNotEmpty(attrs)) {
                for (VerificationOrderDetial.Item.Attr attr : attrs) {
                    if (!TextUtils.isEmpty(attr.getAttributeName())) {
                        contentHtml.append(wrapAttrHtml(" " + attr.getAttributeName()));
                    }
                }
            }

            contentHtml.append("<br>");
        }

        orderContentTv.setText(Html.fromHtml(contentHtml.toString()));

        // The label checks the kds state before the cancelled state, the reverse of verifyOrder,
        // so an order in both cases is labelled as verified here but reported as cancelled on
        // confirm.
        if (orderDetial.getKdsState() == 15 || orderDetial.getKdsState() == 16) {
            confirmTv.setText(getString(R.string.already_verification));
        } else if (orderDetial.getState() == 3) {
            confirmTv.setText(getString(R.string.invalid_orders));
        } else {
            confirmTv.setText(getString(R.string.confirm_verification));
        }
    }
}
