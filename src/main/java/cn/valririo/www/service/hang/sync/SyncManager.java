package cn.valririo.www.service.hang.sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.data.dao.DatabaseHelper;
import app.log.Logger;
import app.net.ThreadPools;
import cn.valririo.network.entity.NotifyMessage;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.FirstApiSync;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.vo.SdkSync;
import cn.valririo.www.vo.notification.NotifyMessageDetail;

/**
 * Takes what the notify server sends (NotifySyncService) and hands it to the parts of the app
 * that registered for it: sync rows (stock flows and the like sent from another store or the
 * back office), detail messages of type 2000, and remote commands (type 4100). A refresh request
 * (type 4000: the shop's data changed) makes the client sync its data again. Rows received before
 * anyone listens are kept and handed to the first listener.
 */
public class SyncManager {

    /** Receives what the notify server sends; every method has an empty default. */
    public interface Listener {
        default void onSyncs(List<SdkSync> syncs) {
        }

        default void onDetail(NotifyMessageDetail detail) {
        }

        default void onCommand(NotifyMessage command) {
        }
    }

    private static final SyncManager INSTANCE = new SyncManager();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private final List<SdkSync> pending = new ArrayList<>();

    public static SyncManager getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
        List<SdkSync> waiting;
        synchronized (pending) {
            waiting = new ArrayList<>(pending);
            pending.clear();
        }
        if (!waiting.isEmpty()) {
            listener.onSyncs(waiting);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Rows received while nobody listened. */
    public List<SdkSync> getPending() {
        synchronized (pending) {
            return Collections.unmodifiableList(new ArrayList<>(pending));
        }
    }

    public void applyList(List<SdkSync> syncs) {
        if (syncs == null || syncs.isEmpty()) {
            return;
        }
        Logger.printChunked("SyncManager applyList size = " + syncs.size());
        if (listeners.isEmpty()) {
            synchronized (pending) {
                pending.addAll(syncs);
            }
            return;
        }
        for (Listener listener : listeners) {
            listener.onSyncs(syncs);
        }
    }

    public void applyDetail(NotifyMessageDetail detail) {
        for (Listener listener : listeners) {
            listener.onDetail(detail);
        }
    }

    /**
     * The server says the shop's data changed (rows of synced entities saved elsewhere): the
     * registered entities are synced again from their last sync on, on a pool thread (the notice
     * comes on the socket's reader thread), then the product screens reload (TYPE_PRODUCT).
     */
    public void onRefresh() {
        Logger.printChunked("SyncManager onRefresh");
        ThreadPools.getCpuPool().execute(new Runnable() {
            @Override
            public void run() {
                FirstApiSync.refresh(RamState.account, DatabaseHelper.registeredEntities);
                ManagerApp.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        RefreshEvent event = new RefreshEvent();
                        event.setType(RefreshEvent.TYPE_PRODUCT);
                        BusProvider.getInstance().post(event);
                    }
                });
            }
        });
    }

    public void handleCommand(NotifyMessage command) {
        Logger.printChunked("SyncManager command = " + command.MessageContent);
        for (Listener listener : listeners) {
            listener.onCommand(command);
        }
    }
}
