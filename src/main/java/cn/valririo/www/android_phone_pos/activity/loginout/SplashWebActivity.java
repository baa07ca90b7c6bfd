/*
 * Shows the splash link in a web view. Once the user leaves, it opens the main or login screen and
 * closes itself.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.app.RamState;

/**
 * 启动广告页：点开启动图的链接（extra "url"）。Leaving it ("skip" or back) goes on into the app
 * as the splash would have: the main screen when an account is logged in, otherwise the login.
 */
public class SplashWebActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_web);

        webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With a client set, links followed in the page load inside this view rather than in
        // another app.
        webView.setWebViewClient(new WebViewClient());

        findViewById(R.id.skip_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterApp();
            }
        });

        String url = getIntent().getStringExtra("url");
        // With no link there is nothing to show, so the app is entered at once; the return keeps
        // loadUrl from running.
        if (TextUtils.isEmpty(url)) {
            enterApp();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page's own history and leaves for the app only when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            enterApp();
        }
    }

    private void enterApp() {
        // Counts as logged in only when an account exists and reports itself correct. The finish
        // after either start keeps this page out of the back stack.
        if (RamState.account != null && RamState.account.isCorrect()) {
            ActivityNavigator.startMainActivity(this);
        } else {
            ActivityNavigator.startLoginActivity(this);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
