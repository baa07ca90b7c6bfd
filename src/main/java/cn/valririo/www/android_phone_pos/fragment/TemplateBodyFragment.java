/*
 * Lets the user edit the body columns of a print template in a vertical list, while a label shows
 * how much of the total width is still free. The items arrive as a parcelable list in the
 * arguments set by Factory.create, are read in onCreateView, and are handed to the adapter in
 * onViewCreated. The adapter's width listener calls updateRemainPercent after each width edit, so
 * the label follows every change. Views come from getCachedView, which needs the root view to
 * exist and is emptied in onDestroyView.
 */
package cn.valririo.www.android_phone_pos.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ViewUtil;
import app.util.NumberUtils;

import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.view.WholesaleTemplateSettingItemAdapter;
import cn.valririo.www.vo.WholesalePrintTemplateItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public final class TemplateBodyFragment extends BaseFragment {
    public static final Factory factory = new Factory();
    private ArrayList<WholesalePrintTemplateItem> templateItems;
    private WholesaleTemplateSettingItemAdapter adapter;
    private HashMap viewCache;

    /**
     * The width listener is registered before the first remainder calculation, so the label is
     * right when the list appears and after every later edit.
     */
    private final void setupRecyclerView() {
        Activity activity = getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView recyclerView = (RecyclerView) getCachedView(R.id.item_rv);
        recyclerView.setLayoutManager(layoutManager);
        Activity adapterActivity = getActivity();
        this.adapter = new WholesaleTemplateSettingItemAdapter(adapterActivity, templateItems);
        RecyclerView itemRecyclerView = (RecyclerView) getCachedView(R.id.item_rv);
        itemRecyclerView.setAdapter(adapter);
        adapter.setWidthUpdateListener(new WholesaleTemplateSettingItemAdapter.WidthUpdateListener() {
            @Override
            public void onWidthChanged() {
                updateRemainPercent();
            }
        });
        updateRemainPercent();
    }

    // Shows the width left after subtracting every item's width, in red once it goes negative
    private final void updateRemainPercent() {
        // Each item's width is subtracted from TOTAL_PERCENT; for example, widths 40, 30 and 20
        // leave TOTAL_PERCENT minus 90.
        BigDecimal remain = NumberUtils.TOTAL_PERCENT;
        for (WholesalePrintTemplateItem item : templateItems) {
            remain = remain.subtract(item.getWidth());
        }
        // A remainder of exactly zero keeps the normal colour; only a strictly negative one turns
        // red.
        if (remain.compareTo(BigDecimal.ZERO) >= 0) {
            ((TextView) getCachedView(R.id.remain_percent_tv)).setTextColor(ViewUtil.getColor(R.color.item_text_normal));
        } else {
            ((TextView) getCachedView(R.id.remain_percent_tv)).setTextColor(ViewUtil.getColor(R.color.color_red));
        }
        TextView remainPercentView = (TextView) getCachedView(R.id.remain_percent_tv);
        remainPercentView.setText(NumberUtils.formatDecimal(remain));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated only when an inflater is given; without arguments null is returned
        // and the fragment shows no view, so setupRecyclerView does not run.
        rootView = inflater != null ? inflater.inflate(R.layout.wholesale_fragment_template_setting_body, container, false) : null;
        if (getArguments() == null) {
            return null;
        }
        Bundle arguments = getArguments();
        // The key read here must match the one Factory.create writes.
        templateItems = arguments != null ? arguments.getParcelableArrayList("templateItemSetting") : null;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
    }

    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Searches the root view only on a miss and stores the result; it returns null while the
     * fragment has no view, and a stored null reads as a miss, so that id is searched again.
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
        // Emptying the cache drops views from the destroyed hierarchy, so a recreated view is
        // searched afresh.
        clearViewCache();
    }

    public static final class Factory {
        private Factory() {}

        /**
         * Stores the list under "templateItemSetting", the key onCreateView reads back.
         */
        public final TemplateBodyFragment create(ArrayList<WholesalePrintTemplateItem> templateItems) {
            TemplateBodyFragment fragment = new TemplateBodyFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("templateItemSetting", templateItems);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
