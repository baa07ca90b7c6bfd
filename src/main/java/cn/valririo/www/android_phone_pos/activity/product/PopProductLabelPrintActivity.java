/*
 * Popup that asks for a label print quantity for one product and returns the product with that
 * quantity set. onCreate reads the product, print type and source from the intent, fills the count
 * through bindProduct and the name through updateNameText, then adds a number keyboard whose
 * action key checks the count and finishes with RESULT_OK. From source 1001 it also shows a label
 * content summary built from AppSettings.printerCapabilities and AppSettings.currencySymbol, and
 * request code 85 rebuilds that summary.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.log.Logger;
import app.util.NumberUtils;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;

import me.grantland.widget.AutofitTextView;

public class PopProductLabelPrintActivity extends PopBaseActivity {
    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.cnt_tv)
    TextView cntTv;
    @Bind(R.id.cnt_ll)
    LinearLayout cntLl;
    @Bind(R.id.content_tv)
    TextView contentTv;
    @Bind(R.id.content_ll)
    LinearLayout contentLl;
    @Bind(R.id.dv)
    View dv;

    private NumberKeyboardFragment keyboardFragment;
    private Product product;
    private SdkProduct sdkProduct;
    /**
     * Quantity the product carried when bound; null means none was set, and bindProduct then picks
     * a default count.
     */
    private BigDecimal lastQty;
    /**
     * 1 adds a stock suffix to the name; any other value shows the bare name.
     */
    private int printType = 1;
    /**
     * 1001 reveals the divider and the label content row; the intent default is 1002.
     */
    private int fromSource = 1002;
    private boolean showStock = false;

    public PopProductLabelPrintActivity() {
        // the stock is only shown when this authority is granted
        showStock = RamState.hasCashierAuth(1369619075620456481L);
    }

    @Override
    protected boolean onFirstFocus() {
        // The click goes through onClick, which marks the count row selected, so it starts out
        // highlighted.
        cntLl.performClick();
        return super.onFirstFocus();
    }

    /**
     * Joins the label_content entries whose index is true in printerCapabilities, e.g. flags
     * {true,false,true} over entries A,B,C give "A,C". The string array must have at least as many
     * entries as printerCapabilities.
     */
    private void updateContentText() {
        StringBuilder stringBuilder = new StringBuilder(16);
        String[] allContents = getResources().getStringArray(R.array.label_content);
        for (int i = 0; i < AppSettings.printerCapabilities.length; i++) {
            if (AppSettings.printerCapabilities[i]) {
                stringBuilder.append(allContents[i]);
                stringBuilder.append(',');
            }
        }
        // Drops the comma after the last entry; it is skipped when nothing was chosen.
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }

        // A non-empty currency symbol adds the tail title, with a comma before it only if other
        // entries came first.
        if (StringUtil.isNotEmpty(AppSettings.currencySymbol)) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(',');
            }
            stringBuilder.append(getString(R.string.tail_title));
        }
        contentTv.setText(stringBuilder.toString());
    }

    private void updateNameText() {
        String name = sdkProduct.getName();

        if (printType == 1) {
            String strStock = null;
            if (showStock) {
                strStock = NumberUtils.formatDefault(sdkProduct.getStock());
                name = name + getString(R.string.stock_count, strStock);
            } else {
                name = name + getString(R.string.stock_count, "*");
            }

            // strStock is set only when stock may be shown, so only then is the number highlighted
            // in red; otherwise the suffix holds a star.
            if (strStock != null) {
                // Searching from where the formatted stock suffix starts keeps digits that happen
                // to appear in the product name from being highlighted instead.
                int stockPos = name.indexOf(strStock, name.indexOf(getString(R.string.stock_count, strStock)));
                int stockLen = strStock.length();

                SpannableString sp = new SpannableString(name);
                sp.setSpan(new ForegroundColorSpan(ViewUtil.getColor2(R.color.themeRed)), stockPos, stockPos + stockLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                nameTv.setText(sp);
            } else {
                nameTv.setText(name);
            }
        } else {
            nameTv.setText(name);
        }
    }

    /**
     * Sets cntTv to the starting count: the previous quantity if there is one, else the stock when
     * stock is shown and above zero, else 1. E.g. no quantity and stock 5 gives "5"; stock 0 gives
     * "1".
     */
    public void bindProduct(Product p) {
        product = p;
        sdkProduct = p.getSdkProduct();
        lastQty = product.getQty();

        Logger.printChunked("PopProductCheck lastInputQty = " + lastQty);
        Logger.printChunked("PopProductCheck checkZero = " + RamState.sessionData.stockCheckEnabled);

        String input = "1";
        if (lastQty == null) {
            if (showStock) {
                BigDecimal lastStock = sdkProduct.getStock();
                // getStock must not be null here, since compareTo is called on it directly.
                if (lastStock.compareTo(BigDecimal.ZERO) > 0) {
                    input = NumberUtils.formatDefault(lastStock);
                }
            }
        } else {
            input = NumberUtils.formatDefault(lastQty);
        }

        cntTv.setText(input);
        Logger.printChunked("input = " + input);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 85 refreshes the content summary whatever the result code, so a cancelled
        // setting screen still redraws from the current settings.
        switch (requestCode) {
            case 85: {
                updateContentText();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_product_label_print);
        ButterKnife.bind(this);

        product = (Product) getIntent().getSerializableExtra("product");
        printType = getIntent().getIntExtra("intentType", 1);
        fromSource = getIntent().getIntExtra("args_from", 1002);

        if (product == null) {
            showToastRes(R.string.product_not_exist);
            finish();
            return;
        }

        sdkProduct = product.getSdkProduct();
        bindProduct(product);
        updateNameText();

        if (fromSource == 1001) {
            dv.setVisibility(View.VISIBLE);
            contentLl.setVisibility(View.VISIBLE);
            updateContentText();
        }

        // The keyboard edits cntTv directly; its action key is the only path that returns
        // RESULT_OK.
        keyboardFragment = NumberKeyboardFragment.newInstance();
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();
        keyboardFragment.setInputType(1);
        keyboardFragment.selectInputView(cntTv);

        keyboardFragment.setListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String tag) {
                Intent result = new Intent();

                // 检查数量
                BigDecimal qty = NumberUtils.parseDecimal(cntTv.getText().toString());
                // Zero or a negative count keeps the popup open with an error toast; the product's
                // quantity changes only when the count is positive.
                if (qty.compareTo(BigDecimal.ZERO) > 0) {
                    product.setQty(qty);
                    Logger.printChunked("PopCheckInputFragment qty = " + qty);

                    result.putExtra("product", product);
                    setResult(Activity.RESULT_OK, result);
                    finish();
                } else {
                    showToastRes(R.string.input_qty_error);
                }
            }
        });
    }

    @OnClick({R.id.close_ib, R.id.cnt_ll, R.id.content_ll})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_ib:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;

            case R.id.cnt_ll: {
                cntLl.setSelected(true);
                break;
            }

            // Opens the label setting screen, which edits the printerCapabilities and
            // currencySymbol that the content summary is built from.
            case R.id.content_ll: {
                ActivityNavigator.openProductLabelSetting(this);
                break;
            }
        }
    }
}
