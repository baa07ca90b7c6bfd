/*
 * Shows the take-out order list, keeps it in step with new and changed orders from the event bus,
 * and runs batch actions over a filtered list. Worker threads query the order store, or filter
 * incoming lists into shared staging lists, and then send a numbered message to ActivityHandler.
 * Only that handler changes orders and notifies the adapter, on the main thread. A filter from the
 * selector reloads the first page of 15 orders, and scrolling to the end loads further pages keyed
 * by lastOrderTime. When the filter carries a batch action, batchOrders is worked head first: each
 * server reply or pay event drops the head and starts the next order, and an empty queue reloads
 * the list.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.customer.TicketCallback;
import app.customer.WebOrderHelper;
import app.data.dao.CustomerCache;
import app.data.dao.OrderCache;
import app.log.Logger;
import app.net.ThreadPools;
import app.print.receipt.ReceiptPrinter;
import app.util.ListUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.weborder.adapter.OrderItemDecoration;
import cn.valririo.www.android_phone_pos.activity.weborder.adapter.TakeOutOrderAdapter;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.OrderRingEvent;
import cn.valririo.www.otto.OrderStateEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.TakeOutOrderAutoEvent;
import cn.valririo.www.otto.TakeOutOrderEvent;
import cn.valririo.www.otto.TakeOutPayEvent;
import cn.valririo.www.otto.WebOrderEvent;
import cn.valririo.www.service.hang.BusService;
import cn.valririo.www.vo.OrderSource;
import cn.valririo.www.vo.OrderState;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.Productorder;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TakeOutActivity extends BaseActivity {


    @Bind(R.id.select_result_ll)
    LinearLayout selectResultLl;
    @Bind(R.id.select_result_tv)
    TextView selectResultTv;
    @Bind(R.id.orders_recyclerview)
    RecyclerView ordersRecyclerView;
    @Bind(R.id.order_null_rl)
    RelativeLayout orderNullRl;
    @Bind(R.id.right_tv_select)
    ImageView selectIv;
    @Bind(R.id.right_iv_scan)
    ImageView rightIvScan;


    /**
     * 选择的订单来源
     */
    private OrderSource orderSource = null;
    /**
     * 选择的订单状态
     */
    private OrderState orderState = null;
    /**
     * 批量操作类型，0为不批量处理
     */
    private int actionType = 0;
    /**
     * Backing list shared with TakeOutOrderAdapter, which receives this same list in
     * initRecyclerView. Every change to it needs the matching notify call on orderAdapter, or the
     * view and the list fall out of step.
     */
    private List<ProductOrderAndItems> orders = new ArrayList();
    /**
     * 本次从服务器返回的status有更新的网单
     */
    private List<ProductOrderAndItems> updatedOrders = new ArrayList<>();
    /**
     * insertedOrders, moreOrders, selectedOrders and queriedOrders are staging lists filled off
     * the main thread. The handler reads them when message 5, 6 or 3 arrives; message 2 carries
     * its own copy of insertedOrders.
     */
    private List<ProductOrderAndItems> insertedOrders = new ArrayList<>();
    private List<ProductOrderAndItems> moreOrders = new ArrayList<>();
    private List<ProductOrderAndItems> selectedOrders = new ArrayList<>();
    /**
     * Queue for the running batch action, filled by startBatchProcess with a copy of orders. Index
     * 0 is the order whose request is in flight, and each finished step removes it before starting
     * the new head.
     */
    private List<ProductOrderAndItems> batchOrders = new ArrayList<>();
    private List<ProductOrderAndItems> queriedOrders = new ArrayList<>();
    /**
     * Created in onCreate. Worker threads reach the main thread only through this handler, and
     * onDestroy drops its pending messages.
     */
    private ActivityHandler messageHandler;
    /**
     * Cleared once a page returns fewer than 15 orders or none, which stops the scroll listener
     * from showing the footer or loading more. It is set back to true only when a filter result
     * arrives with request code 88.
     */
    private boolean hasMoreOrders = true;
    /**
     * Keeps a second load-more thread from starting while one runs. Message 5 clears it.
     */
    private boolean loadingMore = false;
    private TakeOutOrderAdapter orderAdapter;
    /**
     * Time in milliseconds of the last order in the list, used as the cursor for the next page. It
     * is -1 until the first page arrives, and reloads query from 0.
     */
    private long lastOrderTime = -1;

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Holds the activity only weakly, so a queued message cannot keep a finished activity alive;
     * messages that arrive after it is gone are dropped. Worker threads fill the staging lists and
     * send a code, some with a copy of the list attached, and all changes to orders and the
     * adapter are made here.
     */
    public static class ActivityHandler extends Handler {
        private WeakReference<TakeOutActivity> activityRef;

        public ActivityHandler(TakeOutActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // get() returns null once the activity has been collected, and the message is then
            // ignored.
            TakeOutActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // First page from the local cache, sent by loadLocalOrders. Fewer than 15
                    // orders means no further page. For example, 9 orders set hasMoreOrders to
                    // false and hide the footer, while exactly 15 leave paging on.
                    case 1: {
                        activity.dismissLoading();
                        activity.orders.addAll((List<ProductOrderAndItems>) msg.obj);
                        int orderSize = activity.orders.size();
                        if (orderSize > 0) {
                            // The last order's time becomes the cursor that the next load-more
                            // query starts from.
                            activity.lastOrderTime = activity.orders.get(orderSize - 1).getDatetime().getTime();
                            Logger.error("chl", "local time >>> " + activity.lastOrderTime);
                            activity.orderAdapter.notifyDataSetChanged();

                            if (orderSize < 15) {
                                activity.hasMoreOrders = false;
                                activity.orderAdapter.hideFooter();
                            }

                            activity.showOrderList(true);
                        } else {
                            activity.hasMoreOrders = false;
                            activity.orderAdapter.hideFooter();
                            activity.showOrderList(false);
                        }

                        break;
                    }
                    // New orders from bus events or the scan screen. The sender attached its own
                    // copy, so later reuse of insertedOrders does not change this list. The orders
                    // go on top and the list scrolls to show them.
                    case 2: {
                        List<ProductOrderAndItems> inserted = (List<ProductOrderAndItems>) msg.obj;
                        activity.showOrderList(true);
                        activity.orders.addAll(0, inserted);
                        activity.orderAdapter.notifyItemRangeInserted(0, inserted.size());
                        activity.ordersRecyclerView.scrollToPosition(0);
                        break;
                    }
                    // Replaces the whole list with queriedOrders after a filter change, a return
                    // with request code 185, or a finished batch. Removal is notified before
                    // insertion, so the adapter's item count matches at each step.
                    case 3: {
                        //reload
                        int oldSize = activity.orders.size();
                        activity.orders.clear();
                        activity.orderAdapter.notifyItemRangeRemoved(0, oldSize);
                        if (activity.queriedOrders.size() > 0) {
                            activity.orders.addAll(activity.queriedOrders);
                            int newSize = activity.orders.size();
                            Logger.error("chl", "order size >>> " + newSize);
                            activity.lastOrderTime = activity.orders.get(newSize - 1).getDatetime().getTime();
                            activity.orderAdapter.notifyItemRangeInserted(0, newSize);
                            activity.ordersRecyclerView.scrollToPosition(0);

                            if (newSize < 15) {
                                activity.hasMoreOrders = false;
                                activity.orderAdapter.hideFooter();
                            }

                            activity.showOrderList(true);
                            activity.dismissLoading();
                            // A batch starts only after a reload that found orders.
                            // startBatchProcess returns at once when actionType is 0, and
                            // reloadOrders sets it to 0, so a finished batch does not start again.
                            activity.startBatchProcess();
                        } else {
                            activity.hasMoreOrders = false;
                            activity.orderAdapter.hideFooter();
                            activity.showOrderList(false);
                            activity.dismissLoading();
                        }

                        break;
                    }
                    // Orders whose status changed. Each is located with indexOf, so matching uses
                    // the element type's equals. The stored object is replaced by the new one at
                    // the same position, and orders not in the list are skipped.
                    case 4: {
                        for (ProductOrderAndItems order : (List<ProductOrderAndItems>) msg.obj) {
                            int index = activity.orders.indexOf(order);
                            Logger.error("chl", "index == " + index);
                            if (index != -1) {
                                activity.orders.remove(index);
                                activity.orders.add(index, order);
                                activity.orderAdapter.notifyItemChanged(index);
                            }
                        }
                        break;
                    }
                    // End of a load-more. The flag and footer are reset even for an empty page,
                    // and new orders go after the existing ones. For example, with 30 shown and 15
                    // loaded, the inserted range starts at 30 and spans 15 items.
                    case 5: {
                        activity.loadingMore = false;
                        activity.orderAdapter.hideFooter();

                        if (activity.moreOrders.size() > 0) {
                            int oldSize = activity.orders.size();
                            activity.orders.addAll(activity.moreOrders);
                            activity.orderAdapter.notifyItemRangeInserted(oldSize, activity.moreOrders.size());
                        }
                        break;
                    }
                    // Orders found by the query keyed on the first row's time after request 90
                    // returns. They are put on top and the list scrolls to them.
                    case 6:
                        activity.orders.addAll(0, activity.selectedOrders);
                        activity.orderAdapter.notifyItemRangeInserted(0, activity.selectedOrders.size());
                        activity.ordersRecyclerView.scrollToPosition(0);
                        break;
                }
            }
        }
    }

    /**
     * When fromSavedState is true, the method returns before the layout, the view bindings, bus
     * registration and messageHandler are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fromSavedState) {
            return;
        }

        setContentView(R.layout.activity_takeout_order);
        ButterKnife.bind(this);
        registerBus();
        // Delay discount stays off while this screen is open and is switched back on in onDestroy.
        RamState.sessionData.setDelayDiscountEnabled(false);
        messageHandler = new ActivityHandler(this);
    }

    /**
     * Passing null to removeCallbacksAndMessages removes every pending message and posted runnable
     * of the handler, so none runs after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (RamState.sessionData != null) {
            RamState.sessionData.setDelayDiscountEnabled(true);
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * A payment for the current batch order finished. The head of batchOrders is dropped and the
     * next order is started, with a member lookup first when it has a customer number. When
     * batchOrders is already empty, only the selling state is cleared.
     */
    @Subscribe
    public void onTakeOutPayEvent(TakeOutPayEvent event) {
        RamState.sessionData.clearSelling(true);
        //完成一个网单结算后，继续完成下一个结算
        if (batchOrders.size() > 0) {
            batchOrders.remove(0);
            if (batchOrders.size() > 0) {
                showLoadingRes(R.string.takeout_order_batch_checkout);
                Productorder order = batchOrders.get(0);
                String phone = order.getCustomerNumber();
                if (!TextUtils.isEmpty(phone)) {
                    //查询会员
                    queryMemberInfo(phone);
                } else {
                    //批量结算
                    checkoutBatch(order.getOrderNo());
                }
            } else {
                // The last queued order was paid, so the list is reloaded, which also sets
                // actionType back to 0.
                reloadOrders();
            }
        }
    }

    @Subscribe
    public void onWebOrderEvent(WebOrderEvent event) {
        // Events of type 3 are ignored; all other types hand their orders to handleWebOrders.
        if (event.getType() == 3) {
            return;
        }

        handleWebOrders(event.getProductOrderAndItems());
    }

    /**
     * Filtering runs on the CPU pool. insertedOrders is locked so that this method and
     * handleTakeOutOrders never fill it at the same time, and it is passed to filterOrders and
     * then read as the result. The handler gets a copy because insertedOrders is reused by the
     * next call. A list that ListUtils reports as empty starts no work.
     */
    public synchronized void handleWebOrders(final List<ProductOrderAndItems> newOrderList) {
        if (ListUtils.isNotEmpty(newOrderList)) {
            ThreadPools.getCpuPool().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (insertedOrders) {
                        TakeoutOrderHelper.filterOrders(newOrderList, insertedOrders, orderSource, orderState);
                        Logger.error("chl", "web order insertOrderList size  === " + insertedOrders.size());
                        if (ListUtils.isNotEmpty(insertedOrders))
                            messageHandler.obtainMessage(2, new ArrayList<ProductOrderAndItems>(insertedOrders)).sendToTarget();
                    }

                }
            });
        }

    }

    /**
     * The filter summary and the list are prepared on first focus. Then the first 15 cached orders
     * are loaded in the background and delivered as message 1.
     */
    @Override
    protected boolean onFirstFocus() {

        refreshSelectResult();
        initRecyclerView();

        showLoading();
        loadLocalOrders();

        return super.onFirstFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code has its own branch: 88 applies a new filter and batch action, 90
        // merges an order passed back from another screen, 185 reloads whatever the result code,
        // and 89 merges orders passed back as queryOrders.
        if (requestCode == 88) {
            if (resultCode == RESULT_OK) {
                // Source and state may come back null, meaning no filter on that field. An action
                // of 0 means no batch.
                orderSource = (OrderSource) data.getSerializableExtra("source");
                orderState = (OrderState) data.getSerializableExtra("state");
                actionType = data.getIntExtra("action", 0);
                Logger.error("chl", "action >>>> " + actionType);
                refreshSelectResult();

                showLoading();
                hasMoreOrders = true;
                ThreadPools.getCpuPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The query runs from cursor 0, as in reloadOrders, and message 3 then
                        // replaces the list and starts the batch when actionType is non-zero.
                        lastOrderTime = 0;
                        List<ProductOrderAndItems> orderList = TakeoutOrderHelper.queryOrders(orderSource, orderState, lastOrderTime, false, 15);
                        Logger.error("chl", ">>>>>>  select size >> " + orderList.size());
                        queriedOrders.clear();
                        queriedOrders.addAll(orderList);

                        messageHandler.sendEmptyMessage(3);
                    }
                });
            }

            return;
        }

        if (requestCode == 90) {
            if (resultCode == RESULT_OK) {
                // The returned order is matched through contains and indexOf, so the element
                // type's equals decides the match. State and logistics fields are copied onto the
                // listed object only when its state differs from the returned one.
                ProductOrderAndItems order = (ProductOrderAndItems) data.getSerializableExtra("args_order");
                if (orders.contains(order)) {
                    int index = orders.indexOf(order);
                    Logger.error("chl", "index  == " + index);
                    if (index != -1) {
                        int orderState = order.getState();
                        long uid = order.getLogisticsOrderUid();
                        int deliveryType = order.getLogisticsOrderType();
                        String logisticsPlatform = order.getLogisticsPlatform();

                        if (orders.get(index).getState().intValue() != orderState) {
                            Logger.error("chl", "state have changed!!!!");
                            orders.get(index).setState(orderState);
                            orders.get(index).setLogisticsOrderUid(uid);
                            orders.get(index).setLogisticsOrderType(deliveryType);
                            orders.get(index).setLogisticsPlatform(logisticsPlatform);
                            orderAdapter.notifyItemChanged(index);
                        }
                    }
                }

                //查询比列表第一条更新的订单
                ThreadPools.getCpuPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The first row's time is passed with flag true and count 0, unlike
                        // paging, which passes false and 15. Results reach the list through
                        // message 6 only when some are found.
                        long timeStamp = orders.get(0).getDatetime().getTime();
                        Logger.error("chl", "timeStamp  >>> " + timeStamp);
                        List<ProductOrderAndItems> selectOrders = TakeoutOrderHelper.queryOrders(orderSource, orderState, timeStamp, true, 0);
                        selectedOrders.clear();
                        if (ListUtils.isNotEmpty(selectOrders)) {
                            selectedOrders.addAll(selectOrders);
                            Logger.error("chl", "selectOrders size >> " + selectOrders.size());
                            messageHandler.sendEmptyMessage(6);
                        }
                    }
                });
            }
            return;
        }

        if (requestCode == 185) {
            // This branch reloads the first page regardless of resultCode and does not reset
            // hasMoreOrders.
            showLoading();
            ThreadPools.getCpuPool().execute(new Runnable() {
                @Override
                public void run() {
                    lastOrderTime = 0;
                    List<ProductOrderAndItems> orderList = TakeoutOrderHelper.queryOrders(orderSource, orderState, lastOrderTime, false, 15);
                    Logger.error("chl", ">>>>>>  select size >> " + orderList.size());
                    queriedOrders.clear();
                    queriedOrders.addAll(orderList);

                    messageHandler.sendEmptyMessage(3);
                }
            });
            return;
        }

        //扫码查询结果界面
        if (requestCode == 89) {
            if (resultCode == RESULT_OK) {
                // Scanned orders go through handleWebOrders, so they are filtered against the
                // current source and state before insertion.
                List<ProductOrderAndItems> queryOrders = (List<ProductOrderAndItems>) data.getSerializableExtra("queryOrders");
                handleWebOrders(queryOrders);
            }
        }

    }

    private void initRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        ordersRecyclerView.setLayoutManager(layoutManager);
        // The adapter holds the orders list itself, so the handler's in-place changes together
        // with its notify calls are what the view shows.
        ordersRecyclerView.addItemDecoration(new OrderItemDecoration(2, ViewUtil.getDimenPixelSize(R.dimen.dp_10)));
        orderAdapter = new TakeOutOrderAdapter(this, orders);
        ordersRecyclerView.setAdapter(orderAdapter);
        orderAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The click position indexes orders directly, which holds because the adapter was
                // built on that same list.
                ActivityNavigator.openTakeOutDetailByOrder(TakeOutActivity.this, orders.get(position));
            }
        });

        ordersRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once paging is exhausted, scrolling does nothing more here.
                if (!hasMoreOrders) {
                    Logger.error("chl", "加载完了呵呵呵呵呵呵");
                    return;
                }

                // While more orders may exist, the footer is shown on every scroll state change,
                // before the end-of-list check.
                orderAdapter.showFooter();
                int lastVisibleCompletelyPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // The pre-decrement turns the item count into the last index. For example, with 16
                // items, position 15 must be completely visible and scrolling must have stopped;
                // loadingMore blocks a second start.
                if ((newState == RecyclerView.SCROLL_STATE_IDLE) && (lastVisibleCompletelyPosition >= --totalItemCount) && !loadingMore) {
                    Logger.error("chl", "加载更多啊啊啊 啊啊啊啊啊啊啊啊");
                    loadingMore = true;
                    // A plain thread loads the next page from lastOrderTime. It moves the cursor
                    // to the new last order and clears hasMoreOrders when fewer than 15 orders or
                    // none come back. Message 5 then appends moreOrders on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            moreOrders.clear();
                            moreOrders = TakeoutOrderHelper.queryOrders(orderSource, orderState, lastOrderTime, false, 15);
                            Logger.error("chl", "loadMoreOrderList.size() === " + moreOrders.size());
                            if (moreOrders.size() > 0) {
                                lastOrderTime = moreOrders.get(moreOrders.size() - 1).getDatetime().getTime();

                                if (moreOrders.size() < 15)
                                    hasMoreOrders = false;

                            } else {
                                hasMoreOrders = false;
                            }

                            messageHandler.sendEmptyMessage(5);
                        }
                    }).start();
                }
            }
        });
    }

    @Subscribe
    public void onTakeOutOrderEvent(TakeOutOrderEvent event) {
        handleTakeOutOrders(event.getProductOrderAndItemsList());
    }

    /**
     * Like handleWebOrders, this filters under the insertedOrders lock. filterNetOrders receives
     * three output lists: insertedOrders feeds message 2 and automatic processing, updatedOrders
     * feeds message 4 and applyUpdatedOrders, and orderList is saved.
     */
    public synchronized void handleTakeOutOrders(final List<ProductOrderAndItems> newOrderList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (insertedOrders) {
                    List<ProductOrderAndItems> orderList = new ArrayList<>();

                    TakeoutOrderHelper.filterNetOrders(newOrderList, insertedOrders, updatedOrders, orderList, orderSource, orderState);
                    Logger.error("chl", "takeout insertOrderList size  === " + insertedOrders.size());
                    if (ListUtils.isNotEmpty(insertedOrders)) {
                        messageHandler.obtainMessage(2, new ArrayList<ProductOrderAndItems>(insertedOrders)).sendToTarget();
                        // autoProcessOrders receives insertedOrders itself while the lock is held,
                        // whereas the handler got a copy.
                        WebOrderHelper.autoProcessOrders(insertedOrders, null);
                    }
                    Logger.error("chl", "takeout updateOrderList size  === " + updatedOrders.size());

                    if (ListUtils.isNotEmpty(updatedOrders)) {
                        messageHandler.obtainMessage(4, new ArrayList<ProductOrderAndItems>(updatedOrders)).sendToTarget();
                        applyUpdatedOrders();
                    }

                    TakeoutOrderHelper.saveOrders(orderList);

                    // The ring event is posted only when new orders were inserted, after the
                    // orders are saved.
                    if (ListUtils.isNotEmpty(insertedOrders))
                        BusProvider.getInstance().post(new OrderRingEvent());
                }
            }
        }).start();

    }


    @Subscribe
    public void OnDeliverComplete(RefreshEvent event) {
        // Type 38 carries a logistics uid. The cached order with that uid is found, and the listed
        // order with the same order number is set to state 2.
        if (event.getType() == 38) {
            String uid = event.getContent();
            List<ProductOrderAndItems> productOrderAndItemsList = OrderCache.getInstance().queryOrders("logisticsOrderUid=?", new String[]{uid + ""}, 1);
            if (ListUtils.isNotEmpty(productOrderAndItemsList)) {
                Productorder firstOrder = productOrderAndItemsList.get(0);
                int index = 0;
                // If no order number matches, the loop ends with index equal to orders.size(), and
                // the bound check below then skips the update.
                for (index = 0; index < orders.size(); index++) {
                    if (orders.get(index).getOrderNo().equals(firstOrder.getOrderNo())) {
                        break;
                    }
                }
                if (ListUtils.isNotEmpty(orders) && index < orders.size()) {
                    orders.get(index).setState(2);
                    orderAdapter.notifyItemChanged(index);
                    Logger.printChunked("xxx--->sync刷新网单+position=" + index);
                }
            }
        }

    }

    private void loadLocalOrders() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads up to 15 cached orders with no selection or filter, then sends that list
                // itself as message 1.
                final List<ProductOrderAndItems> orderList = OrderCache.getInstance().queryOrders(null, null, 15);
                Logger.error("chl", "Local Size = " + orderList.size());

                messageHandler.obtainMessage(1, orderList).sendToTarget();
            }
        }).start();
    }

    /**
     * Runs its query on the calling thread, unlike the other reloads. Clearing actionType first
     * keeps message 3 from starting the batch again.
     */
    private void reloadOrders() {
        actionType = 0;
        final List<ProductOrderAndItems> orderList = TakeoutOrderHelper.queryOrders(orderSource, orderState, 0, false, 15);
        queriedOrders.clear();
        queriedOrders.addAll(orderList);

        messageHandler.sendEmptyMessage(3);

    }


    /**
     * Called from the worker thread in handleTakeOutOrders while insertedOrders is locked. Each
     * order in updatedOrders is passed to cancelCompletedWebOrder.
     */
    private void applyUpdatedOrders() {
        for (ProductOrderAndItems order : updatedOrders) {
            WebOrderHelper.cancelCompletedWebOrder(order);
        }
    }

    /**
     * With neither filter set, the summary row is hidden and the unselected icon is shown.
     * Otherwise a null side lists every option. For example, a chosen source with a null state
     * shows the source name followed by all six state names.
     */
    private void refreshSelectResult() {
        if (orderSource == null && orderState == null) {
            selectResultLl.setVisibility(View.GONE);
            selectIv.setImageResource(R.drawable.takeout_order_unselect);
        } else {
            selectIv.setImageResource(R.drawable.takeout_order_selected);
            selectResultLl.setVisibility(View.VISIBLE);
            StringBuilder selectText = new StringBuilder();
            selectText.append(ViewUtil.getString2(R.string.takeout_source));
            if (orderSource == null) {
                selectText.append(ViewUtil.getString2(R.string.order_source_ziying));
                selectText.append("、");
                selectText.append(ViewUtil.getString2(R.string.order_source_ele));
                selectText.append("、");
                selectText.append(ViewUtil.getString2(R.string.order_source_meituan));
                selectText.append("；");
            } else {
                selectText.append(orderSource.getName());
                selectText.append("；");
            }

            selectText.append(ViewUtil.getString2(R.string.takeout_state));
            if (orderState == null) {
                selectText.append(ViewUtil.getString2(R.string.stay_receive));
                selectText.append("、");
                selectText.append(ViewUtil.getString2(R.string.stay_kds));
                selectText.append("、");
                selectText.append(ViewUtil.getString2(R.string.stay_ship));
                selectText.append("、");
                selectText.append(ViewUtil.getString2(R.string.stay_checkout));
                selectText.append("、");
                selectText.append(ViewUtil.getString2(R.string.order_canceled));
                selectText.append("、");
                selectText.append(ViewUtil.getString2(R.string.order_completed));
                selectText.append("；");
            } else {
                selectText.append(orderState.getName()).append(";");
            }

            selectResultTv.setText(selectText.toString());
        }
    }

    /**
     * Reached through the click listeners installed by the generated binder. The selector is
     * passed the current source and state.
     */
    @OnClick({R.id.right_tv_setting, R.id.right_tv_select, R.id.right_iv_scan})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_tv_setting:
                ActivityNavigator.openTakeOutSetting(this);
                break;
            case R.id.right_tv_select:
                ActivityNavigator.openTakeOutSelector(this, orderSource, orderState);
                break;
            case R.id.right_iv_scan:
                ActivityNavigator.openWebOrderScanSearch(this);
                break;
        }
    }

    @Subscribe
    public void onOrderStateEvent(OrderStateEvent event) {
        // The position is checked against the list bounds before the state is written, and loading
        // is dismissed in every case.
        int position = event.getPostion();
        Logger.error("chl", "position == " + position);
        if (position >= 0 && position < orders.size()) {
            int state = event.getState();
            orders.get(position).setState(state);
        }
        dismissLoading();
    }

    /**
     * 收到自动操作的回应
     *
     * @param event
     */
    @Subscribe
    public void onTakeOutOrderAutoEvent(final TakeOutOrderAutoEvent event) {
        // Posted to the handler, so the list and adapter change on the main thread whatever thread
        // delivered the event. Only the first order with a matching order number is updated.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                showLoadingRes(R.string.takeout_order_auto_processing);

                int state = event.getState();
                String orderNo = event.getOrderNo();
                int size = orders.size();
                for (int index = 0; index < size; index++) {
                    if (orderNo.equals(orders.get(index).getOrderNo())) {
                        Logger.error("chl", "onTakeOutOrderAutoEvent index >>> " + index);
                        orders.get(index).setState(state);
                        orders.get(index).setLogisticsOrderUid(event.getLogisticsOrderUid());
                        orders.get(index).setLogisticsPlatform(event.getPlatform());
                        orderAdapter.notifyItemChanged(index);
                        break;
                    }
                }

                dismissLoading();
            }
        });
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        // Only responses whose tag was added through addRequestTag are handled. Every batch tag
        // contains "batch", and the response is taken to belong to batchOrders.get(0).
        if (requestTags.contains(tag)) {
            if (tag.contains("batch")) {
                ProductOrderAndItems batchOrder = batchOrders.get(0);
                int orderId = batchOrder.getId();
                int orderIndex = orders.indexOf(batchOrder);
                // On success, the new state goes into the cache and the visible row. Checkout may
                // stop the batch, delivery saves a ticket for delivery types 0 and 4, and then the
                // next order is started.
                if (apiRespondData.isSuccess()) {
                    OrderStateResult orderStateResult = (OrderStateResult) apiRespondData.getResult();
                    int result = orderStateResult.getState();
                    int dirty = orderStateResult.getIsDirty();
                    OrderCache.getInstance().updateState(orderId, result);

                    //更新UI state
                    if (orderIndex != -1) {
                        orders.get(orderIndex).setState(result);
                        orderAdapter.notifyItemChanged(orderIndex);
                    }

                    if (tag.equals(logTag + "checkoutOrders_batch")) {
                        // A false result ends the batch here: the head stays in batchOrders and no
                        // next request is sent.
                        if (!handleCheckoutResult(batchOrder, dirty)) {
                            dismissLoading();
                            return;
                        }

                        //删除挂单
                        WebOrderHelper.deleteHangReceipt(batchOrder.getDeliveryType(), result, batchOrder.getOrderNo());
                    } else if (tag.equals(logTag + "deliveryOrders_batch")) {
                        //配送类型为0或4时才存挂单
                        if (batchOrder.getDeliveryType().intValue() == 0 || batchOrder.getDeliveryType().intValue() == 4)
                            WebOrderHelper.saveOrderAsTicket(batchOrder);
                    }

                    // processNextBatch picks the next request by this same tag, so one batch keeps
                    // a single action throughout.
                    processNextBatch(tag);
                } else {
                    // On failure, a state returned by the server is still applied. The first
                    // server message is shown unless a failed checkout reported state 4, in which
                    // case its dirty flag is handled as on success.
                    int dirty = -1;
                    if (apiRespondData.getResult() != null) {
                        //更新
                        OrderStateResult orderStateResult = (OrderStateResult) apiRespondData.getResult();
                        if (orderStateResult != null) {
                            int result = orderStateResult.getState();
                            OrderCache.getInstance().updateState(orderId, result);

                            //更新UI state
                            if (orderIndex != -1) {
                                orders.get(orderIndex).setState(result);
                                orderAdapter.notifyItemChanged(orderIndex);
                            }

                            if (tag.equals(logTag + "checkoutOrders_batch") && result == 4) {
                                dirty = orderStateResult.getIsDirty();
                                if (!handleCheckoutResult(batchOrder, dirty)) {
                                    dismissLoading();
                                    return;
                                }
                            }

                            //删除挂单
                            WebOrderHelper.deleteHangReceipt(batchOrder.getDeliveryType(), result, batchOrder.getOrderNo());
                        }
                    }

                    if (dirty == -1) {
                        String[] errors = apiRespondData.getMessages();
                        if (errors != null && errors.length > 0) {
                            showToastText(errors[0]);
                        }
                    }

                    processNextBatch(tag);
                }

            } else if (tag.equals(logTag + "memberInfo")) {
                // On success, the customer whose number equals the order's customer number is
                // cached under the order number before checkout. With no match, checkout still
                // runs without a customer.
                if (apiRespondData.isSuccess()) {
                    SdkCustomerSearch customerSearch = (SdkCustomerSearch) apiRespondData.getResult();
                    Productorder order = batchOrders.get(0);
                    for (SdkCustomer customer : customerSearch.getSdkCustomers()) {
                        //找到该网单的会员
                        if (customer.getNumber().equals(order.getCustomerNumber())) {
                            TicketCustomer ticketCustomer = new TicketCustomer(customer, order.getOrderNo());
                            CustomerCache.getInstance().addCustomer(ticketCustomer);
                            break;
                        }
                    }

                    checkoutBatch(order.getOrderNo());
                } else {
                    //查询会员失败，跳过该网单
                    batchOrders.remove(0);
                    if (batchOrders.size() > 0) {
                        Productorder order = batchOrders.get(0);
                        String phone = order.getCustomerNumber();
                        if (!TextUtils.isEmpty(phone)) {
                            //查询会员
                            queryMemberInfo(phone);
                        } else {
                            //批量结算
                            checkoutBatch(order.getOrderNo());
                        }
                    } else {
                        reloadOrders();
                        dismissLoading();
                    }
                }
            }
        }
    }

    /**
     * Dirty 0 with a pay type other than 2 loads the order into the sale, opens its detail and
     * returns false, which pauses the batch. Pay type 2 saves a local ticket after a one-second
     * pause and posts a receipt print once the ticket exists. Any other dirty value shows an
     * already-checked-out toast. Only the first case returns false.
     */
    private boolean handleCheckoutResult(ProductOrderAndItems order, int dirty) {
        if (dirty == 0) {
            if (order.getPayType() != 2) {
                WebOrderHelper.loadWebOrderToSale(order);
                TakeoutOrderHelper.openOrderDetail(this, order);

                return false;
            } else {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                WebOrderHelper.saveLocalOrderAsync(order, null, false, new TicketCallback() {
                    @Override
                    public void onTicket(Ticket ticket) {
                        List<Product> products = WebOrderHelper.buildProducts(order);
                        BusService.getInstance().post(new ReceiptPrinter(ticket, products, 0, null));
                    }
                });
            }
        } else {
            showToastRes(R.string.takeout_order_have_checkouted);
        }

        return true;
    }


    /**
     * The reply comes back to onHttpRespond under logTag plus memberInfo, which continues with
     * checkout or skips the order.
     */
    private void queryMemberInfo(String phone) {
        String tag = logTag + "memberInfo";
        WebOrderHelper.queryCustomerByNumber(phone, tag);
        addRequestTag(tag);
    }

    /**
     * Does nothing when batchOrders is already empty. Otherwise the finished head is dropped: with
     * 3 queued, the second becomes the head and gets the same action, and after the last one the
     * list reloads.
     */
    private void processNextBatch(String tag) {
        if (batchOrders.size() > 0) {
            batchOrders.remove(0);
            if (batchOrders.size() > 0) {
                ProductOrderAndItems order = batchOrders.get(0);
                if (tag.equals(logTag + "receivedOrders_batch")) {
                    receiveBatch(order.getOrderNo());
                } else if (tag.equals(logTag + "deliveryOrders_batch")) {
                    deliverBatch(order.getOrderNo());
                } else if (tag.equals(logTag + "checkoutOrders_batch")) {
                    String phone = order.getCustomerNumber();
                    if (!TextUtils.isEmpty(phone)) {
                        //查询会员
                        queryMemberInfo(phone);
                    } else {
                        //批量结算
                        checkoutBatch(order.getOrderNo());
                    }
                }
            } else {
                reloadOrders();
                dismissLoading();
            }
        }
    }

    /**
     * The same pattern serves deliverBatch and receiveBatch. The action's tag lets onHttpRespond
     * tell the replies apart, and it joins requestTags only when the helper call returns true.
     */
    private void checkoutBatch(String orderId) {
        String tag = logTag + "checkoutOrders_batch";
        if (WebOrderHelper.completeWebOrder(orderId, tag))
            addRequestTag(tag);
    }

    private void deliverBatch(String orderId) {
        String tag = logTag + "deliveryOrders_batch";

        if (WebOrderHelper.shipWebOrder(orderId, tag))
            addRequestTag(tag);
    }

    /**
     * Needs no server reply. Each order is set to state 100 in the cache and the list, printed and
     * removed, and then the method calls itself on the new head. A batch of n orders therefore
     * runs n nested calls on one thread, each with a 100 ms pause.
     */
    private void kdsBatch(ProductOrderAndItems order) {
        int orderId = order.getId();

        //第一步，更改本地状态
        OrderCache.getInstance().updateState(orderId, 100);

        //更新UI state
        int index = orders.indexOf(order);
        Logger.error("chl", "batch position = " + index);
        if (index != -1) {
            orders.get(index).setState(100);
            orderAdapter.notifyItemChanged(index);
        }

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //第二步，出单
        WebOrderHelper.printWebOrder(order);

        batchOrders.remove(0);
        if (batchOrders.size() > 0) {
            kdsBatch(batchOrders.get(0));
        } else {
            reloadOrders();
            dismissLoading();
        }
    }

    private void receiveBatch(String orderId) {
        String tag = logTag + "receivedOrders_batch";
        if (WebOrderHelper.confirmNewWebOrder(orderId, tag))
            addRequestTag(tag);
    }

    /**
     * The whole displayed list is copied into batchOrders, and the action is chosen by comparing
     * the state filter's name with the state strings. A name matching none of them starts nothing.
     * orderState must be non-null here whenever actionType is non-zero.
     */
    private void startBatchProcess() {
        if (actionType == 0)
            return;

        batchOrders.clear();
        if (ListUtils.isNotEmpty(orders)) {
            batchOrders.addAll(orders);
            ProductOrderAndItems batchOrder = batchOrders.get(0);
            String orderNo = batchOrder.getOrderNo();
            String state = orderState.getName();
            if (state.equals(ViewUtil.getString2(R.string.stay_receive))) {
                //批量接单
                showLoadingRes(R.string.takeout_order_batch_receive);
                receiveBatch(orderNo);
            } else if (state.equals(ViewUtil.getString2(R.string.stay_kds))) {
                //批量出单
                showLoadingRes(R.string.takeout_order_batch_kds);
                kdsBatch(batchOrder);
            } else if (state.equals(ViewUtil.getString2(R.string.stay_ship))) {
                //批量送单
                showLoadingRes(R.string.takeout_order_batch_delivery);
                deliverBatch(orderNo);
            } else if (state.equals(ViewUtil.getString2(R.string.stay_checkout))) {
                //批量结算
                showLoadingRes(R.string.takeout_order_batch_checkout);
                String phone = batchOrder.getCustomerNumber();
                if (!TextUtils.isEmpty(phone)) {
                    //查询会员
                    queryMemberInfo(phone);
                } else {
                    //批量结算
                    checkoutBatch(orderNo);
                }
            }
        }

    }

    /**
     * Switches between the list and the empty view. Visibility changes only when the list's
     * current visibility is the opposite one, so repeated calls with the same value do nothing.
     */
    private void showOrderList(boolean show) {
        if (show) {
            if (ordersRecyclerView.getVisibility() == View.GONE) {
                ordersRecyclerView.setVisibility(View.VISIBLE);
                orderNullRl.setVisibility(View.GONE);
            }
        } else if (ordersRecyclerView.getVisibility() == View.VISIBLE) {
            ordersRecyclerView.setVisibility(View.GONE);
            orderNullRl.setVisibility(View.VISIBLE);
        }
    }
}
