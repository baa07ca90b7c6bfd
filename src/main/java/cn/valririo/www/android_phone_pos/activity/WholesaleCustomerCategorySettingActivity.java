/*
 * Shows the wholesale customer categories in a list and lets the user add, rename and delete them
 * through dialogs and API requests. The list is fetched on first focus, and each request carries a
 * tag built from logTag plus an operation name; onHttpResponse matches that tag, applies the
 * result to customerCategories and notifies the adapter. Item listeners and their dialog callbacks
 * reach the activity's private state through the static accessors. Before a request they store
 * selectPosition, editingCategory and pendingName, so the response can find the row to change. A
 * save with a null uid adds a category, and a non-null uid renames one.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pos.core.common.util.ApiClient;
import app.net.ApiRequest;
import app.net.ApiUrls;

import c.h.b.h_2;

import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.dialog.InputDialog;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.view.ItemDecoration;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.SdkCustomerCategory;

import java.util.ArrayList;
import java.util.HashMap;

public final class WholesaleCustomerCategorySettingActivity extends BaseActivity {

    /**
     * Backing list for the adapter; rows index into it by adapter position, so it must change in
     * step with the notify calls in onHttpResponse.
     */
    private final ArrayList<SdkCustomerCategory> customerCategories = new ArrayList();
    private CustomerCategoryAdapter adapter;
    /**
     * Row of the last edit or delete, set by the dialog callbacks before the request; it is -1
     * until then. Update and delete responses index the list with it.
     */
    private int selectPosition = -1;
    /**
     * Non-null marks a pending save as a rename rather than an add; it is cleared when the save
     * response arrives, on success or failure.
     */
    private SdkCustomerCategory editingCategory;
    /**
     * Name sent with the last rename, written into the list entry when the update succeeds.
     */
    private String pendingName;
    /**
     * Lazily created map from a view id to the view found for it, filled by findCachedView.
     */
    private HashMap viewCache;

    // Accessors used by the item click listeners and their dialog callbacks
    public static final void requestDeleteCategory(WholesaleCustomerCategorySettingActivity activity, long uid) {
        activity.deleteCategory(uid);
    }

    public static final CustomerCategoryAdapter getAdapter(WholesaleCustomerCategorySettingActivity activity) {
        return activity.adapter;
    }

    public static final ArrayList<SdkCustomerCategory> getCustomerCategories(WholesaleCustomerCategorySettingActivity activity) {
        return activity.customerCategories;
    }

    public static final int getSelectPosition(WholesaleCustomerCategorySettingActivity activity) {
        return activity.selectPosition;
    }

    public static final BaseActivity getActiveInstance(WholesaleCustomerCategorySettingActivity activity) {
        return activity.activeInstance;
    }

    public static final String getPendingName(WholesaleCustomerCategorySettingActivity activity) {
        return activity.pendingName;
    }

    public static final void setEditingCategory(WholesaleCustomerCategorySettingActivity activity, SdkCustomerCategory category) {
        activity.editingCategory = category;
    }

    public static final void setSelectPosition(WholesaleCustomerCategorySettingActivity activity, int position) {
        activity.selectPosition = position;
    }

    public static final void setPendingName(WholesaleCustomerCategorySettingActivity activity, String name) {
        activity.pendingName = name;
    }

    public static final void requestUpdateCategory(WholesaleCustomerCategorySettingActivity activity, String name, Long categoryUid) {
        activity.updateCategory(name, categoryUid);
    }

    /**
     * Creates one Holder per row from the item layout; the row count follows customerCategories,
     * and binding is left to Holder.bind.
     */
    public final class CustomerCategoryAdapter extends RecyclerView.Adapter<Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.item_brand_edit, parent, false);
            return new Holder(itemView);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.bind();
        }

        @Override
        public int getItemCount() {
            return customerCategories.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (fromSavedState) {
            return;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wholesale_customer_category_setting);
        registerBus();

        TextView titleTv = (TextView) findCachedView(R.id.titleTv);
        titleTv.setText(R.string.wholesale_customer_category_setting);


        RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.recyclerView);
        // No adapter is set here; one is attached only when the category fetch succeeds.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) findCachedView(R.id.recyclerView)).addItemDecoration(new ItemDecoration(1, 0, 0));

    }

    @Override
    protected boolean onFirstFocus() {
        // The list stays empty, with no adapter, until this request's response is handled.
        fetchCustomerCategories();
        return super.onFirstFocus();
    }

    @h_2
    public final void onHttpResponse(ApiRespondData<?> data) {
        String respondTag = data.getTag();
        // Only responses whose tag was registered through addRequestTag reach the handling below;
        // any other response leaves the loading indicator untouched.
        if (!requestTags.contains(respondTag)) {
            return;
        }
        dismissLoading();
        // A failed save clears editingCategory, so a following add is not taken for a rename.
        if (!data.isSuccess() && g.l0.j.C(respondTag, "update_customer_category", false, 2, null)) {
            editingCategory = null;
        }
        if (data.isSuccess()) {
            respondTag = data.getTag();
            if (g.l0.j.C(respondTag, "getCustomerCategories", false, 2, null)) {
                SdkCustomerCategory[] sdkCustomerCategories = null;
                Object result = data.getResult();
                // A result of any other type counts as no data: nothing is added, but an adapter
                // is still attached.
                if (!(result instanceof SdkCustomerCategory[])) {
                    result = null;
                }
                sdkCustomerCategories = (SdkCustomerCategory[]) result;
                if (sdkCustomerCategories != null) {
                    for (SdkCustomerCategory sdkCustomerCategory : sdkCustomerCategories) {
                        // A category with no isPoint value defaults to 1 before it is stored.
                        if (sdkCustomerCategory.getIsPoint() == null) {
                            sdkCustomerCategory.setIsPoint(1);
                        }
                        // Entries are appended to whatever the list already holds rather than
                        // replacing it.
                        customerCategories.add(sdkCustomerCategory);
                    }
                }

                // A new adapter is created and attached on every successful fetch.
                adapter = new CustomerCategoryAdapter();

                RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.recyclerView);
                recyclerView.setAdapter(adapter);
                return;
            }

            if (g.l0.j.C(respondTag, "update_customer_category", false, 2, null)) {
                // editingCategory picks the branch. When set, the row at selectPosition is
                // renamed; when null, the category returned in the result is a new one.
                if (editingCategory != null) {
                    showToastRes(R.string.edit_customer_category_success_notice);
                    editingCategory = null;
                    SdkCustomerCategory category = customerCategories.get(selectPosition);
                    category.setName(pendingName);
                    // The runnable reads selectPosition when it runs, not when it is posted.
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            adapter.notifyItemChanged(selectPosition);
                        }
                    });
                } else {
                    showToastRes(R.string.add_customer_category_success_notice);
                    SdkCustomerCategory sdkCustomerCategory = (SdkCustomerCategory) data.getResult();

                    if (sdkCustomerCategory != null) {
                        // New categories go to the top, so the adapter is told of an insert at
                        // position 0; a null result adds nothing and shows only the toast.
                        customerCategories.add(0, sdkCustomerCategory);
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                adapter.notifyItemInserted(0);
                            }
                        });
                    }
                }

                return;
            }

            if (g.l0.j.C(respondTag, "delete_customer_category", false, 2, null)) {
                showToastRes(R.string.delete_customer_category_success_notice);
                // Removes the entry at the position stored by DeleteDialogCallback before the
                // request, so the list and adapter must still match that position.
                customerCategories.remove(selectPosition);
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        adapter.notifyItemRemoved(selectPosition);
                    }
                });
                return;
            }
        } else if (data.getVolleyError() == null) {
            showToastText(data.getAllErrorMessage());
        } else if (resumed) {
            NetworkErrorHandler.getInstance().show(this);
        }
    }

    @Override
    public void onTitleRightClick(View view) {
        // The title bar's right button starts an add: the entered name is saved with a null uid
        // and editingCategory is left as it is, so the response normally takes the add branch.
        BaseDialogFragment dialogFragment = InputDialog.newInstance(getString(R.string.dialog_title_customer_category_add), getString(R.string.reminder_customer_category_add));
        dialogFragment.showFromActivity(activeInstance);

        dialogFragment.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onResult(Intent data) {
                if (data != null) {
                    String customerCategoryName = data.getStringExtra("msg");
                    updateCategory(customerCategoryName, null);
                }
            }

            @Override
            public void onOpened() {

            }

            @Override
            public void onCancelled() {

            }
        });

    }


    /**
     * 顧客カテゴリを保存（categoryUid が null なら新規追加）
     */
    private final void updateCategory(String name, Long categoryUid) {
        // The tag ends with the operation name that onHttpResponse matches on, and registering it
        // lets that handler accept the response.
        String tag = logTag + "update_customer_category";
        ApiClient.INSTANCE.saveCustomerCategory(name, categoryUid, tag);
        addRequestTag(tag);
        showLoading();
    }

    /**
     * 顧客カテゴリを削除
     */
    private final void deleteCategory(long uid) {
        String tag = logTag + "delete_customer_category";
        ApiClient.INSTANCE.logicDeleteCustomerCategory(uid, tag);
        addRequestTag(tag);
        showLoading();
    }

    /**
     * 顧客カテゴリを取得
     */
    private final void fetchCustomerCategories() {
        // Unlike save and delete, this request is built here and queued directly: the default
        // parameters are copied into a new map, and the response is parsed as an
        // SdkCustomerCategory array.
        String url = ApiUrls.buildApiUrl("auth/customercategories/get/");
        HashMap<String, String> params = new HashMap<>(ApiUrls.defaultParams);
        String tag = logTag + "getCustomerCategories";
        ApiRequest apiRequest = new ApiRequest(url, params, SdkCustomerCategory[].class, tag);
        ManagerApp.getRequestQueue().add(apiRequest);
        addRequestTag(tag);
        showLoadingRes(R.string.get_customer_category);
    }

    /**
     * Binds one category row. Its edit and delete listeners receive this holder and the category,
     * and later read the holder's current adapter position.
     */
    public final class Holder extends RecyclerView.ViewHolder {
        // The activity this holder belongs to, used by the item click listeners
        final WholesaleCustomerCategorySettingActivity activity = WholesaleCustomerCategorySettingActivity.this;

        public Holder(View itemView) {
            super(itemView);
        }

        public final void bind() {
            // The category is looked up by the current adapter position, so the list must already
            // contain that index.
            SdkCustomerCategory category = customerCategories.get(getAdapterPosition());
            TextView nameTv = itemView.findViewById(R.id.nameTv);
            nameTv.setText(category.getName());
            ImageView editIv = itemView.findViewById(R.id.editIv);
            // New listeners are set on each bind, replacing those left from the category this
            // recycled row showed before.
            editIv.setOnClickListener(new EditClickListener(this, category));
            ImageView deleteIv = itemView.findViewById(R.id.deleteIv);
            deleteIv.setOnClickListener(new DeleteClickListener(this, category));
        }
    }

    /**
     * Looks a view up once and serves later calls from viewCache. A null lookup is stored but
     * reads back as missing, so an absent id is searched again on each call.
     */
    public View findCachedView(int viewId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        Integer key = viewId;
        Object cachedView = viewCache.get(key);
        if (cachedView == null) {
            cachedView = findViewById(viewId);
            viewCache.put(key, cachedView);
        }
        return (View) (cachedView);
    }


}
