/*
 * Shows four pages of purchase receipts in one container and switches among them with four tab
 * buttons. Each page is a WholesalePurchaseReceiptFragment created with its own integer argument,
 * in tab order. A click passes the clicked button to selectTab, which leaves only that tab
 * activated, then calls showFragment. showFragment hides the page at currentIndex, adds or shows
 * the target, and records its index. onViewCreated wires the listeners and clicks totalBtn so page
 * 0 appears first.
 */
package cn.valririo.www.android_phone_pos.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import org.jetbrains.annotations.NotNull;

import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import java.util.HashMap;
import java.util.List;

/**
 * 采购单
 */
public final class WholesalePurchaseTabFragment extends BaseFragment implements View.OnClickListener {
    /**
     * === 伴生对象 ===
     */
    public static final Factory factory = new Factory(null);

    // 生成的 findViewById
    public View getCachedView(int viewId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(viewId);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                // With no root view, null is returned and nothing is cached; a null search result
                // that is cached still counts as a miss on the next call.
                return null;
            }
            view = rootView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return view;
    }

    /**
     * Prevents lookups from returning views of a destroyed hierarchy.
     */
    public void clearViewCache() {
        HashMap cache = viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    private HashMap viewCache;
    /**
     * Index to tab and argument: 0 totalBtn with -999, 1 beStockBtn with 0, 2 inStockBtn with 1, 3
     * invalidBtn with -1.
     */
    private List<? extends BaseFragment> fragments = java.util.Arrays.asList(new WholesalePurchaseReceiptFragment[]{WholesalePurchaseReceiptFragment.Companion.newInstance(-999), WholesalePurchaseReceiptFragment.Companion.newInstance(0), WholesalePurchaseReceiptFragment.Companion.newInstance(1), WholesalePurchaseReceiptFragment.Companion.newInstance(-1)});
    /**
     * Starts at 0, so the first showFragment call compares against page 0.
     */
    private int currentIndex;

    // 选中 tab页
    private void selectTab(Button tab) {
        // All four tabs are deactivated first and the given tab is activated last, so when it is
        // one of the four it ends up the only active one.
        Button button = (Button) getCachedView(R.id.totalBtn);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(button, "totalBtn");
        button.setActivated(false);
        button = (Button) getCachedView(R.id.beStockBtn);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(button, "beStockBtn");
        button.setActivated(false);
        button = (Button) getCachedView(R.id.inStockBtn);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(button, "inStockBtn");
        button.setActivated(false);
        button = (Button) getCachedView(R.id.invalidBtn);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(button, "invalidBtn");
        button.setActivated(false);
        tab.setActivated(true);
    }

    @RequiresApi(17)
    private final void showFragment(int index) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // getChildFragmentManager is used without a null check here.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        BaseFragment fragment = fragments.get(index);
        BaseFragment current = fragments.get(this.currentIndex);
        // When the target is already current, as on the first selection of page 0, nothing is
        // hidden.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(current, fragment)) {
            transaction.hide(current);
        }
        // Each page is added once under its class name and only shown afterwards;
        // commitAllowingStateLoss lets the commit run after state is saved, at the risk of the
        // change not surviving a restore.
        if (!fragment.isAdded()) {
            String tag = fragment.getClass().getName();
            transaction.add(R.id.contentFl, fragment, tag).commitAllowingStateLoss();
        } else {
            transaction.show(fragment).commitAllowingStateLoss();
        }
        this.currentIndex = index;
    }

    @Override
    @RequiresApi(17)
    public void onClick(@Nullable View view) {
        Integer clickedId = null;
        if (view != null) {
            clickedId = Integer.valueOf(view.getId());
        }
        // A null view leaves clickedId null, so none of the four branches runs.
        if (clickedId != null && clickedId == R.id.totalBtn) {
            Button totalBtn = (Button) getCachedView(R.id.totalBtn);
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(totalBtn, "totalBtn");
            selectTab(totalBtn);
            showFragment(0);
        } else if (clickedId != null && clickedId == R.id.beStockBtn) {
            Button beStockBtn = (Button) getCachedView(R.id.beStockBtn);
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(beStockBtn, "beStockBtn");
            selectTab(beStockBtn);
            showFragment(1);
        } else if (clickedId != null && clickedId == R.id.inStockBtn) {
            Button inStockBtn = (Button) getCachedView(R.id.inStockBtn);
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(inStockBtn, "inStockBtn");
            selectTab(inStockBtn);
            showFragment(2);
        } else if (clickedId != null && clickedId == R.id.invalidBtn) {
            Button invalidBtn = (Button) getCachedView(R.id.invalidBtn);
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(invalidBtn, "invalidBtn");
            selectTab(invalidBtn);
            showFragment(3);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // The inflated view is not stored in a field; getCachedView reaches it later through
        // getView.
        View view = inflater.inflate(R.layout.fragment_purchase_receipt, container, false);
        registerBus();
        return view;
    }

    // 重新显示时通知当前的子页面
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible is forwarded, with false, to the page at currentIndex.
        if (!hidden) {
            BaseFragment fragment = this.fragments.get(this.currentIndex);
            fragment.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(view, "view");
        // After base setup, all four tabs route to onClick, and the programmatic click on totalBtn
        // selects the first tab and shows page 0.
        super.onViewCreated(view, savedInstanceState);
        ((Button) getCachedView(R.id.totalBtn)).setOnClickListener(this);
        ((Button) getCachedView(R.id.beStockBtn)).setOnClickListener(this);
        ((Button) getCachedView(R.id.inStockBtn)).setOnClickListener(this);
        ((Button) getCachedView(R.id.invalidBtn)).setOnClickListener(this);
        ((Button) getCachedView(R.id.totalBtn)).performClick();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the base teardown makes a recreated view be searched afresh.
        clearViewCache();
    }

    public static final class Factory {
        /**
         * Returns a new instance on every call.
         */
        @NotNull
        public final WholesalePurchaseTabFragment create() {
            return new WholesalePurchaseTabFragment();
        }

        private Factory() {
        }

        /**
         * The marker is ignored; the static factory field is built through this constructor with
         * null.
         */
        public Factory(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
