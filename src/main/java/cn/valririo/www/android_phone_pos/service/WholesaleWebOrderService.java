/*
 * Background service that polls a wholesale order-count endpoint. onCreate starts a daemon Timer
 * that fires at once and then every 115 seconds. Each tick sends a request unless the static
 * stopped flag is set or an earlier request has not yet returned. A successful reply supplies the
 * startTime for the next query, and a positive count posts a RefreshEvent of the
 * new-wholesale-web-order type on the Otto bus. The static start and stop helpers set stopped
 * before starting or stopping the service, so ticks pause as soon as a stop is asked for.
 */
package cn.valririo.www.android_phone_pos.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.ApiUrls;
import app.log.Logger;
import cn.valririo.www.http.request.ApiClient;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.vo.WholesaleWebOrderPollResult;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WholesaleWebOrderService extends Service {

    /**
     * Null until the first successful reply, so the first request sends startTime as null; after
     * that, each successful reply replaces it with the reply's nextQueryTime.
     */
    private String nextQueryTime = null;
    private Timer timer = null;
    /**
     * Static, so the static helpers, the lifecycle methods and the timer task all share it; the
     * timer task checks it on every tick.
     */
    public static boolean stopped;
    /**
     * 正在请求
     */
    private boolean requesting = false;
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this object, so a newer
     * instance is not wiped out by an older one being destroyed.
     */
    public static WholesaleWebOrderService instance;

    @Override
    public void onCreate() {
        Logger.d("tester", "WholesaleWebOrderService oncreate!!!!");
        stopped = false;
        startPolling();
        instance = this;
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startPolling() {
        // true makes the timer thread a daemon, so it does not keep the process alive by itself.
        timer = new Timer(true);
        // Scheduled below with no initial delay and a fixed 115000 ms period, that is one tick
        // every 115 seconds.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Skipping while requesting keeps at most one poll request in flight; a tick that
                // lands during a request is dropped, not queued, so the next attempt comes one
                // full period later.
                if (!WholesaleWebOrderService.stopped && !requesting) {
                    queryWholesaleOrders();
                }
            }
        };
        //开启定时查询
        timer.schedule(task, 0, 115000);
    }

    @Override
    public void onDestroy() {
        Logger.d("tester", "WholesaleWebOrderService onDestroy!!!!");
        stopped = true;
        if (timer != null) {
            // cancel stops future ticks; stopped, set just above, also covers a tick that is
            // already running.
            timer.cancel();
            timer = null;
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request calls ManagerApp.startForegroundNotification and clears stopped;
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // start intents are still pending.
        ManagerApp.startForegroundNotification(this);
        stopped = false;
        return START_NOT_STICKY;
    }

    public void queryWholesaleOrders() {
        // Set before sending and cleared only in the two callbacks below, so ticks resume only
        // after one of them has run.
        requesting = true;
        String url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/OrderOrTicketZdwlApi/countInitOrder");
        // A copy of the shared cached values, so adding startTime does not change
        // ApiUrls.CachedValues.
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("startTime", nextQueryTime);
        ApiClient.execute(
                url,
                ManagerApp.getRequestTag(),
                params,
                WholesaleWebOrderPollResult.class,
                null,
                new ApiCallback() {
                    @Override
                    public void success(ApiRespondData response) {
                        Logger.d("tester", "批发网单轮询问json====>" + response.getRaw());
                        WholesaleWebOrderPollResult pollResult = (WholesaleWebOrderPollResult) response.getResult();
                        if (pollResult != null) {
                            // Updated even when the count is zero, so the next poll always uses
                            // the latest server time; a null result leaves the previous value in
                            // place.
                            nextQueryTime = pollResult.getNextQueryTime();
                            // For example, a totalCount of 3 posts one refresh event, not three; a
                            // totalCount of 0 posts none.
                            if (pollResult.getTotalCount() > 0) {
                                RefreshEvent event = new RefreshEvent();
                                event.setType(RefreshEvent.TYPE_NEW_WHOLESALE_WEB_ORDER);
                                BusProvider.getInstance().post(event);
                            }
                        }
                        requesting = false;

                    }

                    @Override
                    public void error(ApiRespondData response) {
                        // nextQueryTime is left unchanged on error, so the next tick repeats the
                        // same startTime.
                        requesting = false;
                    }
                }
        );
    }

    public static void stopService(Context context) {
        // Set before stopService, so the timer task stops sending even before onDestroy runs.
        stopped = true;
        context.stopService(new Intent(context, WholesaleWebOrderService.class));
    }

    public static void startWholesaleService(Context context) {
        stopped = false;
        context.startService(new Intent(context, WholesaleWebOrderService.class));
    }
}
