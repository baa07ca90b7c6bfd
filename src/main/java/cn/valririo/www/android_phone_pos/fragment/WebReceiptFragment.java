/*
 * Wraps a single receipt list, created with code 5, as a child fragment and refreshes it each time
 * this fragment becomes visible. onViewCreated first looks for a child already registered under
 * the class-name tag and reuses it if found; only otherwise does it add the instance built when
 * the field was initialized.
 */
package cn.valririo.www.android_phone_pos.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.RequiresApi;

import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import java.util.HashMap;

public final class WebReceiptFragment extends BaseFragment {
    public static final Factory factory = new Factory();
    private HashMap viewCache;
    /**
     * onViewCreated replaces this instance with an existing tagged child when there is one, so
     * refresh reaches the fragment that is actually in contentFl.
     */
    private WholesaleReceiptFragment receiptFragment = WholesaleReceiptFragment.factory.create(5);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_receipt, container, false);
        onViewInflated();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible triggers a refresh; being hidden does nothing.
        if (!hidden) {
            receiptFragment.refresh();
        }
    }

    @Override
    @RequiresApi(17)
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reusing the tagged child avoids adding a second receipt list to contentFl when the child
        // fragment manager already holds one.
        Fragment existing = getChildFragmentManager().findFragmentByTag(WholesaleReceiptFragment.class.getName());
        if (existing instanceof WholesaleReceiptFragment) {
            receiptFragment = (WholesaleReceiptFragment) existing;
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        WholesaleReceiptFragment fragment = this.receiptFragment;
        // commitAllowingStateLoss lets the add run even after the state has been saved; in that
        // case the add is not kept in that saved state.
        transaction.add(R.id.contentFl, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
    }

    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public static final class Factory {
        private Factory() {}

        public final WebReceiptFragment create() {
            return new WebReceiptFragment();
        }
    }
}
