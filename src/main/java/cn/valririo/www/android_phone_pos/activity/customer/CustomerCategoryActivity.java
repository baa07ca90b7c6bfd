/*
 * Pop-up screen that lets the user pick one customer category and returns it to the caller as the
 * "category" extra with RESULT_OK, or RESULT_CANCELED when closed. On first focus it uses the
 * category array passed in the intent; otherwise it requests the array over HTTP and waits for the
 * matching ApiRespondData on the Otto bus. Both paths end in filterCategories, which rebuilds
 * displayedCategories from categories and the search text and installs a fresh adapter. The
 * keyword watcher calls filterCategories again on every edit, and row clicks index
 * displayedCategories, so the shown list and the adapter always come from the same data.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.customer.CustomerHelper;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.SdkCustomerCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomerCategoryActivity extends PopBaseActivity {
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.search_ll)
    LinearLayout searchLl;
    @Bind(R.id.dv)
    View dv;
    @Bind(R.id.item_ls)
    ListView itemLs;

    /**
     * Full set of categories for this screen, taken from the intent or the server; null until one
     * of them arrives.
     */
    private SdkCustomerCategory[] categories;

    /**
     * Subset currently shown; both the adapter and the item click listener read positions from it.
     */
    private List<SdkCustomerCategory> displayedCategories = new ArrayList<>();

    /**
     * Category handed in by the caller; it is passed to withDefaultCategory together with the
     * server list.
     */
    private SdkCustomerCategory selectedCategory = null;

    private void requestCategories() {
        // The tag joins logTag with the request name; registering it lets onHttpRespond drop
        // responses meant for other screens, and the loading indicator stays up until the matching
        // response arrives.
        String tag = logTag + "getCustomerCategories";
        CustomerHelper.getCustomerCategories(tag);
        addRequestTag(tag);
        showLoadingRes(R.string.get_customer_category);
    }

    // The search bar is shown only when there are more categories than this
    private static int MAX_LIST_WITHOUT_SEARCH = 10;

    private void filterCategories(String keyword) {
        // Search visibility depends only on the full list size: with 11 or more categories the
        // search bar and divider show, with 10 or fewer they stay hidden even while a keyword is
        // set.
        if (categories != null && categories.length > MAX_LIST_WITHOUT_SEARCH) {
            searchLl.setVisibility(View.VISIBLE);
            dv.setVisibility(View.VISIBLE);
        } else {
            searchLl.setVisibility(View.GONE);
            dv.setVisibility(View.GONE);
        }

        displayedCategories.clear();
        // A null or empty keyword shows every category; otherwise a category is kept when its name
        // or the string form of its discount contains the keyword, case-sensitively, so keyword
        // "9" keeps a category whose discount prints as 90.
        if (TextUtils.isEmpty(keyword)) {
            displayedCategories.addAll(Arrays.asList(categories));
        } else {
            for (SdkCustomerCategory category : categories) {
                if (category.getName().contains(keyword) || category.getDiscount().toString().contains(keyword)) {
                    displayedCategories.add(category);
                }
            }
        }

        // A new adapter is installed on each call, so every row is rebuilt from the new
        // displayedCategories.
        itemLs.setAdapter(new CategoryAdapter());
    }

    @Override
    protected boolean onFirstFocus() {
        // Both extras are optional: a missing category array triggers the network request instead
        // of an immediate fill.
        selectedCategory = (SdkCustomerCategory) getIntent().getSerializableExtra("category");

        categories = (SdkCustomerCategory[]) getIntent().getSerializableExtra("customerCategories");
        if (categories == null) {
            requestCategories();
        } else {
            filterCategories(null);
        }

        return super.onFirstFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_single_item_select);
        ButterKnife.bind(this);
        initPopWindow();

        titleTv.setText(R.string.category);

        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the field, refilters from the full categories
                // array rather than from the current subset.
                String keyword = s.toString();
                filterCategories(keyword);
            }
        });

        itemLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered list, not categories, so the returned item is the
                // row the user actually tapped.
                SdkCustomerCategory category = displayedCategories.get(position);

                Intent data = new Intent();
                data.putExtra("category", category);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    @OnClick(R.id.close_ib)
    public void onClick() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();

        // Responses with a tag this screen never registered are ignored, so other requests on the
        // shared bus neither dismiss the loading indicator nor close the screen.
        if (!requestTags.contains(tag)) {
            return;
        }

        dismissLoading();

        if (apiRespondData.isSuccess()) {
            if (tag.contains("getCustomerCategories")) {
                // The server list is combined with the caller's selected category by
                // withDefaultCategory before it is shown.
                categories = CustomerHelper.withDefaultCategory((SdkCustomerCategory[]) apiRespondData.getResult(), selectedCategory);
                filterCategories(null);
            }
        } else {
            // With a Volley error, the dialog is shown only while resumed; otherwise this screen is
            // cancelled at once. Every dialog callback,
            // including onOpened, cancels this screen. Any other failure toasts the error text and
            // cancels.
            if (apiRespondData.getVolleyError() != null) {
                if (resumed) {
                    BaseDialogFragment newFragment = NetworkErrorHandler.newInstance();
                    newFragment.setListener(new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onOpened() {
                            finishWithCancel();
                        }

                        @Override
                        public void onResult(Intent data) {
                            finishWithCancel();
                        }

                        @Override
                        public void onCancelled() {
                            finishWithCancel();
                        }
                    });
                    newFragment.showFromActivity(this);
                } else {
                    finishWithCancel();
                }
            } else {
                showToastText(apiRespondData.getAllErrorMessage());
                finishWithCancel();
            }
        }
    }

    /**
     * Adapter over displayedCategories; each item id is simply its position.
     */
    class CategoryAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CategoryAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return displayedCategories.size();
        }

        @Override
        public Object getItem(int position) {
            return displayedCategories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled: a row is inflated only when ListView offers none to reuse, and
            // its ViewHolder is created once and kept in the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_single_arrow, parent, false);
            }

            ViewHolder cacheView = (ViewHolder) convertView.getTag();
            if (cacheView == null) {
                cacheView = new ViewHolder(convertView);
            }

            // The holder remembers the position it last drew, so text is rewritten only when a
            // recycled row lands on a different position; starting at -1 makes the first call
            // always bind.
            if (cacheView.position != position) {
                cacheView.bindPosition(position);
            }

            convertView.setTag(cacheView);

            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.select_arrow)
            ImageView selectArrow;
            @Bind(R.id.root_ll)
            LinearLayout rootLl;

            int position = -1;

            ViewHolder(View convertView) {
                ButterKnife.bind(this, convertView);
            }

            void bindPosition(int position) {
                // Row text is name, slash, discount; a category named VIP with discount 90 shows
                // "VIP/90".
                nameTv.setText(displayedCategories.get(position).getName() + "/" + displayedCategories.get(position).getDiscount());

                this.position = position;
            }
        }
    }
}
