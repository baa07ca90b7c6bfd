package cn.valririo.www.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import app.customer.WebOrderHelper;
import app.data.dao.ProductCkDao;
import app.json.JsonHelper;
import app.log.Logger;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.SyncDao;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.mo.StockFlowsInItem;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.WebOrderEvent;
import cn.valririo.www.service.hang.sync.SyncManager;
import cn.valririo.www.service.socket.NotifySyncService;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSync;
import cn.valririo.www.vo.notification.NotifyData;
import cn.valririo.www.vo.notification.NotifyMessageDetail;

/**
 * The app's long-running foreground service. While it runs it keeps the connection to the notify
 * (sync) server open, so data changed on the back office reaches the terminal. ManagerApp starts
 * it with startAllService once an account is signed in; exitApp and logout stop it.
 * getInstance() is non-null exactly while the service is alive.
 */
public class SystemService extends Service {

    private static volatile SystemService instance;

    private boolean syncStarted;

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
        stopForeground(true);
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
