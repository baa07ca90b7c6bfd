/*
 * Shows the name of the print template passed in, and opens WholesalePrintTemplateEditActivity
 * with the same paper setting and template when its row is tapped. onCreate reads both objects
 * from the intent's "paperSetting" and "templateSetting" extras before initViews, which needs
 * templateSetting. When the edit screen returns RESULT_OK under request code 2016, its result
 * intent goes straight back to this screen's caller and this screen finishes.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.WholesalePrintPaperSetting;
import cn.valririo.www.vo.WholesalePrintTemplate;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class WholesalePrintTemplateSelectActivity extends BaseActivity {

    private HashMap viewCache;
    private WholesalePrintPaperSetting paperSetting;
    private WholesalePrintTemplate templateSetting;

    /**
     * Hides the right icon (8 is View.GONE), shows the template's name and wires the row click. It
     * throws an uninitialized-property exception if templateSetting has not been assigned first.
     */
    private final void initViews() {
        ((TextView) findCachedViewById(R.id.titleTv)).setText(R.string.wholeSale_select_template);

        ImageView imageView = (ImageView) findCachedViewById(R.id.rightIv);
        Intrinsics.checkExpressionValueIsNotNull(imageView, "rightIv");
        imageView.setVisibility(8);

        TextView textView = (TextView) findCachedViewById(R.id.template_name_tv);
        Intrinsics.checkExpressionValueIsNotNull(textView, "template_name_tv");
        WholesalePrintTemplate wholesalePrintTemplate = this.templateSetting;
        if (wholesalePrintTemplate != null) {
            textView.setText(wholesalePrintTemplate.getName());
            ((LinearLayout) findCachedViewById(R.id.default_template_ll)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            Intent intent = new Intent(WholesalePrintTemplateSelectActivity.this,
                                    WholesalePrintTemplateEditActivity.class);
                            intent.putExtra("paperSetting", paperSetting);
                            intent.putExtra("templateSetting", templateSetting);
                            // Both extras are forwarded unchanged. 2016 is the request code that
                            // onActivityResult matches.
                            startActivityForResult(intent, 2016);
                        }
                    });
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("templateSetting");
        throw null;
    }

    /**
     * Looks up a view per id and caches it; findViewById runs only when the map holds no non-null
     * view for that id.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        // Any other request code or a result other than RESULT_OK is ignored, and this screen
        // stays open so the user can choose again.
        if (i == 2016 && i2 == -1) {
            setResult(-1, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.wholesale_activity_print_template_select);

        // Both extras must be present. A missing one makes its null check throw before initViews
        // runs.
        Parcelable parcelableExtra = getIntent().getParcelableExtra("paperSetting");
        Intrinsics.checkExpressionValueIsNotNull(parcelableExtra, "intent.getParcelableExtra(ARGS_PAPER_SETTING)");
        this.paperSetting = (WholesalePrintPaperSetting) parcelableExtra;

        Parcelable parcelableExtra2 = getIntent().getParcelableExtra("templateSetting");
        Intrinsics.checkExpressionValueIsNotNull(parcelableExtra2, "intent.getParcelableExtra(ARGS_TEMPLATE_SETTING)");
        this.templateSetting = (WholesalePrintTemplate) parcelableExtra2;
        initViews();
    }
}
