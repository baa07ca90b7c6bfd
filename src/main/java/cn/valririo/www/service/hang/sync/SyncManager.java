package cn.valririo.www.service.hang.sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.log.Logger;
import cn.valririo.network.entity.NotifyMessage;
import cn.valririo.www.service.socket.NotifySyncService;
import cn.valririo.www.vo.SdkSync;
import cn.valririo.www.vo.notification.NotifyMessageDetail;

/**
 * Takes what the notify server sends (NotifySyncService) and hands it to the parts of the app
 * that registered for it: sync rows (stock flows and the like sent from another store or the
 * back office), detail messages of type 2000, and remote commands (type 4100). A refresh request
 * (type 4000) makes the client fetch every pending notification again. Rows received before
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

    /** The server asks for a full refresh: fetch every pending notification again. */
    public void onRefresh() {
        Logger.printChunked("SyncManager onRefresh");
        NotifySyncService.getInstance().reconnect();
    }

    public void handleCommand(NotifyMessage command) {
        Logger.printChunked("SyncManager command = " + command.MessageContent);
        for (Listener listener : listeners) {
            listener.onCommand(command);
        }
    }
}
