/*
 * Shows a web page in a WebView on its own screen. onCreate finds the views and applies the
 * settings. It then installs a client that keeps http and https navigation inside the view and a
 * chrome client that drives the progress bar and the title. Last, it loads the URL from the
 * intent. The back icon and the back key share one path that walks the page history before
 * closing, and onDestroy releases the WebView.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 通用网页：显示 "args_url" 的页面（注册、协议等），标题取 "args_title" 或网页标题。
 * Back goes back in the page history first, then closes the screen.
 */
public class CommWebActivity extends BaseActivity {

    public static final String ARGS_URL = "args_url";
    public static final String ARGS_TITLE = "args_title";

    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleTv;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_web);

        titleTv = findViewById(R.id.title_tv);
        progressBar = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.web_view);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Final so the chrome client can check whether the caller gave a title; a given title is
        // never replaced by the page's title.
        final String title = getIntent().getStringExtra(ARGS_TITLE);
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport with overview mode lays the page out at its declared viewport width and
        // zooms out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http(s) pages stay in this view; other schemes (tel:, weixin:) are not opened.
                return !(url.startsWith("http://") || url.startsWith("https://"));
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides once progress reaches 100 and shows again when a later load
                // reports less.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(pageTitle)) {
                    titleTv.setText(pageTitle);
                }
            }
        });

        String url = getIntent().getStringExtra(ARGS_URL);
        // A missing URL closes the screen at once; the return keeps loadUrl from running with
        // null.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Each back press steps one page back while history exists; only on the first page does it
        // close the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Destroys the WebView before the superclass teardown so its resources are freed
            // together with the screen.
            webView.destroy();
        }
        super.onDestroy();
    }
}
