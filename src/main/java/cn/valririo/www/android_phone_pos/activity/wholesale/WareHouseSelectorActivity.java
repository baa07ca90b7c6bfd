/*
 * Lets the user pick a warehouse and returns it to the caller. onCreate reads the current choice
 * from the "selected_user" extra, first shows a list holding only the signed-in user's default
 * entry, then fetches the warehouse users. Each callback resets warehouses and calls refreshList,
 * which drops the user's own row, puts a default entry in front and attaches a fresh adapter.
 * Tapping a row sends that entry back as the result under the same extra key and closes the
 * screen.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.http.ApiUrls;
import app.http.queue.RequestHelper;
import app.http.queue.ResponseListener;
import app.log.Logger;
import app.json.JsonHelper;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.RepertoryUser;
import cn.valririo.www.vo.SdkUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WareHouseSelectorActivity extends PopBaseActivity {
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.store_ls)
    ListView storeLs;
    @Bind(R.id.null_tv)
    TextView nullTv;
    @Bind(R.id.null_ll)
    LinearLayout nullLl;

    /**
     * Shared by the adapter, the click listener and refreshList; the success handler replaces it
     * with the parsed list.
     */
    private List<RepertoryUser> warehouses = new ArrayList<RepertoryUser>();
    private WareHouseAdapter adapter;
    /**
     * Starts from the caller's extra and is compared by user id to decide which row shows as
     * checked.
     */
    private RepertoryUser selectedUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_selector);
        ButterKnife.bind(this);
        registerBus();
        selectedUser = (RepertoryUser) getIntent().getSerializableExtra("selected_user");
        storeLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index warehouses directly, so position 0 is the default entry
                // refreshList inserts.
                selectedUser = warehouses.get(position);
                setResult(RESULT_OK, new Intent().putExtra("selected_user", selectedUser));
                finish();
            }
        });
        // This first call shows the default entry at once, before the request has answered.
        refreshList();
        loadWarehouses();
    }

    private void loadWarehouses() {
        showLoadingDefault();
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/user/queryWarehouseUserUsers");
        Map params = new HashMap<>(ApiUrls.CachedValues);
        RequestHelper.postRequest(url, this, params, null, 0, new ResponseListener() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                dismissLoading();
                Logger.printChunked("response...." + apiRespondData.getRaw());
                warehouses.clear();
                // Only a status other than "error", in any letter case, loads data; otherwise the
                // list stays cleared and just the default entry is shown.
                if (!"error".equalsIgnoreCase(apiRespondData.getStatus())) {
                    warehouses = JsonHelper.parseList(apiRespondData.getRaw(), "data", RepertoryUser.class);
                }
                refreshList();
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                dismissLoading();
                warehouses.clear();
                refreshList();
            }
        });
    }

    private void refreshList() {
        SdkUser sdkUser = RamState.user;
        // Removes only the first entry whose userId equals the signed-in user's id; the break ends
        // the loop right after the removal, before it moves on over the changed list.
        for (RepertoryUser warehouse : warehouses) {
            if (sdkUser != null && sdkUser.getId() == warehouse.getUserId()) {
                warehouses.remove(warehouse);
                break;
            }
        }
        // With no signed-in user nothing is removed or added. Otherwise the default entry is built
        // from that user and labelled with the default_warehouse text plus the company in
        // brackets, so company Main gives that text followed by (Main).
        if (sdkUser != null) {
            RepertoryUser defaultWarehouse = new RepertoryUser(sdkUser);
            defaultWarehouse.setCompany(getString(R.string.default_warehouse) + "(" + sdkUser.getCompany() + ")");
            warehouses.add(0, defaultWarehouse);
        }
        adapter = new WareHouseAdapter();
        storeLs.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    class WareHouseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return warehouses.size();
        }

        @Override
        public Object getItem(int position) {
            return warehouses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_single_radio, null);
            }
            WareHouseViewHolder storeViewHolder = (WareHouseViewHolder) convertView.getTag();
            if (storeViewHolder == null) {
                storeViewHolder = new WareHouseViewHolder(convertView);
            }
            // The name is rebound only when the row last showed a different position; -1 in a new
            // holder forces the first bind.
            if (storeViewHolder.position != position) {
                storeViewHolder.bindView(position);
                convertView.setTag(storeViewHolder);
            }
            // Mark the currently selected warehouse
            if (selectedUser != null && selectedUser.getUserId() == warehouses.get(position).getUserId()) {
                // The checked state is set on every call, outside the rebind check, so a reused
                // row never keeps an earlier row's mark.
                storeViewHolder.checkIv.setActivated(true);
            } else {
                storeViewHolder.checkIv.setActivated(false);
            }
            return convertView;
        }

        class WareHouseViewHolder {
            int position = -1;
            TextView nameTv;
            ImageView checkIv;

            WareHouseViewHolder(View convertView) {
                LinearLayout rootLl = (LinearLayout) convertView.findViewById(R.id.root_ll);
                nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                checkIv = (ImageView) convertView.findViewById(R.id.check_iv);
            }

            void bindView(int pos) {
                nameTv.setText(warehouses.get(pos).getCompany());
                position = pos;
            }
        }
    }
}
