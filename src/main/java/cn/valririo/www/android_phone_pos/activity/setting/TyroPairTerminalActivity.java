/*
 * Shows a payment-terminal web page in a WebView, choosing the page from the int extra
 * "args_type", which defaults to 1. Type 1 loads the pairing configuration page, type 2 the
 * logging page and type 3 an end-of-day reporting page. For types 1 and 2 the host is the
 * simulator or the live one, chosen by SettingsStore.isIclientSimulator. A progress bar follows
 * the page load, and findCachedViewById keeps found views in a map so repeat lookups skip
 * findViewById.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.cart.SettingsStore;

import cn.valririo.www.android_phone_pos.newWholesale.R;

import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

public final class TyroPairTerminalActivity extends BaseSettingActivity {
    /**
     * A raw map from boxed view id to View. It is created lazily on the first lookup.
     */
    private HashMap viewCache;
    private final String iclientUrl = "https://iclient.tyro.com";
    private final String simulatorUrl = "https://iclientsimulator.test.tyro.com";
    /**
     * Remains 1 when there is no intent or it lacks the extra.
     */
    private int terminalType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tyro_pair_terminal);
        WebView webView = (WebView) findCachedViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        // Enable Javascript
        settings.setJavaScriptEnabled(true);
        WebView webView1 = (WebView) findCachedViewById(R.id.webview);
        // Any progress below 100 sets the bar to that value and makes it visible; for example, 40
        // shows a bar at 40. At 100 the bar is filled and then hidden, and a later load can make
        // it visible again.
        webView1.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    ProgressBar progressBar = (ProgressBar) TyroPairTerminalActivity.this.findCachedViewById(R.id.pb_main);
                    progressBar.setProgress(100);
                    ProgressBar progressBar1 = (ProgressBar) TyroPairTerminalActivity.this.findCachedViewById(R.id.pb_main);
                    progressBar1.setVisibility(View.GONE);
                } else {
                    ProgressBar progressBar = (ProgressBar) TyroPairTerminalActivity.this.findCachedViewById(R.id.pb_main);
                    progressBar.setProgress(newProgress);
                    ProgressBar progressBar1 = (ProgressBar) TyroPairTerminalActivity.this.findCachedViewById(R.id.pb_main);
                    progressBar1.setVisibility(View.VISIBLE);
                }
            }
        });
        Intent it = getIntent();
        if (it != null) {
            terminalType = it.getIntExtra("args_type", 1);
        }
        // A type other than 1, 2 or 3 loads no page and leaves the title unchanged.
        if (terminalType == 1) {
            AutofitTextView autofitTextView = (AutofitTextView) findCachedViewById(R.id.title_tv);
            autofitTextView.setText("Pairing a Tyro terminal with iClient");
            // The page path is appended to the selected host with %1$s, so only the host differs
            // between simulator and live.
            if (SettingsStore.isIclientSimulator()) {
                ((WebView) findCachedViewById(R.id.webview)).loadUrl(String.format("%1$s/configuration.html", simulatorUrl));
            } else {
                ((WebView) findCachedViewById(R.id.webview)).loadUrl(String.format("%1$s/configuration.html", iclientUrl));
            }
        } else if (terminalType == 2) {
            AutofitTextView autofitTextView = (AutofitTextView) findCachedViewById(R.id.title_tv);
            autofitTextView.setText("Access to Tyro logging page");
            if (SettingsStore.isIclientSimulator()) {
                ((WebView) findCachedViewById(R.id.webview)).loadUrl(String.format("%1$s/logs.html#", simulatorUrl));
            } else {
                ((WebView) findCachedViewById(R.id.webview)).loadUrl(String.format("%1$s/logs.html#", iclientUrl));
            }
        } else if (terminalType == 3) {
            AutofitTextView autofitTextView = (AutofitTextView) findCachedViewById(R.id.title_tv);
            autofitTextView.setText("End of Day Tyro Reporting");
            ((WebView) findCachedViewById(R.id.webview)).loadUrl("https://stores28.shop.example/iclient.html");
        }
    }

    /**
     * The first call for an id runs findViewById and stores the result, and later calls return the
     * stored view. A null result is stored too, but get then returns null, so the lookup is simply
     * repeated on the next call.
     */
    public View findCachedViewById(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }
}
