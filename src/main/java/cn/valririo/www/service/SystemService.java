package cn.valririo.www.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.cart.NetworkUtil;
import app.customer.WebOrderHelper;
import app.data.dao.ProductCkDao;
import app.json.JsonHelper;
import app.log.Logger;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.SyncDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.hangorder.TicketStockUpdater;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.mo.StockFlowsInItem;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.TicketUploadEvent;
import cn.valririo.www.otto.WebOrderEvent;
import cn.valririo.www.selling.TicketUtil;
import cn.valririo.www.service.hang.sync.SyncManager;
import cn.valririo.www.service.socket.NotifySyncService;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSync;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.notification.NotifyData;
import cn.valririo.www.vo.notification.NotifyMessageDetail;

/**
 * The app's long-running foreground service. While it runs it keeps the connection to the notify
 * (sync) server open, so data changed on the back office reaches the terminal, and sends the
 * tickets stored on the till to the server (uploadTickets). ManagerApp starts
 * it with startAllService once an account is signed in; exitApp and logout stop it.
 * getInstance() is non-null exactly while the service is alive.
 */
public class SystemService extends Service {

    private static volatile SystemService instance;

    private boolean syncStarted;

    /** Milliseconds between two rounds of the ticket upload. */
    private static final long TICKET_UPLOAD_INTERVAL = 10000;

    /** Failed tries after which a ticket waits until the upload counts are reset. */
    private static final int TICKET_UPLOAD_TRIES = 3;

    /** Rounds after which the upload counts are reset (the first round resets them too). */
    private static final int TICKET_UPLOAD_RESET_ROUNDS = 60;

    private final Runnable ticketUpload = this::uploadTickets;

    private int uploadRounds;

    private int uploadsPending;

    private final HashMap<Long, Integer> uploadStates = new HashMap<>();

    /**
     * What the notify connection receives. Sync rows (stock flows sent from another store) are
     * stored for the flow sync screens (SyncDao). A notice of type 2000 carries web orders (each
     * NotifyData's content one ProductOrderAndItems): WebOrderHelper.autoProcessOrders stores them
     * and hands those new to this device to the web-order worker when the automatic switch is on
     * (signs them received otherwise); the new ones go to the sale and takeout screens as a
     * WebOrderEvent of type 0.
     */
    private static final SyncManager.Listener NOTICES = new SyncManager.Listener() {
        @Override
        public void onSyncs(List<SdkSync> syncs) {
            for (SdkSync sync : syncs) {
                SyncDao.getInstance().update(sync);
                // a stock flow sent to this store (12): its items, as this store's products, are the
                // rows the flow sync screens count and take in (product_ck, by the sync's uid)
                if (sync.getSyncTypeNumber() == 12 && sync.getJson() != null) {
                    for (StockFlowsInItem item : JsonHelper.parseList(sync.getJson(), "stockFlowsInItems", StockFlowsInItem.class)) {
                        SdkProduct product = ProductDao.getInstance().queryByUid(item.getProductUid());
                        if (product != null) {
                            SdkProductCK ck = new SdkProductCK(product, sync.getUid());
                            ck.setUpdateStock(item.getQty());
                            ProductCkDao.getInstance().update(ck);
                        }
                    }
                }
            }
        }

        @Override
        public void onDetail(NotifyMessageDetail detail) {
            List<ProductOrderAndItems> orders = new ArrayList<>();
            for (NotifyData data : detail.getDetailData()) {
                orders.add(JsonHelper.parse(data.getMessageContent(), ProductOrderAndItems.class));
            }
            final WebOrderEvent event = new WebOrderEvent();
            event.setProductOrderAndItems(new ArrayList<ProductOrderAndItems>());
            event.getProductOrderAndItems().addAll(WebOrderHelper.autoProcessOrders(orders, null));
            if (!event.getProductOrderAndItems().isEmpty()) {
                ManagerApp.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        BusProvider.getInstance().post(event);
                    }
                });
            }
        }
    };

    public static SystemService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ManagerApp.startForegroundNotification(this);
        SyncManager.getInstance().addListener(NOTICES);
        startSync();
        uploadTickets();
        // type 0: the service is up (the cashier sign-in goes on with its local check then)
        BusProvider.getInstance().post(new InitEvent());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    private void startSync() {
        if (RamState.account == null || !RamState.account.isCorrect()) {
            Logger.printChunked("SystemService: no signed-in account, sync not started");
            return;
        }
        try {
            NotifySyncService.getInstance().start();
            syncStarted = true;
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * One round of the ticket upload: each stored ticket not yet sent (sentState 1, or 5 for a sent
     * ticket reversed since) goes to the server on its own; an accepted one is marked sent (0, 4
     * for a reversal), a failed one counts a try (uploadCount) and goes again in a later round, a
     * sale until it has failed TICKET_UPLOAD_TRIES times since its count was last reset (the reset
     * covers sentState 1, not a reversal). The next round starts when all have answered; the states
     * reached go to the history list as a TicketUploadEvent.
     */
    private void uploadTickets() {
        if (instance != this) {
            return;
        }
        if (uploadRounds++ % TICKET_UPLOAD_RESET_ROUNDS == 0) {
            TicketDao.getInstance().resetUploadCounts();
        }
        List<SdkTicketAdd> tickets = new ArrayList<>();
        if (NetworkUtil.isNetworkAvailable()) {
            tickets = TicketStockUpdater.fixTicketAdds(TicketDao.getInstance().queryTicketAdds(
                    "(sentState=? AND uploadCount<?) OR sentState=?", new String[]{"1", "" + TICKET_UPLOAD_TRIES, "5"}));
        }
        uploadsPending = tickets.size();
        if (uploadsPending == 0) {
            ManagerApp.getInstance().getHandler().postDelayed(ticketUpload, TICKET_UPLOAD_INTERVAL);
        }
        for (final SdkTicketAdd ticket : tickets) {
            Map<String, Object> data = new HashMap<>(ApiUrls.CachedValues);
            List<SdkTicketAdd> one = new ArrayList<>();
            one.add(ticket);
            data.put("tickets", one);
            ApiClient.request(ApiUrls.TicketAddUrl, null, this, data, null, null, null, new ApiCallback() {
                @Override
                public void success(ApiRespondData apiRespondData) {
                    uploaded(ticket, apiRespondData.isSuccess() || TicketUtil.isIgnorableError(apiRespondData.getAllErrorMessage()));
                }

                @Override
                public void error(ApiRespondData apiRespondData) {
                    uploaded(ticket, TicketUtil.isIgnorableError(apiRespondData.getAllErrorMessage()));
                }
            });
        }
    }

    private void uploaded(SdkTicketAdd ticket, boolean accepted) {
        int sentState = (ticket.getReversedFlag() ? 4 : 0) + (accepted ? 0 : 1);
        TicketDao.getInstance().updateSendState(ticket, sentState, accepted ? 0 : ticket.getUploadCount() + 1);
        uploadStates.put(ticket.getUid(), sentState);
        if (--uploadsPending == 0) {
            TicketUploadEvent event = new TicketUploadEvent();
            event.setTicketStatusMap(new HashMap<>(uploadStates));
            BusProvider.getInstance().post(event);
            ManagerApp.getInstance().getHandler().postDelayed(ticketUpload, TICKET_UPLOAD_INTERVAL);
        }
    }

    @Override
    public void onDestroy() {
        if (syncStarted) {
            try {
                NotifySyncService.getInstance().stop();
            } catch (Exception e) {
                Logger.logException(e);
            }
            syncStarted = false;
        }
        SyncManager.getInstance().removeListener(NOTICES);
        ManagerApp.getInstance().getHandler().removeCallbacks(ticketUpload);
        stopForeground(true);
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
