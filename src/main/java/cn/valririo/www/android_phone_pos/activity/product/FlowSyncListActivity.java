/*
 * Lists locally stored stock-flow sync records with a product count and total quantity for each,
 * and lets the user confirm a request for stock-flow history. onFirstFocus starts loadSyncs, which
 * queries syncs and their stock-change rows on HttpExecutor, then on the UI thread swaps syncs and
 * syncQuantities together and calls updateView to attach a new FlowSyncAdapter. The adapter reads
 * both fields, so they must come from the same load before the list is drawn. The history
 * request's reply reaches onHttpRespond through the bus registered in onCreate, and a RESULT_OK
 * for request 106 reloads the list.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.app.ManagerApp;
import app.data.dao.ProductCkDao;
import cn.valririo.www.database.SyncDao;
import cn.valririo.www.http.HttpExecutor;
import cn.valririo.www.http.vo.ApiRespondData;
import app.log.Logger;
import cn.valririo.www.mo.SdkProductCK;
import app.customer.StockFlowApi;
import app.util.DateUtil;
import app.util.NumberUtils;
import cn.valririo.www.vo.SdkSync;
import cn.valririo.www.vo.SdkSyncProductQuantity;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * 进销存
 */
public class FlowSyncListActivity extends BaseActivity {
    /**
     * Empty-state layout, shown in place of orderLs when a load returns no syncs.
     */
    LinearLayout nullLl;

    /**
     * Null until the first load completes; the adapter and the item click listener index into it
     * by list position.
     */
    private List<SdkSync> syncs;
    private FlowSyncAdapter adapter;
    /**
     * Keyed by sync uid, with one entry for each sync in syncs from the same load.
     */
    private HashMap<Long, SdkSyncProductQuantity> syncQuantities;

    ImageView leftIv;
    RelativeLayout titleBar;
    ListView orderLs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_sync);
        // The views must be bound before anything touches them, and registerBus is what lets
        // onHttpRespond receive replies.
        ButterKnife.bind(this);

        registerBus();
    }

    @Override
    protected boolean onFirstFocus() {
        // The first load starts when the window first gains focus, not in onCreate.
        loadSyncs();

        return super.onFirstFocus();
    }

    /**
     * 加载同步数据
     */
    private void loadSyncs() {
        showLoadingDefault();

        // The queries run on the executor thread into local results; syncs and syncQuantities are
        // replaced and the UI is touched only in the posted runnable.
        HttpExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<SdkSync> newSyncs = SyncDao.getInstance().query(null, null);

                final HashMap<Long, SdkSyncProductQuantity> newQuantities = new HashMap<>(newSyncs.size());
                for (SdkSync sync : newSyncs) {
                    // Stock-change rows are matched to this sync through syncUid, passing the uid
                    // as a string argument.
                    List<SdkProductCK> stockChangeList = ProductCkDao.getInstance().query("syncUid=?", new String[]{sync.getUid() + ""});
                    // Example: two rows with updateStock 2 and 3 give productQuantity 2, which
                    // counts rows, and totalProductQuantity 5, which sums updateStock.
                    BigDecimal resultCount = BigDecimal.ZERO;
                    for (SdkProductCK stockChange : stockChangeList) {
                        resultCount = resultCount.add(stockChange.getUpdateStock());
                    }

                    SdkSyncProductQuantity quantity = new SdkSyncProductQuantity();
                    quantity.setProductQuantity(stockChangeList.size());
                    quantity.setTotalProductQuantity(resultCount);
                    newQuantities.put(sync.getUid(), quantity);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When the activity is no longer active, the results are dropped, so a
                        // late load neither replaces state nor touches views.
                        if (isActive) {
                            syncs = newSyncs;
                            syncQuantities = newQuantities;
                            updateView();
                            dismissLoading();
                        }
                    }
                });
            }
        });
    }

    /**
     * 更新同步数据列表界面
     */
    private void updateView() {
        // Each load gets a new adapter and a new click listener rather than a refresh of the old
        // adapter.
        adapter = new FlowSyncAdapter();
        orderLs.setAdapter(adapter);
        orderLs.setVisibility(View.VISIBLE);
        orderLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SdkSync sync = syncs.get(position);
                // This clears json on the object held in syncs itself, so it stays null there
                // after the detail screen opens.
                sync.setJson(null);
                ActivityNavigator.openFlowSyncDetail(FlowSyncListActivity.this, sync);
            }
        });

        // An empty result hides the list and shows nullLl.
        if (syncs.size() < 1) {
            nullLl.setVisibility(View.VISIBLE);
            orderLs.setVisibility(View.GONE);
        }
    }


    public void onclick(View view) {
        // sync_tv is the only id this handler acts on.
        switch (view.getId()) {
            case R.id.sync_tv:
                ConfirmDialog2 confirmDialog = ConfirmDialog2.newInstance(getString(R.string.sync_flow_order_to_local));
                confirmDialog.setListener(new BaseDialogFragment.ActionListener() {
                    @Override
                    public void onCancel2() {
                    }

                    @Override
                    public void onOpenSettings(Intent data) {//确认
                        // Loading is shown before the request goes out; onHttpRespond dismisses it
                        // on both success and failure.
                        showLoadingDefault();
                        StockFlowApi.queryStockFlowHistory(tag + "queryHistoryStockFlow");
                        // Registering the tag lets onHttpRespond accept the reply, because it
                        // ignores any tag not in tags.
                        addTag(tag + "queryHistoryStockFlow");
                    }

                    @Override
                    public void onQuit() {
                    }
                });
                confirmDialog.show(activityRef);
                break;
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String tag = respondData.getTag();
        if (tags.contains(tag)) {
            // Replies are matched by tag; a success only dismisses loading and does not reload the
            // list.
            if (tag.equals(this.tag + "queryHistoryStockFlow")) {
                if (respondData.isSuccess()) {
                    dismissLoading();
                } else {
                    dismissLoading();
                    showShortMessage(respondData.getAllErrorMessage());
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 106) {
            if (resultCode == RESULT_OK) {
                // The reload runs from a post to the app handler, after onActivityResult has
                // returned.
                ManagerApp.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadSyncs();
                    }
                });
            }
        }
    }

    /**
     * Reads the outer syncs and syncQuantities directly, and uses the position as the item id.
     */
    class FlowSyncAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return syncs.size();
        }

        @Override
        public Object getItem(int position) {
            return syncs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_flow_sync, null);
            }

            // The holder is stored in the view's tag only after a bind, and equals on sdkSync
            // skips rebinding a view that already shows this record.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }
            SdkSync flow = syncs.get(position);
            if (holder.sdkSync == null || !holder.sdkSync.equals(flow)) {
                holder.bindData(flow);
                convertView.setTag(holder);
            }

            // The state text is reset on every call because views are recycled, and it is set
            // again only for sent records. Example: hasSent 1 with confirmed 2 shows the refuse
            // string in #ff5556, while a confirmed value other than 1 or 2 leaves it blank.
            holder.stateTv.setText("");
            if (flow.getHasSent() == 1) {
                if (flow.getConfirmed() == 1) {
                    holder.stateTv.setText(getResources().getString(R.string.product_flow_state_ok));
                    holder.stateTv.setTextColor(Color.parseColor("#999999"));
                } else if (flow.getConfirmed() == 2) {
                    holder.stateTv.setText(getResources().getString(R.string.product_flow_state_refuce));
                    holder.stateTv.setTextColor(Color.parseColor("#ff5556"));
                }

                // For sent records the gray icon replaces the one from bindData; type 12 gets the
                // gray in icon and any other type the gray out icon.
                if (flow.getSyncTypeNumber() == 12) {
                    holder.stateIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_in_gray_icon));
                } else {
                    holder.stateIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_out_gray_icon));
                }
            }

            return convertView;
        }

        /**
         * Caches the row's subviews and the last record bound to them.
         */
        class ViewHolder {
            TextView nameTv;
            TextView dataTv;
            TextView stateTv;
            ImageView stateIv;
            SdkSync sdkSync;

            ViewHolder(View view) {
                nameTv = (TextView) view.findViewById(R.id.name_tv);
                dataTv = (TextView) view.findViewById(R.id.data_tv);
                stateTv = (TextView) view.findViewById(R.id.state_tv);
                stateIv = (ImageView) view.findViewById(R.id.state_iv);
            }

            void bindData(SdkSync flow) {
                String fromname = flow.getFromSdkUser().getCompany();
                String toname = flow.getToSdkUser().getCompany();
                String datetime = flow.getDatetime();
                Logger.debug("datetime..." + datetime);
                Logger.debug("datetime..11111." + DateUtil.formatDatetime(datetime));

                // The lookup relies on syncQuantities coming from the same load as syncs, so each
                // uid shown in the list has an entry.
                SdkSyncProductQuantity quantity = syncQuantities.get(flow.getUid());
                // Example: 3 products totalling 5 render as "共3款 5件", with the total passed
                // through NumberUtils.
                String productQuantityLabel = "共" + quantity.getProductQuantity() + "款 " + NumberUtils.format(quantity.getTotalProductQuantity()) + "件";
                dataTv.setText(DateUtil.formatDatetime(datetime) + " " + productQuantityLabel);
                // Type 12 takes the in icon and the flow_from label, and any other type takes the
                // out icon and the flow_send_to label.
                if (flow.getSyncTypeNumber() == 12) {
                    stateIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_in_icon));
                    nameTv.setText(AndroidUtil.getString(R.string.flow_from) + " " + fromname);
                } else {
                    stateIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_out_icon));
                    nameTv.setText(AndroidUtil.getString(R.string.flow_send_to) + " " + fromname);
                }

                // Recording the bound record lets getView skip rebinding when the same record
                // comes back to this view.
                this.sdkSync = flow;
            }
        }
    }
}
