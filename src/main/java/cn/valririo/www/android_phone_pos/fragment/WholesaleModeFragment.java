/*
 * Hosts three child pages in one container and switches among them with three buttons. A click
 * marks its button activated at a larger text size, resets the other two, and calls showFragment
 * with page index 0, 1 or 2. showFragment hides the page at currentIndex, adds the target on first
 * use (tagged with its class name) or shows it otherwise, then records the new index.
 * onViewCreated wires the listeners and clicks saleBtn so page 0 appears first; button lookups go
 * through a lazily filled view cache that onDestroyView empties.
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
 * 销售、网页、采购三个单据页面的切换
 */

public final class WholesaleModeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * === 伴生对象 ===
     */
    public static final Factory factory = new Factory(null);
    /**
     * Looks the id up in the cache and, on a miss, searches the fragment's root view and stores
     * the result. It returns null without caching when there is no root view yet, such as before
     * onCreateView. A null search result is stored, but it still reads as a miss and is searched
     * again on the next call.
     */
    public View getCachedView(int viewId) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(viewId));
        if(view == null) {
            View root = this.getView();
            if(root == null) {
                return null;
            }

            view = root.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }

        return view;
    }

    /**
     * Emptying the cache keeps later lookups from returning views of a destroyed hierarchy once a
     * new view is created.
     */
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if(cache != null) {
            cache.clear();
        }
    }

    private HashMap viewCache;
    /**
     * Starts at 0, so the first showFragment call compares the target against page 0.
     */
    private int currentIndex;

    /**
     * Built once per instance; the index order matches the buttons: 0 saleBtn, 1 webBtn, 2
     * purchaseBtn.
     */
    private List<? extends BaseFragment> fragments = java.util.Arrays.asList(new BaseFragment[]{ReceiptTabFragment.factory.create(), WebReceiptFragment.Companion.create(), WholesalePurchaseTabFragment.factory.create()});

    /**
     * === 成员方法 ===
     */
    @RequiresApi( 17)
    private final void showFragment(int index) {
        FragmentManager fragmentManager = this.getChildFragmentManager();
        if(fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            BaseFragment fragment = this.fragments.get(index);
            BaseFragment current = this.fragments.get(this.currentIndex);
            // On the first call, showFragment(0) with currentIndex 0, the two are equal and
            // nothing is hidden; otherwise the previous page is hidden in the same transaction as
            // the new one is shown.
            if(!kotlin.jvm.internal.Intrinsics.areEqual(current, fragment)) {
                transaction.hide(current);
            }

            // Each page is added only once and is shown on later selections.
            // commitAllowingStateLoss lets the commit run even after the state has been saved,
            // though such a change may not survive a restore.
            if(!fragment.isAdded()) {
                String tag = fragment.getClass().getName();
                transaction.add(R.id.contentFl, fragment, tag).commitAllowingStateLoss();
            } else {
                transaction.show(fragment).commitAllowingStateLoss();
            }

            // Recorded after the commit so the next call hides this page.
            this.currentIndex = index;
        } else {
            // A missing child fragment manager ends in a NullPointerException rather than a silent
            // skip.
            kotlin.jvm.internal.Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    @RequiresApi( 17)
    public void onClick(@Nullable View view) {
        // clickedId stays null for a null view, so no branch matches and nothing changes.
        Integer clickedId = null;
        if(view != null) {
            clickedId = Integer.valueOf(view.getId());
        }

        // Text size unit 2 is TypedValue.COMPLEX_UNIT_SP: the chosen button becomes 20sp and the
        // other two 17sp.
        if(clickedId != null && clickedId == R.id.saleBtn) {
            Button button = (Button)this.getCachedView(R.id.saleBtn);

            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(button, "saleBtn");
            button.setActivated(true);
            ((Button)this.getCachedView(R.id.saleBtn)).setTextSize(2, 20.0F);
            button = (Button)this.getCachedView(R.id.webBtn);

            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(button, "webBtn");
            button.setActivated(false);
            ((Button)this.getCachedView(R.id.webBtn)).setTextSize(2, 17.0F);
            button = (Button)this.getCachedView(R.id.purchaseBtn);

            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(button, "purchaseBtn");
            button.setActivated(false);
            ((Button)this.getCachedView(R.id.purchaseBtn)).setTextSize(2, 17.0F);
            this.showFragment(0);
        } else if(clickedId != null && clickedId == R.id.webBtn) {
            Button button = (Button)this.getCachedView(R.id.webBtn);

            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(button, "webBtn");
            button.setActivated(true);
            ((Button)this.getCachedView(R.id.webBtn)).setTextSize(2, 20.0F);
            button = (Button)this.getCachedView(R.id.saleBtn);

            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(button, "saleBtn");
            button.setActivated(false);
            ((Button)this.getCachedView(R.id.saleBtn)).setTextSize(2, 17.0F);
            button = (Button)this.getCachedView(R.id.purchaseBtn);

            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(button, "purchaseBtn");
            button.setActivated(false);
            ((Button)this.getCachedView(R.id.purchaseBtn)).setTextSize(2, 17.0F);
            this.showFragment(1);
        } else if(clickedId != null && clickedId == R.id.purchaseBtn) {
            Button button = (Button)this.getCachedView(R.id.purchaseBtn);

            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(button, "purchaseBtn");
            button.setActivated(true);
            ((Button)this.getCachedView(R.id.purchaseBtn)).setTextSize(2, 20.0F);
            button = (Button)this.getCachedView(R.id.saleBtn);

            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(button, "saleBtn");
            button.setActivated(false);
            ((Button)this.getCachedView(R.id.saleBtn)).setTextSize(2, 17.0F);
            button = (Button)this.getCachedView(R.id.webBtn);

            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(button, "webBtn");
            button.setActivated(false);
            ((Button)this.getCachedView(R.id.webBtn)).setTextSize(2, 17.0F);
            this.showFragment(2);
        }

    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // The inflated layout is kept in the inherited rootView field and returned, and
        // registerBus is called on every view creation.
        this.rootView = inflater.inflate(R.layout.fragment_main_receipt, container, false);
        this.registerBus();
        return this.rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a return to visibility is forwarded, with false, to the page at currentIndex;
        // hiding is not passed down.
        if(!hidden) {
            this.fragments.get(this.currentIndex).onHiddenChanged(hidden);
        }

    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(view, "view");
        // After the base setup, all three buttons route to onClick, and the programmatic click on
        // saleBtn sets the button states and shows page 0 as the initial state.
        super.onViewCreated(view, savedInstanceState);
        ((Button)this.getCachedView(R.id.saleBtn)).setOnClickListener(this);
        ((Button)this.getCachedView(R.id.webBtn)).setOnClickListener(this);
        ((Button)this.getCachedView(R.id.purchaseBtn)).setOnClickListener(this);
        ((Button)this.getCachedView(R.id.saleBtn)).performClick();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after the base teardown so a recreated view is searched afresh.
        this.clearViewCache();
    }

    /**
     * === 伴生对象 ===
     */
    public static final class Factory {
        /**
         * Returns a new instance on every call.
         */
        @NotNull
        public final WholesaleModeFragment create() {
            return new WholesaleModeFragment();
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
