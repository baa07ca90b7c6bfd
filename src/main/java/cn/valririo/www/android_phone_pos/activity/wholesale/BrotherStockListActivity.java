/*
 * Shows how much of one product each other store or warehouse holds, with an optional company-name
 * search. The product comes from an intent extra; on first focus its name becomes the title and a
 * POST request runs, whose success parses, sorts and shows the entries. allStores keeps the parsed
 * entries, while filteredStores is what StoreAdapter reads and what the search box refills. The
 * search bar only appears after a response with five or more entries.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.http.ApiUrls;
import app.http.queue.RequestHelper;
import app.http.queue.ResponseListener;
import app.log.Logger;
import app.util.NumberUtils;
import app.util.StringUtil;
import app.json.JsonHelper;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.StockInBrotherStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrotherStockListActivity extends PopBaseActivity implements ResponseListener {
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.store_ls)
    ListView storeLs;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.search_ll)
    LinearLayout searchLl;

    private Product product;
    /**
     * Backing list for StoreAdapter: first the sorted response, then cleared and refilled on each
     * keyword change.
     */
    List<StockInBrotherStore> filteredStores;
    /**
     * Copy of the parsed entries taken before sorting, used as the source every time the filter is
     * rebuilt.
     */
    List<StockInBrotherStore> allStores;
    private StoreAdapter storeAdapter;

    @OnClick(R.id.close_ib)
    public void onViewClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brother_stock_list);
        ButterKnife.bind(this);
        registerBus();
        product = (Product) getIntent().getSerializableExtra("product");
    }

    @Override
    protected boolean onFirstFocus() {
        // Without a product extra the title stays empty and no request is sent.
        if (product != null) {
            titleTv.setText(product.getSdkProduct().getName());
            loadStock();
        }
        return super.onFirstFocus();
    }

    private void loadStock() {
        showLoadingDefault();
        String url = "";
        // Wholesale mode asks for stock across all warehouses, other modes for stock in the other
        // stores; both send the same parameters.
        if (RamState.isWholesaleIndustry()) {
            url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/product/queryStockInAllWareHouse");
        } else {
            url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/product/queryStockInBrotherStore");
        }
        // Copying CachedValues into a new map keeps productUid out of the shared cached
        // parameters.
        Map params = new HashMap<>(ApiUrls.CachedValues);
        params.put("productUid", product.getSdkProduct().getUid());
        RequestHelper.postRequest(url, this, params, null, 111, this);
    }

    @Override
    public void success(ApiRespondData apiRespondData) {
        dismissLoading();
        if (apiRespondData.isSuccess()) {
            Logger.printChunked("response...." + apiRespondData.getRaw());
            // A null parse result leaves the adapter and search unset, so the loading indicator
            // goes away but the list stays empty.
            filteredStores = JsonHelper.parseList(apiRespondData.getRaw(), "data", StockInBrotherStore.class);
            if (filteredStores != null) {
                allStores = new ArrayList<>();
                allStores.addAll(filteredStores);
                // Sorts by stock in descending order by comparing rhs to lhs: stocks 3, 10 and 7
                // become 10, 7, 3. Only filteredStores is sorted; allStores keeps the parsed
                // order.
                Collections.sort(filteredStores, new Comparator<StockInBrotherStore>() {
                    @Override
                    public int compare(StockInBrotherStore lhs, StockInBrotherStore rhs) {
                        return rhs.getStock().compareTo(lhs.getStock());
                    }
                });
                storeAdapter = new StoreAdapter();
                storeLs.setAdapter(storeAdapter);
                setupSearch();
            }
        } else {
            // Shows the server's error text, or the generic json_error message when that text is
            // empty.
            String msg = apiRespondData.getAllErrorMessage();
            if (StringUtil.isNotEmpty(msg)) {
                showToastText(msg);
            } else {
                showToastRes(R.string.json_error);
            }
        }
    }

    /**
     * A failed request only hides the loading indicator; no message is shown and the list is left
     * as it was.
     */
    @Override
    public void error(ApiRespondData apiRespondData) {
        dismissLoading();
    }

    private void setupSearch() {
        // With fewer than five stores the search bar is never made visible and no watcher is
        // attached.
        if (allStores.size() >= 5) {
            searchLl.setVisibility(View.VISIBLE);
            keywordEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String keyword = s.toString();
                    filteredStores.clear();
                    if (!TextUtils.isEmpty(keyword)) {
                        // search
                        if (allStores != null) {
                            for (StockInBrotherStore store : allStores) {
                                // Matching is a case-sensitive substring test on the company name,
                                // and entries with no company never match: typing North keeps
                                // "North Store" but not "north depot".
                                if (store.getCompany() != null && store.getCompany().contains(keyword)) {
                                    filteredStores.add(store);
                                }
                            }
                        }
                    } else {
                        // An empty keyword restores every entry, in allStores order.
                        filteredStores.addAll(allStores);
                    }
                    // A fresh adapter is attached after each change so the list redraws from the
                    // new contents.
                    storeAdapter = new StoreAdapter();
                    storeLs.setAdapter(storeAdapter);
                }
            });
        }
    }

    class StoreAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return filteredStores == null ? 0 : filteredStores.size();
        }

        @Override
        public Object getItem(int position) {
            return filteredStores.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_single_item, null);
            }
            // The holder is cached in the row's tag; a newly inflated row gets one built from its
            // child views.
            StoreViewHolder storeViewHolder = (StoreViewHolder) convertView.getTag();
            if (storeViewHolder == null) {
                storeViewHolder = new StoreViewHolder(convertView);
            }
            // Rebinds only when the holder last showed another position; a new holder starts at
            // -1, so it is always bound once.
            if (storeViewHolder.position != position) {
                storeViewHolder.bindView(position);
                convertView.setTag(storeViewHolder);
            }
            return convertView;
        }

        class StoreViewHolder {
            TextView warehouseTv;
            TextView stockTv;

            StoreViewHolder(View itemView) {
                warehouseTv = (TextView) itemView.findViewById(R.id.warehouse_tv);
                stockTv = (TextView) itemView.findViewById(R.id.stock_tv);
            }

            int position = -1;

            void bindView(int pos) {
                Logger.printChunked("bindView position = " + pos);
                StockInBrotherStore store = filteredStores.get(pos);
                // Concatenating with an empty string shows "null" instead of failing when the
                // company is missing.
                warehouseTv.setText("" + store.getCompany());
                stockTv.setText(NumberUtils.formatDefault(store.getStock()));
                position = pos;
            }
        }
    }
}
