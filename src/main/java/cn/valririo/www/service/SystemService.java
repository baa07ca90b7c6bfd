package cn.valririo.www.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.log.Logger;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.service.socket.NotifySyncService;

/**
 * The app's long-running foreground service. While it runs it keeps the connection to the notify
 * (sync) server open, so data changed on the back office reaches the terminal. ManagerApp starts
 * it with startAllService once an account is signed in; exitApp and logout stop it.
 * getInstance() is non-null exactly while the service is alive.
 */
public class SystemService extends Service {

    private static volatile SystemService instance;

    private boolean syncStarted;

    public static SystemService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ManagerApp.startForegroundNotification(this);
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
        stopForeground(true);
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
