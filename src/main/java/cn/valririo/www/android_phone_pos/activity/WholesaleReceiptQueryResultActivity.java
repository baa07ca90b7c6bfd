/*
 * Shows a WholesaleReceiptFragment in contentFl, filtered by the date range, order number, cashier
 * and customer in the launching intent. The fields start as a range from 30 days ago to today,
 * with the end date set in the constructor. onCreate then overwrites every field from the extras
 * and passes them to the fragment with layout mode 1. A restored activity skips all of this after
 * super.onCreate.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.util.DateRangeHelper;
import app.common.util.ViewUtil;
import app.util.DateUtil;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.fragment.WholesaleReceiptFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.WholesaleCustomer;

import java.util.HashMap;

public final class WholesaleReceiptQueryResultActivity extends BaseActivity {
    private HashMap viewCache;

    /**
     * Initialized before the constructor body runs; endDate is filled by the constructor.
     */
    private String beginDate = DateRangeHelper.instance.getDateDaysAgo(30);
    private String endDate;
    private String orderNo;
    private SdkCashier cashier;
    private WholesaleCustomer customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.fromSavedState) {
            return;
        }
        this.setContentView(R.layout.layout_wholesale_receipt_query);
        ImageView rightIv = (ImageView) findCachedView(R.id.rightIv);
        rightIv.setVisibility(View.INVISIBLE);
        TextView titleTv = (TextView) findCachedView(R.id.titleTv);
        titleTv.setText(ViewUtil.getString2(R.string.wholesale_title_receipt_query));

        // getStringExtra returns null when the extra is absent, so these assignments replace the
        // default dates whether or not the caller sent them.
        String beginDate = this.getIntent().getStringExtra("beginDate");
        this.beginDate = beginDate;
        String endDate = this.getIntent().getStringExtra("endDate");
        this.endDate = endDate;
        orderNo = this.getIntent().getStringExtra("orderNo");
        cashier = (SdkCashier) this.getIntent().getSerializableExtra("cashier");
        customer = (WholesaleCustomer) this.getIntent().getParcelableExtra("customer");
        // Query criteria and layout mode are set on the fragment before the transaction adds it,
        // so they are in place when it attaches.
        WholesaleReceiptFragment queryFragment = WholesaleReceiptFragment.Companion.newInstance(1);
        queryFragment.setQuery(this.beginDate, this.endDate, this.orderNo, this.cashier, this.customer);
        queryFragment.setLayoutMode(1);
        this.getFragmentManager().beginTransaction().add(R.id.contentFl, queryFragment, queryFragment.getClass().getName()).commitAllowingStateLoss();
    }

    /**
     * Lazy id-to-view cache; a view not found is not remembered and is searched again next time.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        HashMap hashMap = this.viewCache;
        Object result = hashMap.get(id);
        if (result == null) {
            result = findViewById(id);
            hashMap.put(id, result);
        }
        return (View) result;
    }

    /**
     * Sets the default end date to today's date string at construction, ahead of onCreate.
     */
    public WholesaleReceiptQueryResultActivity() {
        String dateStr = DateUtil.getCurrentDateStr();
        endDate = dateStr;
    }
}
