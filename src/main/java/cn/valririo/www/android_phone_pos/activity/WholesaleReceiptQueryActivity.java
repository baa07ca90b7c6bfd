/*
 * Hosts a ReceiptQueryFragment in contentFl, built from the launching intent. A non-zero queryType
 * uses createForOrder with only the order number. Otherwise the date range, order number,
 * customer, cashier and "from" extras go to createForQuery, which then receives queryType 0.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.util.ViewUtil;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.fragment.ReceiptQueryFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.WholesaleCustomer;

import java.util.HashMap;

public final class WholesaleReceiptQueryActivity extends BaseActivity {
    private HashMap viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns after super.onCreate but before setContentView, so a restored activity neither
        // inflates the layout nor adds another fragment here.
        if (this.fromSavedState) {
            return;
        }
        this.setContentView(R.layout.layout_wholesale_receipt_query);
        ImageView rightIv = (ImageView) findCachedView(R.id.rightIv);
        rightIv.setVisibility(View.INVISIBLE);
        TextView titleTv = (TextView) findCachedView(R.id.titleTv);
        titleTv.setText(ViewUtil.getString2(R.string.wholesale_title_receipt_query));
        int queryType = this.getIntent().getIntExtra("queryType", 0);
        // For example, queryType 3 gives createForOrder(0, orderNo, 3); a missing extra yields 0
        // and takes the query branch.
        if (queryType != 0) {
            String orderNo = this.getIntent().getStringExtra("orderNo");
            ReceiptQueryFragment queryFragment = ReceiptQueryFragment.factory.createForOrder(0, orderNo, queryType);
            // commitAllowingStateLoss commits even if the activity state has already been saved,
            // where commit would throw.
            this.getFragmentManager().beginTransaction().add(R.id.contentFl, queryFragment, queryFragment.getClass().getName()).commitAllowingStateLoss();
        } else {
            String beginDate = this.getIntent().getStringExtra("beginDate");
            String endDate = this.getIntent().getStringExtra("endDate");
            String orderNo = this.getIntent().getStringExtra("orderNo");
            WholesaleCustomer customer = (WholesaleCustomer) this.getIntent().getParcelableExtra("customer");
            SdkCashier cashier = (SdkCashier) this.getIntent().getSerializableExtra("cashier");
            int from = this.getIntent().getIntExtra("from", 0);
            ReceiptQueryFragment queryFragment = ReceiptQueryFragment.factory.createForQuery(from, beginDate, endDate, orderNo, cashier, customer, queryType);
            this.getFragmentManager().beginTransaction().add(R.id.contentFl, queryFragment, queryFragment.getClass().getName()).commitAllowingStateLoss();
        }
    }

    /**
     * Same lazy id-to-view cache as the other screens; a missing view stays uncached and is
     * searched again on each call.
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
}
