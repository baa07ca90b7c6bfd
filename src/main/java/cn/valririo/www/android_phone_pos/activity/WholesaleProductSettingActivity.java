/*
 * Shows a product settings menu whose category, brand and specification rows each open their own
 * settings screen, while the left icon cancels this one. initViews hides the right icon, sets the
 * title and registers this activity as the click listener for all four views, and onClick
 * dispatches on the clicked id.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class WholesaleProductSettingActivity extends BaseActivity implements View.OnClickListener {

    private HashMap viewCache;

    /**
     * Hides the right icon (8 is View.GONE), sets the title and registers this activity as the
     * click listener for the back icon and the three setting rows.
     */
    private final void initViews() {
        ImageView imageView = (ImageView) findCachedViewById(R.id.rightIv);
        Intrinsics.checkExpressionValueIsNotNull(imageView, "rightIv");
        imageView.setVisibility(8);
        TextView textView = (TextView) findCachedViewById(R.id.titleTv);
        Intrinsics.checkExpressionValueIsNotNull(textView, "titleTv");
        textView.setText(getString(R.string.wholesale_product_setting));


        ((ImageView) findCachedViewById(R.id.leftIv)).setOnClickListener(this);

        ((LinearLayout) findCachedViewById(R.id.category_setting_ll)).setOnClickListener(this);

        ((LinearLayout) findCachedViewById(R.id.brand_setting_ll)).setOnClickListener(this);

        ((LinearLayout) findCachedViewById(R.id.specification_setting_ll)).setOnClickListener(this);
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
    public void onClick(View view) {
        // Sub-screens are started with startActivity, so no result comes back here. A null view or
        // an unknown id does nothing.
        Integer valueOf = view != null ? Integer.valueOf(view.getId()) : null;
        if (valueOf != null && valueOf.intValue() == R.id.leftIv) {
            finishWithCancel();
        } else if (valueOf != null && valueOf.intValue() == R.id.category_setting_ll) {
            startActivity(new Intent(this, WholesaleCategorySettingActivity.class));
        } else if (valueOf != null && valueOf.intValue() == R.id.brand_setting_ll) {
            startActivity(new Intent(this, WholesaleBrandSettingActivity.class));
        } else if (valueOf != null && valueOf.intValue() == R.id.specification_setting_ll) {
            startActivity(new Intent(this, SpecificationSettingActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.wholesale_activity_product_setting);
        initViews();
    }
}
