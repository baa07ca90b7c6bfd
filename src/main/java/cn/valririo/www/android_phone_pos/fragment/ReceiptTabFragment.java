/*
 * Hosts five receipt lists as child fragments behind five buttons, and switches between them by
 * hiding the visible child and then showing or adding the chosen one. onViewCreated wires each
 * button to onClick and then simulates a click on the draft button, so the first tab is selected
 * as soon as the view exists. onClick activates one button through selectButton and passes a tab
 * index to showTab, which records the visible child in currentIndex. Views are found through
 * getCachedView, a lazy id-to-view map that is emptied when the view is destroyed.
 */
package cn.valririo.www.android_phone_pos.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.RequiresApi;


import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.otto.BusProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class ReceiptTabFragment extends BaseFragment implements View.OnClickListener {
    public static final Factory factory = new Factory();
    /**
     * Index into tabFragments of the child shown last; it starts at 0, which is also the index the
     * first simulated click asks for, so on that first showTab call the hide step is skipped.
     */
    private int currentIndex;
    private HashMap viewCache;
    /**
     * List positions differ from the codes passed to create: positions 0 to 4 hold codes 0, 1, 3,
     * 4 and 2, so showTab(2) from the debt button shows the fragment created with 3, and
     * showTab(4) shows the one created with 2.
     */
    private List<? extends BaseFragment> tabFragments = Arrays.asList(new WholesaleReceiptFragment[]{
            WholesaleReceiptFragment.factory.create(0),
            WholesaleReceiptFragment.factory.create(1), WholesaleReceiptFragment.factory.create(3),
            WholesaleReceiptFragment.factory.create(4),
            WholesaleReceiptFragment.factory.create(2)});

    /**
     * Clears the activated state on all five buttons before activating the given one, so only the
     * given button stays activated.
     */
    private final void selectButton(Button button) {
        Button draftButton = (Button) getCachedView(R.id.draftBtn);
        draftButton.setActivated(false);
        Button saleButton = (Button) getCachedView(R.id.saleBtn);
        saleButton.setActivated(false);
        Button debtButton = (Button) getCachedView(R.id.debtBtn);
        debtButton.setActivated(false);
        Button refundButton = (Button) getCachedView(R.id.refundBtn);
        refundButton.setActivated(false);
        Button invalidButton = (Button) getCachedView(R.id.invalidBtn);
        invalidButton.setActivated(false);
        button.setActivated(true);
    }

    @RequiresApi(17)
    private final void showTab(int index) {
        // Hide and add or show go into one transaction, so the swap lands in a single commit;
        // commitAllowingStateLoss lets it run even after the state has been saved, in which case
        // the change is not kept in that saved state.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment fragment = tabFragments.get(index);
        BaseFragment currentFragment = tabFragments.get(currentIndex);
        // Choosing the tab that is already shown skips the hide, so the transaction does not hide
        // and show the same fragment.
        if (currentFragment != fragment) {
            transaction.hide(currentFragment);
        }
        // A child is added to contentFl on its first selection and only shown afterwards, so each
        // keeps its state once created; all five share the same class-name tag.
        if (!fragment.isAdded()) {
            transaction.add(R.id.contentFl, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
        } else {
            transaction.show(fragment).commitAllowingStateLoss();
        }
        currentIndex = index;
    }

    @Override
    @RequiresApi(17)
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        // Buttons map to tab indices 0 to 4 in the order draft, sale, debt, refund, invalid; ids
        // not listed here are ignored.
        if (id == R.id.draftBtn) {
            Button button = (Button) getCachedView(R.id.draftBtn);
            selectButton(button);
            showTab(0);
        } else if (id == R.id.saleBtn) {
            Button button = (Button) getCachedView(R.id.saleBtn);
            selectButton(button);
            showTab(1);
        } else if (id == R.id.debtBtn) {
            Button button = (Button) getCachedView(R.id.debtBtn);
            selectButton(button);
            showTab(2);
        } else if (id == R.id.refundBtn) {
            Button button = (Button) getCachedView(R.id.refundBtn);
            selectButton(button);
            showTab(3);
        } else if (id == R.id.invalidBtn) {
            Button button = (Button) getCachedView(R.id.invalidBtn);
            selectButton(button);
            showTab(4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sale_receipt, container, false);
        // Registers this fragment with the shared event bus each time its view is created.
        BusProvider.getInstance().register(this);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible is forwarded, and only to the child at currentIndex, so the
        // visible tab is told directly that it is on screen again.
        if (!hidden) {
            tabFragments.get(currentIndex).onHiddenChanged(hidden);
        }
    }

    /**
     * Listeners are set before performClick, because the simulated click on the draft button goes
     * through onClick to select it and show tab 0.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Button) getCachedView(R.id.draftBtn)).setOnClickListener(this);
        ((Button) getCachedView(R.id.saleBtn)).setOnClickListener(this);
        ((Button) getCachedView(R.id.debtBtn)).setOnClickListener(this);
        ((Button) getCachedView(R.id.refundBtn)).setOnClickListener(this);
        ((Button) getCachedView(R.id.invalidBtn)).setOnClickListener(this);
        ((Button) getCachedView(R.id.draftBtn)).performClick();
    }

    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Searches the root view only on a miss and stores the result; while the fragment has no view
     * it returns null without caching, and a null from findViewById is stored but reads as a miss,
     * so it is searched again next time.
     */
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache here drops views from the destroyed hierarchy, so a recreated view is
        // searched afresh.
        clearViewCache();
    }

    /**
     * The private constructor leaves the static factory field as the only Factory instance.
     */
    public static final class Factory {
        private Factory() {}

        public final ReceiptTabFragment create() {
            return new ReceiptTabFragment();
        }
    }
}
