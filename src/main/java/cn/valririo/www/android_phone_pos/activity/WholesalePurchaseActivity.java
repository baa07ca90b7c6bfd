/*
 * Hosts a WholesaleSellingFragment created with newInstance(3) in content_ll and passes the
 * hardware back key to it. On a fresh start, or when the saved state holds no fragment in that
 * container, a new fragment is added; otherwise the restored one is kept.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.fragment.WholesaleSellingFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import kotlin.jvm.internal.Intrinsics;

public final class WholesalePurchaseActivity extends BaseActivity {

    private WholesaleSellingFragment sellingProductFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_wholesale_purchase);
        registerBus();

        // After recreation the fragment manager has already put the fragment back. Fetching it by
        // container id and returning early avoids adding a second copy on top of it.
        if (bundle != null) {
            this.sellingProductFragment = (WholesaleSellingFragment) getFragmentManager().findFragmentById(R.id.content_ll);
            if (this.sellingProductFragment != null) {
                return;
            }
        }
        this.sellingProductFragment = WholesaleSellingFragment.Companion.newInstance(3);

        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();

        WholesaleSellingFragment wholesaleSellingFragment = this.sellingProductFragment;
        if (wholesaleSellingFragment != null) {
            // Added untagged into content_ll when none was restored, with state loss allowed.
            beginTransaction.add(R.id.content_ll, wholesaleSellingFragment).commitAllowingStateLoss();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("sellingProductFragment");
            throw null;
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key code 4 is KEYCODE_BACK, and other keys get the default handling. Back is always
        // consumed and handed to the fragment's handleBack, so this activity never finishes on
        // back by itself. The method throws if the fragment field is null.
        if (i != 4) {
            return super.onKeyDown(i, keyEvent);
        }
        WholesaleSellingFragment wholesaleSellingFragment = this.sellingProductFragment;
        if (wholesaleSellingFragment != null) {
            wholesaleSellingFragment.handleBack();
            return true;
        }
        Intrinsics.throwUninitializedPropertyAccessException("sellingProductFragment");
        throw null;
    }
}
