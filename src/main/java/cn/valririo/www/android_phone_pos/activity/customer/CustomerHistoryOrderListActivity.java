/*
 * Shows a customer's past tickets in a list that loads more pages as the user scrolls, and opens a
 * ticket's detail when its row is tapped. onCreate reads the customer from the intent and wires up
 * the frame and the list, then onFirstFocus requests the last fifteen days. Each response reaches
 * onHttpRespond through the event bus. There the latest result is kept so the next loadMore can
 * send back its postBackParameter, the new tickets are added to the shared tickets list, and the
 * code decides whether more pages remain. TicketAdapter draws its rows from that same list.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.common.util.ActivityNavigator;
import app.log.Logger;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import app.util.DateUtil;
import app.util.ListUtils;
import app.util.NumberUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.CustomerHistoryResult;
import cn.valririo.www.vo.PostBackParameter;
import cn.valririo.www.vo.SdkCustomer;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.chanven.lib.cptr.header.MaterialHeader;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

/**
 * 会员历史详情
 */

public class CustomerHistoryOrderListActivity extends BaseActivity {
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.order_ls)
    ListView orderLs;
    @Bind(R.id.null_ll)
    LinearLayout nullLl;
    @Bind(R.id.swipe_pfl)
    PtrClassicFrameLayout swipePfl;

    /**
     * The first successful response fills this list, and later ones only append to it. The adapter
     * and the row click handler both index into it, so a row position matches a list index.
     */
    private List<CustomerHistoryResult.CustomerHistoryTicket> tickets;
    private TicketAdapter adapter;

    /**
     * Holds the last successful response; loadMore reads its postBackParameter so the next page
     * carries on from where this one stopped.
     */
    private CustomerHistoryResult historyResult;
    private String startDate;
    private String endDate;


    private SdkCustomer customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_history_order_list);
        ButterKnife.bind(this);
        registerBus();
        // The caller must put an SdkCustomer under the "customer" key, because its uid is read for
        // every request and for the detail screen.
        customer = (SdkCustomer) getIntent().getSerializableExtra("customer");

        swipePfl.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false means pull-down refresh never starts, so only the load-more
                // gesture at the bottom sends further requests.
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }
        });

        swipePfl.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                Logger.printChunked("swipePfl loadMore");
                // Sends back the continuation value from the previous response, while reusing the
                // date range fixed in onFirstFocus.
                PostBackParameter parameter = historyResult.getPostBackParameter();
                loadHistoryTickets(customer.getUid(), startDate, endDate, 1, parameter);
            }
        });
        swipePfl.setLoadMoreEnable(true);
        // The load-more indicator stays up for at least 2000 ms.
        swipePfl.setLoadingMinTime(2000);
        swipePfl.setHeaderView(new MaterialHeader(this));

        orderLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityNavigator.openCustomerHistoryOrderDetail(CustomerHistoryOrderListActivity.this,customer, tickets.get(position));
            }
        });

    }

    @Override
    protected boolean onFirstFocus() {
        // The default range runs from fifteen days before today through today.
        startDate = DateUtil.getDateOffset(-15);
        endDate = DateUtil.getToday();
        long customerUid = customer.getUid();
        // A null postBackParameter marks a first-page request.
        loadHistoryTickets(customerUid, startDate, endDate, 1, null);
        return super.onFirstFocus();
    }

    private void loadHistoryTickets(long customerUid, String startTime, String endTime, int queryAllStoreConsume, PostBackParameter parameter) {
        // 加载会员消费详情
        String tag = "history_ticket";
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/ticket/queryCustomerHistoryTickets");
        // The copy lets the per-call keys be added without changing the shared
        // ApiUrls.CachedValues map.
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("customerUid", customerUid);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("queryAllStoreConsume", queryAllStoreConsume);
        params.put("postBackParameter", parameter);
        ApiRequest apiRequest = new ApiRequest(url, params, CustomerHistoryResult.class, logTag + tag);
        ManagerApp.getRequestQueue().add(apiRequest);
        addRequestTag(logTag + tag);
        showLoading();
    }


    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        // Responses whose tags were never registered through addRequestTag belong to other
        // requests and are ignored.
        if (!requestTags.contains(tag)) {
            return;
        }
        dismissLoading();
        if (apiRespondData.isSuccess()) {

            if (tag.contains("history_ticket")) {
                historyResult = (CustomerHistoryResult) apiRespondData.getResult();
                // When tickets are already shown, the new page is appended and the existing
                // adapter is refreshed. Otherwise the returned list, or an empty one if it is
                // null, becomes tickets and a new adapter is attached.
                if (ListUtils.isNotEmpty(tickets)) {
                    if (historyResult.getCustomerHistoryTickets() != null) {
                        tickets.addAll(historyResult.getCustomerHistoryTickets());
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    tickets = historyResult.getCustomerHistoryTickets();
                    if (tickets == null) {
                        tickets = new ArrayList<>();
                    }
                    adapter = new TicketAdapter();
                    orderLs.setAdapter(adapter);
                }
                // With no tickets, the list frame is hidden and the empty-state layout is shown in
                // its place.
                if (tickets ==null||tickets.size() <= 0) {
                    nullLl.setVisibility(View.VISIBLE);
                    swipePfl.setVisibility(View.GONE);
                } else {
                    nullLl.setVisibility(View.GONE);
                    swipePfl.setVisibility(View.VISIBLE);
                }

                int pageSize = historyResult.getPageSize();
                int pageCount = tickets.size();

                // The code assumes more pages exist only when the total is a whole number of pages
                // and the last response brought tickets. With pageSize 20, a total of 40 gives 40
                // % 20 = 0, so loading more stays open. A total of 47 leaves 7, so setNoMoreData
                // ends paging, as does an empty or null page.
                if (pageCount == 0 || (pageCount % pageSize != 0) || (historyResult.getCustomerHistoryTickets() == null) || (historyResult.getCustomerHistoryTickets().size() < 1)) {
                    swipePfl.setNoMoreData();
                } else {
                    swipePfl.loadMoreComplete(true);
                }
            }

        } else {
            showToastText(apiRespondData.getAllErrorMessage());
            // A failed page also ends the load-more indicator with loadMoreComplete(true), the
            // same call used when more pages may remain.
            swipePfl.loadMoreComplete(true);
        }
    }

    /**
     * Every count and row comes straight from tickets, and getItemId just returns the position.
     */
    class TicketAdapter extends BaseAdapter {
        private int selectedPosition = -1;

        @Override
        public int getCount() {
            return tickets.size();
        }

        @Override
        public Object getItem(int position) {
            return tickets.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = View.inflate(parent.getContext(), R.layout.adapter_customer_history_order, null);
            }
            // The holder is kept in the view's tag, so a recycled row brings back the holder it
            // was last bound with.
            ViewHolder2 holder = (ViewHolder2) view.getTag();
            if (holder == null) {
                holder = new ViewHolder2(view);
            }

            CustomerHistoryResult.CustomerHistoryTicket ticket = tickets.get(position);

            // Rebinds only when the row shows a different ticket. A new holder's ticket is null,
            // so a new holder is always bound and stored as the tag here.
            if (holder.ticket == null || !holder.ticket.equals(ticket)) {
                holder.bind(ticket);
                view.setTag(holder);
            }

            // The activated state must be set on every call, because a recycled view may still
            // carry it from another position.
            if (selectedPosition == position) {
                view.setActivated(true);
            } else {
                view.setActivated(false);
            }
            return view;
        }

        /**
         * Caches the four row views and remembers which ticket they show, so getView can skip
         * rebinding.
         */
        class ViewHolder2 {
            CustomerHistoryResult.CustomerHistoryTicket ticket;
            TextView typeTv;
            TextView snTv;
            TextView timeTv;
            TextView amountTv;

            ViewHolder2(View view) {
                typeTv = (TextView) view.findViewById(R.id.type_tv);
                snTv = (TextView) view.findViewById(R.id.sn_tv);
                timeTv = (TextView) view.findViewById(R.id.time_tv);
                amountTv = (TextView) view.findViewById(R.id.amount_tv);
            }

            void bind(CustomerHistoryResult.CustomerHistoryTicket ticket) {
                // The type label shows only when a ticket's refund flag is 1.
                if (ticket.getRefund() == 1) {
                    typeTv.setVisibility(View.VISIBLE);
                } else {
                    typeTv.setVisibility(View.GONE);
                }
                snTv.setText(ticket.getSn());
                timeTv.setText(ticket.getDatetime());
                // The amount is AppConstants.currencySymbol followed by the total formatted by
                // NumberUtils.formatDefault.
                amountTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(ticket.getTotalAmount()));
                this.ticket = ticket;
            }
        }
    }
}
