/*
 * Lets the user edit the footer items of a print template in a vertical list; tapping an item's
 * image opens a photo picker, and the picked photo becomes that item's attribute. Items come from
 * the arguments set by Factory.create and are read in onCreateView before setupRecyclerView hands
 * them to the adapter. The image click stores the row in selectedIndex and starts the picker with
 * request code 79, and onActivityResult later uses that same index to update the item and redraw
 * its row, so the two calls share this state. Views come through getCachedView, which is emptied
 * in onDestroyView.
 */
package cn.valririo.www.android_phone_pos.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.view.WholesaleTemplateSettingItemAdapter;
import cn.valririo.www.vo.WholesalePrintTemplateItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public final class TemplateFootFragment extends BaseFragment {
    public static final Factory factory = new Factory();
    private ArrayList<WholesalePrintTemplateItem> templateItems;
    private WholesaleTemplateSettingItemAdapter adapter;
    private HashMap viewCache;
    /**
     * Starts at -1 and is set by the image click before the picker opens; onActivityResult reads
     * it as the row to update.
     */
    private int selectedIndex = -1;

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
        // Only an image listener is attached here; no width listener, so widths are not totalled
        // on this screen.
        adapter.setImageClickListener(new WholesaleTemplateSettingItemAdapter.ImageClickListener() {
            @Override
            public void onImageClick(int position) {
                selectedIndex = position;
                Intent intent = new Intent(getActivity(), PhotoPickerActivity.class);
                // The extras ask the picker for a 4-column grid, at most one photo, the camera
                // entry on and GIFs off, and start it with empty selection lists.
                intent.putExtra("column", 4);
                intent.putExtra("MAX_COUNT", 1);
                intent.putExtra("SHOW_CAMERA", true);
                intent.putExtra("SHOW_GIF", false);
                ArrayList selectedPhotos = new ArrayList<>(1);
                ArrayList selectedPhotoIds = new ArrayList<>(1);
                intent.putExtra("SELECTED_PHOTOS", selectedPhotos);
                intent.putExtra("SELECTED_PHOTO_IDS", selectedPhotoIds);
                // Request code 79 must equal the value onActivityResult checks; if they differ,
                // the picked photo is ignored.
                startActivityForResult(intent, 79);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, cancelled picks and results with no data are all
        // skipped.
        if (requestCode == 79 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            WholesalePrintTemplateItem item = templateItems.get(selectedIndex);
            // Only the first returned path is used, in line with MAX_COUNT of 1; the item's width
            // is then set to one and only that row is redrawn.
            item.setAttribute(photos.get(0));
            WholesalePrintTemplateItem selectedItem = templateItems.get(selectedIndex);
            selectedItem.setWidth(BigDecimal.ONE);
            adapter.notifyItemChanged(selectedIndex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated only when an inflater is given; without arguments null is returned
        // and the fragment shows no view.
        rootView = inflater != null ? inflater.inflate(R.layout.wholesale_fragment_template_setting_foot, container, false) : null;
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
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Searches the root view only on a miss and stores the result; it returns null while the
     * fragment has no view, and a stored null reads as a miss.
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
        public final TemplateFootFragment create(ArrayList<WholesalePrintTemplateItem> templateItems) {
            TemplateFootFragment fragment = new TemplateFootFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("templateItemSetting", templateItems);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
