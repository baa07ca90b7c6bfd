/*
 * Shows the header items of a print template in a vertical list for editing. Factory.create puts
 * the items in the arguments under "templateItemSetting"; onCreateView reads them back and
 * onViewCreated hands them to a WholesaleTemplateSettingItemAdapter. Unlike the body and footer
 * screens, no width or image listener is attached here. Views are found through getCachedView,
 * which is emptied in onDestroyView.
 */
package cn.valririo.www.android_phone_pos.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.view.WholesaleTemplateSettingItemAdapter;
import cn.valririo.www.vo.WholesalePrintTemplateItem;

import java.util.ArrayList;
import java.util.HashMap;

public final class TemplateHeaderFragment extends BaseFragment {
    public static final Factory factory = new Factory();
    private ArrayList<WholesalePrintTemplateItem> templateItems;
    private WholesaleTemplateSettingItemAdapter adapter;
    private HashMap viewCache;

    /**
     * Relies on onCreateView having read templateItems first; onCreateView runs before
     * onViewCreated, which calls this method.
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated only when an inflater is given; without arguments null is returned,
        // the fragment shows no view and no list is set up.
        rootView = inflater != null ? inflater.inflate(R.layout.wholesale_fragment_template_setting_header, container, false)
                : null;
        if (getArguments() == null) {
            return null;
        }
        Bundle arguments = getArguments();
        templateItems = arguments.getParcelableArrayList("templateItemSetting");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
    }

    public void clearViewCache() {
        HashMap cache = viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Searches the root view only on a miss and stores the result; while the fragment has no view
     * it returns null without caching, and a stored null reads as a miss, so that id is searched
     * again.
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
         * Stores the list under the key onCreateView reads back; the two must stay the same.
         */
        public final TemplateHeaderFragment create(ArrayList<WholesalePrintTemplateItem> templateItems) {
            TemplateHeaderFragment fragment = new TemplateHeaderFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("templateItemSetting", templateItems);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
