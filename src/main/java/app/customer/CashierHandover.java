/*
 * Ends a cashier's shift. handover either posts the shift to the server or completes it locally.
 * In both cases it records the handover time in the local handover table and in the shared
 * in-memory RamState.cashierData. It reports the outcome by posting a LoadingEvent that carries
 * the caller's progress tag on the event bus: status 1 on server success, 2 when the server
 * answers with a failure, and 3 after any local-only completion through notifyHandoverDone.
 * logoutCashier is separate: it can queue a shift report print job, then stops polling services,
 * clears stored settings and resets the in-memory session.
 */
package app.customer;

import android.content.Context;

import app.cart.NetworkUtil;
import app.cart.SettingsStore;
import app.data.dao.DatabaseHelper;
import app.data.dao.HandoverDao;
import app.http.queue.RequestHelper;
import app.http.queue.ResponseListener;
import cn.valririo.www.http.ApiUrls;
import app.print.receipt.CashierReportPrintJob;
import app.print.receipt.HandoverReceiptBuilder;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import app.util.DateUtil;
import app.util.ListUtils;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.hang.BusService;
import cn.valririo.www.vo.CashierInputAmount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收银员交班
 */
public class CashierHandover {

    /**
     * 交班
     *
     * @param cashAmount  现金金额，传空则表示不填现金金额，若非空则表示启用盲交班
     * @param progressTag 进度条事件tag
     */
    public static void handover(final Context context, String cashAmount, final String progressTag) {
        // The time is captured once, before any branching. The server request, the local handover
        // row and the in-memory logout time all carry the same value, even when the reply arrives
        // later.
        final String handoverDatetime = DateUtil.nowDatetime();
        final List<CashierInputAmount> inputAmounts;
        // A non-empty cash amount turns on blind handover. The amount is parsed twice: once into
        // the in-memory real cash, and once into a single input-amount entry with type 1 that is
        // sent to the server. A null or empty amount leaves inputAmounts null, so
        // cashierInputAmount is left out of the request.
        if (app.util.StringUtil.isNotEmpty(cashAmount)) {
            inputAmounts = new ArrayList<>(1);
            RamState.cashierData.setRealCash(app.util.NumberUtils.parseDecimal(cashAmount));
            RamState.cashierData.setBlindHandover(true);
            inputAmounts.add(new CashierInputAmount(1, app.util.NumberUtils.parseDecimal(cashAmount)));
        } else {
            inputAmounts = null;
        }
        // 存在网络
        if (NetworkUtil.isNetworkAvailable()) {
            // 存在未上传的订单
            if (DatabaseHelper.countUnsentTickets() > 0) {
                // Any unsent ticket skips the server call entirely, and the handover finishes
                // locally with the receipt_update_next_time message instead of the offline one.
                notifyHandoverDone(progressTag, handoverDatetime, ManagerApp.getInstance().getString(R.string.receipt_update_next_time));
            } else {
                CashierData cashierData = RamState.cashierData;
                String url = ApiUrls.buildApiUrl("auth/pad/cashier/handover/");
                // The parameters start as a copy of the shared cached values, so the handover
                // fields added below do not end up in ApiUrls.CachedValues.
                Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
                params.put("cashierUid", cashierData.getLoginCashier().getUid());
                params.put("revolvingAmount", cashierData.getRevolvingAmount());
                // The shift window sent to the server runs from the cashier's login time to the
                // handover time captured above.
                params.put("startDatetime", cashierData.getLoginDatetime());
                params.put("endDatetime", handoverDatetime);
                if (ListUtils.isNotEmpty(inputAmounts)) {
                    params.put("cashierInputAmount", inputAmounts);
                }
                RequestHelper.postRequest(url, context, params, null, 0, new ResponseListener() {
                    @Override
                    public void success(ApiRespondData responseData) {
                        // On server success the handover row is inserted the same way as on the
                        // offline path. The cashier data is saved with 1 instead of 0, and the
                        // status 1 event is posted at once rather than after the 500 ms delay.
                        if (responseData.isSuccess()) {
                            // 在线交班，成功，需更新交班时间
                            long handoverId = HandoverDao.getInstance().insertHandover(1, handoverDatetime);
                            // 更新内存的交班信息时间
                            RamState.cashierData.setLogoutDatetime(handoverDatetime);
                            // If the insert returns a negative id, saving the cashier data is
                            // skipped. The logout time is already set and the success event still
                            // fires.
                            if (handoverId > -1) {
                                CashierData.saveCashierData(handoverId, 1);
                            }
                            LoadingEvent event = new LoadingEvent();
                            event.setTag(progressTag);
                            event.setStatus(1);
                            event.setMsg(ManagerApp.getInstance().getString(R.string.handover_success));
                            BusProvider.getInstance().post(event);
                        } else {
                            // A failed reply with no transport error means the server answered.
                            // Status 2 carries its error text, and nothing is recorded locally. A
                            // transport error instead falls back to an offline handover.
                            if (responseData.getVolleyError() == null) {
                                LoadingEvent event = new LoadingEvent();
                                event.setTag(progressTag);
                                event.setStatus(2);
                                event.setMsg(responseData.getAllErrorMessage());
                                BusProvider.getInstance().post(event);
                            } else {
                                notifyHandoverDone(progressTag, handoverDatetime, ManagerApp.getInstance().getString(R.string.offline_handover_success));
                            }
                        }
                    }

                    @Override
                    public void error(ApiRespondData responseData) {
                        // The error callback uses the same split: only a transport error leads to
                        // the offline handover; otherwise status 2 is posted with the server's
                        // messages.
                        if (responseData.getVolleyError() == null) {
                            LoadingEvent event = new LoadingEvent();
                            event.setTag(progressTag);
                            event.setStatus(2);
                            event.setMsg(responseData.getAllErrorMessage());
                            BusProvider.getInstance().post(event);
                        } else {
                            notifyHandoverDone(progressTag, handoverDatetime, ManagerApp.getInstance().getString(R.string.offline_handover_success));
                        }
                    }
                });
            }
        } else {
            // Without a network connection the handover completes locally right away.
            notifyHandoverDone(progressTag, handoverDatetime, ManagerApp.getInstance().getString(R.string.offline_handover_success));
        }
    }

    /**
     * A report is printed only when report is true and the ticket function setting is 0, 1 or 4.
     * The app name check picks which of the two print jobs is posted to the background bus. Both
     * are built from RamState.cashierData before the session state is reset below.
     */
    public static void logoutCashier(boolean report) {
        int ticketFunction = AppSettings.ticketFunction;
        if ((ticketFunction == 0 || ticketFunction == 1 || ticketFunction == 4) && report) {
            if (AppSettings.appName.equals("ump")) {
                CashierReportPrintJob cashierReportPrintJob = new CashierReportPrintJob(RamState.cashierData);
                BusService.getInstance().post(cashierReportPrintJob);
            } else {
                HandoverReceiptBuilder handoverReceiptBuilder = new HandoverReceiptBuilder(RamState.cashierData);
                BusService.getInstance().post(handoverReceiptBuilder);
            }
        }

        // Teardown runs after any print job has been queued with the current cashier data.
        AppSettings.stopPollingServices();

        SettingsStore.clearSettings();

        // Clearing device events and blanking the login time end the in-memory session. The
        // cashierData object itself stays in place.
        RamState.deviceEvents.clear();
        RamState.cashierData.setLoginDatetime("");
    }

    /**
     * 离线交班完成
     *
     * @param progressTag      进度条event tag
     * @param handoverDatetime 交班时间
     * @param msg              更新信息
     */
    private static void notifyHandoverDone(final String progressTag, final String handoverDatetime, final String msg) {
        // 离线交班，需更新交班时间
        long handoverId = HandoverDao.getInstance().insertHandover(1, handoverDatetime);
        // 更新内存的交班信息时间
        RamState.cashierData.setLogoutDatetime(handoverDatetime);
        // A negative handover id skips saving. The cashier data is saved with flag 0 here, against
        // 1 on the online success path.
        if (handoverId > -1) {
            CashierData.saveCashierData(handoverId, 0);
        }
        // The status 3 event is posted through the app handler after 500 ms rather than
        // immediately. The local records above are written before that delay starts.
        ManagerApp.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadingEvent event = new LoadingEvent();
                event.setTag(progressTag);
                event.setStatus(3);
                event.setMsg(msg);
                BusProvider.getInstance().post(event);
            }
        }, 500);
    }
}
