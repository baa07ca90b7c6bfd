/*
 * Presents a popup for choosing which price applies: wholesale (0), retail (1) or customer (2).
 * The current choice arrives in the "priceType" extra and marks the matching option as activated.
 * Tapping an option stores its number, returns it under the same key with RESULT_OK and closes the
 * popup. The popup also shows the cart's item count from the global session, and shows the
 * customer option only when there is a customer with a nonzero uid.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.WholesaleState;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.PosGlobals;
import cn.valririo.www.vo.WholesaleCustomer;

import g.f0.d.j;

import java.util.HashMap;

public final class WholesalePriceSelectActivity extends PopBaseActivity {
    /**
     * Defaults to 0 when the intent carries no "priceType"; a value outside 0 to 2 leaves every
     * option unactivated.
     */
    private int selectedPriceType;

    private HashMap viewCache;

    /**
     * Static accessors let the anonymous click listeners read and write selectedPriceType.
     */
    public static final int access$getSelectedPriceType$p(WholesalePriceSelectActivity wholesalePriceSelectActivity) {
        return wholesalePriceSelectActivity.selectedPriceType;
    }

    public static final void access$setSelectedPriceType$p(WholesalePriceSelectActivity wholesalePriceSelectActivity, int i) {
        wholesalePriceSelectActivity.selectedPriceType = i;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When fromSavedState is set, onCreate stops here, so no layout, extra or listener is set
        // up.
        if (this.fromSavedState) {
            return;
        }
        setContentView(R.layout.activity_wholesale_price_select);
        this.selectedPriceType = getIntent().getIntExtra("priceType", 0);
        setupPriceOptions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than only at creation, so the status bar style is reapplied
        // whenever the popup returns to the foreground.
        applyStatusBarStyle();
    }

    private final void setupPriceOptions() {
        // An empty cart hides the badge with INVISIBLE (4), which keeps its space in the layout;
        // otherwise it becomes VISIBLE (0) and shows the item count, e.g. three items show "3".
        if (PosGlobals.session.sellingData.shoppingItems.size() > 0) {
            TextView shoppingCountTv = (TextView) findCachedView(R.id.shoppingCountTv);
            j.b(shoppingCountTv, "shoppingCountTv");
            shoppingCountTv.setVisibility(0);
            TextView shoppingCountTv2 = (TextView) findCachedView(R.id.shoppingCountTv);
            j.b(shoppingCountTv2, "shoppingCountTv");
            shoppingCountTv2.setText(String.valueOf(PosGlobals.session.sellingData.shoppingItems.size()));
        } else {
            TextView shoppingCountTv3 = (TextView) findCachedView(R.id.shoppingCountTv);
            j.b(shoppingCountTv3, "shoppingCountTv");
            shoppingCountTv3.setVisibility(4);
        }
        // No customer, or one whose uid is 0, hides the customer option with GONE (8), so it
        // cannot be tapped. The second getCustomer read is checked again: j.h is called and the
        // method throws if it now returns null.
        if (WholesaleState.Companion.getCustomer() == null) {
            LinearLayout customerLl = (LinearLayout) findCachedView(R.id.customerLl);
            j.b(customerLl, "customerLl");
            customerLl.setVisibility(8);
        } else {
            WholesaleCustomer customer = WholesaleState.Companion.getCustomer();
            if (customer == null) {
                j.h();
                throw null;
            } else if (customer.getUid() != 0) {
                LinearLayout customerLl2 = (LinearLayout) findCachedView(R.id.customerLl);
                j.b(customerLl2, "customerLl");
                customerLl2.setVisibility(0);
            } else {
                LinearLayout customerLl3 = (LinearLayout) findCachedView(R.id.customerLl);
                j.b(customerLl3, "customerLl");
                customerLl3.setVisibility(8);
            }
        }
        LinearLayout wholesaleLl = (LinearLayout) findCachedView(R.id.wholesaleLl);
        j.b(wholesaleLl, "wholesaleLl");
        // Exactly one option is activated when selectedPriceType is 0, 1 or 2; for example, 1
        // activates only retailLl.
        wholesaleLl.setActivated(this.selectedPriceType == 0);
        LinearLayout retailLl = (LinearLayout) findCachedView(R.id.retailLl);
        j.b(retailLl, "retailLl");
        retailLl.setActivated(this.selectedPriceType == 1);
        LinearLayout customerLl4 = (LinearLayout) findCachedView(R.id.customerLl);
        j.b(customerLl4, "customerLl");
        customerLl4.setActivated(this.selectedPriceType == 2);
        ((LinearLayout) findCachedView(R.id.wholesaleLl)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Each listener sets the field first and then reads it back for the extra, so the
                // returned value and the field agree; -1 is RESULT_OK.
                WholesalePriceSelectActivity.access$setSelectedPriceType$p(WholesalePriceSelectActivity.this, 0);
                Intent intent = new Intent();
                intent.putExtra("priceType", WholesalePriceSelectActivity.access$getSelectedPriceType$p(WholesalePriceSelectActivity.this));
                WholesalePriceSelectActivity.this.setResult(-1, intent);
                WholesalePriceSelectActivity.this.finish();
            }
        });
        ((LinearLayout) findCachedView(R.id.retailLl)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WholesalePriceSelectActivity.access$setSelectedPriceType$p(WholesalePriceSelectActivity.this, 1);
                Intent intent = new Intent();
                intent.putExtra("priceType", WholesalePriceSelectActivity.access$getSelectedPriceType$p(WholesalePriceSelectActivity.this));
                WholesalePriceSelectActivity.this.setResult(-1, intent);
                WholesalePriceSelectActivity.this.finish();
            }
        });
        ((LinearLayout) findCachedView(R.id.customerLl)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WholesalePriceSelectActivity.access$setSelectedPriceType$p(WholesalePriceSelectActivity.this, 2);
                Intent intent = new Intent();
                intent.putExtra("priceType", WholesalePriceSelectActivity.access$getSelectedPriceType$p(WholesalePriceSelectActivity.this));
                WholesalePriceSelectActivity.this.setResult(-1, intent);
                WholesalePriceSelectActivity.this.finish();
            }
        });
    }


    // Looks up a view by id, caching the result.
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        // The map is created on the first call. A null findViewById result is stored, but it reads
        // as a miss, so that id is searched again next time.
        if (view == null) {
            View findViewById = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }
}
