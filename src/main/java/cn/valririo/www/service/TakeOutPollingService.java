package cn.valririo.www.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import app.log.Logger;
import cn.valririo.www.service.socket.NotifySyncService;

/**
 * Polls for take-out (web) orders. New orders reach the terminal as notifications of the sync
 * server; this service asks that server for pending notifications every POLL_INTERVAL_MS, so an
 * order is picked up even when its push notification was missed. The static helpers start and
 * stop it from any screen.
 */
public class TakeOutPollingService extends Service {

    public static final long POLL_INTERVAL_MS = 60 * 1000L;

    /** Read by ticks already queued: once set, they skip their request. */
    private static volatile boolean stopped = true;

    private Timer timer;

    public static void start(Context context) {
        startService(context);
    }

    public static void startPolling(Context context) {
        startService(context);
    }

    public static void startService(Context context) {
        stopped = false;
        context.startService(new Intent(context, TakeOutPollingService.class));
    }

    public static void stop(Context context) {
        stopService(context);
    }

    public static void stopService(Context context) {
        stopped = true;
        context.stopService(new Intent(context, TakeOutPollingService.class));
    }

    public static boolean isPolling() {
        return !stopped;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        stopped = false;
        timer = new Timer("TakeOutPolling", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!stopped) {
                    poll();
                }
            }
        }, POLL_INTERVAL_MS, POLL_INTERVAL_MS);
    }

    private void poll() {
        try {
            Logger.printChunked("TakeOutPollingService poll");
            NotifySyncService.getInstance().reconnect();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopped = false;
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopped = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
