/*
 * Shows a wholesale report menu in which each of four rows opens its own analysis activity, and
 * the left title icon closes the screen. The activity is the one click listener for all five
 * views, and onClick dispatches on the clicked view's id. The right title icon is hidden, and
 * views are found through a lazy id cache.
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

import java.util.HashMap;

public final class WholesaleReportActivity extends BaseActivity implements View.OnClickListener {
    private  HashMap viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (this.fromSavedState) {
            return;
        }
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_wholesale_report);
        // GONE removes the right icon from layout entirely, unlike INVISIBLE, which would keep its
        // space.
        ImageView rightIv1 = (ImageView) _$_findCachedViewById(R.id.rightIv);
        rightIv1.setVisibility(View.GONE);
        TextView titleTv1 = (TextView) _$_findCachedViewById(R.id.titleTv);
        titleTv1.setText(this.getString(R.string.wholesale_report));
        ((ImageView) _$_findCachedViewById(R.id.leftIv)).setOnClickListener((View.OnClickListener) this);
        ((LinearLayout) _$_findCachedViewById(R.id.sell_summary_analyse_ll)).setOnClickListener((View.OnClickListener) this);
        ((LinearLayout) _$_findCachedViewById(R.id.product_sell_analyse_ll)).setOnClickListener((View.OnClickListener) this);
        ((LinearLayout) _$_findCachedViewById(R.id.customer_sell_analyse_ll)).setOnClickListener((View.OnClickListener) this);
        ((LinearLayout) _$_findCachedViewById(R.id.employee_analyse_ll)).setOnClickListener((View.OnClickListener) this);
    }

    @Override
    public void onClick(View view) {
        // A null view gives a null id, so no branch runs; an id that matches none of the five
        // listed views is ignored the same way.
        Integer viewId = view != null ? view.getId() : null;
        if (viewId != null && viewId == R.id.leftIv) {
            this.finish();
        } else if (viewId != null && viewId == R.id.sell_summary_analyse_ll) {
            this.startActivity(new Intent(this, SellSummaryAnalyseActivity.class));
        } else if (viewId != null && viewId == R.id.product_sell_analyse_ll) {
            this.startActivity(new Intent(this, ProductSaleAnalyseActivity.class));
        } else if (viewId != null && viewId == R.id.customer_sell_analyse_ll) {
            this.startActivity(new Intent(this, CustomerSaleAnalyseActivity.class));
        } else if (viewId != null && viewId == R.id.employee_analyse_ll) {
            this.startActivity(new Intent(this, EmployeeAnalyseActivity.class));
        }

    }

    /**
     * Looks up the id in the lazy map and calls findViewById only on a miss; a null result is
     * stored but still reads as a miss.
     */
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        HashMap hashMap = this.viewCache;
        Object result = hashMap.get(id);
        if (result == null) {
            result = this.findViewById(id);
            hashMap.put(id, result);
        }
        return (View) result;
    }

}
