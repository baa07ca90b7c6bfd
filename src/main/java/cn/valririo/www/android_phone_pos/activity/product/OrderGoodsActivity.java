/*
 * Shows an ordering web page in a com.tencent.smtt WebView. With type 1 it loads the url passed
 * in. Otherwise it requests an OAuth token, and onHttpRespond builds the page URL from the token
 * once the response with the matching tag arrives. Barcodes reach the page from otto InputEvents
 * or from the scan result with request code 58, passed into PdaScanCodeApp.onBarcodeGeted as
 * escaped JavaScript strings. The page can start a scan through the JSToAndroid interface.
 * dispatchTouchEvent adds a swipe-right gesture that drags the window and closes it past one third
 * of the screen width.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.view.ValririoTitleBar;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import app.log.Logger;
import cn.valririo.www.http.request.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.order.VipValidity;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.view.WebViewUtilKt;

import com.squareup.otto.Subscribe;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class OrderGoodsActivity extends BaseActivity {
    WebView orderGoodsWebview;
    RelativeLayout RlLoading;
    ValririoTitleBar bar;
    TextView titleTv;
    private String url;
    private String title;
    /**
     * Swipe state shared across the DOWN, MOVE and UP events of one gesture. The start point is
     * set on DOWN, and the deltas are recomputed on MOVE and UP.
     */
    float startX;
    float startY;
    float endX;
    float endY;
    /**
     * Width in pixels, used as the end point of the close animation and, divided by three, as the
     * swipe distance that closes the screen.
     */
    int screenWidth;
    float deltaX;
    float deltaY;
    /**
     * The whole window content, which the swipe moves sideways.
     */
    View decorView;

    private int type = 0; // 0 表示授权后加载订货页面，1 表示加载传入的url

    @JavascriptInterface
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_goods);
        ButterKnife.bind(this);
        registerBus();

        // A url is read only for type 1, and any other type goes through the token request.
        type = getIntent().getIntExtra("type", 0);
        title = getIntent().getStringExtra("title");
        if (type == 1) {
            url = getIntent().getStringExtra("url");
        }

        // The title bar is shown only when a non-empty title is passed in.
        if (!TextUtils.isEmpty(title)) {
            bar.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        }

        decorView = getWindow().getDecorView();
        //获取手机屏幕的宽度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        WebViewUtilKt.removeUnsafeInterfaces(orderGoodsWebview);
        WebSettings webSettings = orderGoodsWebview.getSettings();
        webSettings.setSupportZoom(true);          // 支持缩放
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        // The page reaches ScanJsInterface as the JavaScript object JSToAndroid.
        orderGoodsWebview.addJavascriptInterface(new ScanJsInterface(), "JSToAndroid");
        orderGoodsWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each URL is logged, then left to the default handling.
                Logger.log("url..." + url);

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loading overlay is hidden only once a page finishes loading.
                RlLoading.setVisibility(View.GONE);
            }
        });

        // From API 21 on, HTTP content is never loaded into an HTTPS page.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        if (type == 1) {
            orderGoodsWebview.loadUrl(url);
        } else {
            if (VipValidity.isVip1800Active() && AppSettings.appName.equals("newland")) {
                hardwareFocusEnabled = true;
            }
            // The request tag is this activity's tag plus "oauth-token". onHttpRespond compares
            // the same string to recognise the token response.
            String path = tag + "oauth-token";
            ApiClient.requestOauthToken(path);
            addTag(path);
        }
    }

    @Subscribe
    public void onInputEvent(InputEvent event) {
        // Events that arrive while the activity is not active are dropped.
        if (!isActive) {
            return;
        }

        // Only type 0 events with non-empty data are passed to the page.
        if (event.getType() == 0) {
            String data = event.getData();
            if (!TextUtils.isEmpty(data)) {
                // The data is escaped because it is placed inside a single-quoted JavaScript
                // string.
                orderGoodsWebview.evaluateJavascript("javascript:PdaScanCodeApp.onBarcodeGeted('" + escapeJs(data) + "')", null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK with request code 58 carries the scanned text in the qrCode extra.
        if (requestCode == 58) {
            if (resultCode == Activity.RESULT_OK) {
                String code = data.getStringExtra("qrCode");
                if (!TextUtils.isEmpty(code)) {
                    orderGoodsWebview.evaluateJavascript("javascript:PdaScanCodeApp.onBarcodeGeted('" + escapeJs(code) + "')", null);
                }
            }
        }
    }

    // 转义后放入JS单引号字符串
    private static String escapeJs(String value) {
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled. For example, a'b becomes a\'b and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    // 日志中隐藏token
    private static String maskToken(String url, String token) {
        // An empty token is never replaced, because String.replace with an empty target would
        // insert *** between every character. The url holds the token URL-encoded.
        if (url == null || TextUtils.isEmpty(token)) {
            return url;
        }
        // For example, the token "x/y" appears in the URL as "x%2Fy", and that encoded form is
        // what gets replaced by ***.
        return url.replace(Uri.encode(token), "***");
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        // On success, only the token response is handled. On failure, any tag shows a message.
        String tag = respondData.getTag();
        if (respondData.isSuccess()) {
            if (tag.equals(this.tag + "oauth-token")) {
                String token = (String) respondData.getResult();
                String url;
                // Accounts with VipValidity.isVip1800Active get a URL from
                // ApiClient.buildOauthUrl, and all others get the buyer URL built here.
                if (VipValidity.isVip1800Active()) {
                    url = ApiClient.buildOauthUrl(token, "/ChainStoreSupplyH5/Order/OrderMode");
                } else {
                    // The account, cashier job number and token are each URL-encoded before they
                    // are put into the path or query.
                    url = "https://wxservice.vendor.example/app/buyer/" + Uri.encode(RamState.account.getAccount()) + "?cashier=" + Uri.encode(RamState.cashierData.getLoginCashier().getJobNumber()) + "&token=" + Uri.encode(token);
                    Logger.log("dev---->loadUrl := " + maskToken(url, token));
                }
                Logger.log("dev--->oauthUrl ===== " + maskToken(url, token));
                orderGoodsWebview.loadUrl(url);
            }
        } else {
            // Without a Volley error the server's messages are shown, and with one a generic
            // network warning is shown.
            if (respondData.getVolleyError() == null) {
                showShortMessage(respondData.getAllErrorMessage());
            } else {
                showShortMessage(R.string.net_error_warning);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through the page history only while the WebView is visible and has
            // history, and otherwise closes the screen as usual.
            if (orderGoodsWebview != null && orderGoodsWebview.canGoBack() && orderGoodsWebview.getVisibility() == View.VISIBLE) {
                orderGoodsWebview.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every event is still passed to super, so the page keeps receiving touches while
                // the window moves.
                startX = event.getX();
                startY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                endX = event.getX();
                endY = event.getY();
                deltaX = endX - startX;
                deltaY = Math.abs(endY - startY);
                // Only rightward drags that are more horizontal than vertical move the window. A
                // drag from x 100 to 250 with 40 pixels of vertical movement sets the window's X
                // to 150.
                if (endX - startX > 0 && deltaY < deltaX) {
                    decorView.setX(deltaX);
                }
                break;
            case MotionEvent.ACTION_UP:
                endX = event.getX();
                endY = event.getY();
                deltaX = endX - startX;
                deltaY = Math.abs(endY - startY);
                // screenWidth / 3 uses integer division: on a 1080 pixel screen the threshold is
                // 360, so releasing at deltaX 400 animates out and closes.
                if (endX - startX > 0 && deltaY < deltaX && deltaX > (screenWidth / 3)) {
                    animateOutAndFinish(deltaX);
                    // Returning here skips the reset below, so the window is not snapped back
                    // while it animates out.
                    return super.dispatchTouchEvent(event);
                }
                //未达到退出距离时复原x偏移量
                if (endX - startX > 0 && deltaY < deltaX) {
                    // A shorter rightward swipe animates back to 0, and any other release snaps
                    // back at once.
                    animateBack(deltaX);
                } else {
                    decorView.setX(0);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void animateBack(float distance) {
        //x偏移量复原
        ObjectAnimator anim = ObjectAnimator.ofFloat(decorView, "X", distance, 0f);
        // The window slides from its current offset back to 0 in 300 ms.
        anim.setDuration(300);
        anim.start();
    }

    private void animateOutAndFinish(float distance) {
        // The window slides from its current offset to the full screen width in 300 ms, and the
        // listeners are added right after start() on the same thread.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(distance, screenWidth);
        valueAnimator.setDuration(300);
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //每次刷新时更新x偏移量
                decorView.setX((float) animation.getAnimatedValue());
            }

        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //x偏移量到达屏幕宽度的位置时执行滑动退出
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the base class finishes destroying the activity.
        if (orderGoodsWebview != null) {
            orderGoodsWebview.destroy();
        }
        super.onDestroy();
    }

    class ScanJsInterface {
        @JavascriptInterface
        public void startScanCode() {
            // activityRef and request code 0 are passed to the navigator unchanged.
            ActivityNavigator.startScan(activityRef, 0);
        }
    }
}
