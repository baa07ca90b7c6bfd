/*
 * Turns an online-pay status from a server response into follow-up actions for a BaseActivity.
 * dispatchPayStatus reads the pay status from the SdkOnlinePayResult and, depending on the
 * caller's type, schedules a delayed retry, calls a subclass hook, or posts a tagged LoadingEvent
 * on the shared bus. Subclasses supply onPaymentConfirmed and retryQuery and may override
 * onPending. The three post methods send nothing unless progressDialog has been assigned, so a
 * caller must set that field before dispatching if it wants the loading UI updated.
 */
package cn.valririo.www.android_phone_pos.activity;

import app.customer.OnlinePayApi;

import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.vo.SdkOnlinePayResult;

import app.common.util.ViewUtil;

public abstract class OnlinePayResultHandler {

    private BaseActivity activity;
    public LoadingDialog progressDialog;
    /**
     * Set to false by the delayed status-2 task just before retryQuery runs, so a subclass can
     * tell that the retry came from that path.
     */
    public boolean pollingEnabled = true;

    public OnlinePayResultHandler(BaseActivity activity) {
        this.activity = activity;
    }

    public void queryPayStatus(final long orderId, final Integer type) {
        // Sends one of two cancel requests chosen by a global setting: the id-based call also
        // carries type, while the other sends the order id as a string, e.g. 1024 becomes "1024";
        // both are tagged with the activity's tag.
        if (AppSettings.pointExchangeEnabled) {
            OnlinePayApi.cancelPaymentById(null, orderId, type, activity.getTag());
        } else {
            OnlinePayApi.cancelOnlinePay(orderId + "", null, activity.getTag());
        }
    }

    /**
     * Reacts to the pay status in the response; type selects the reaction (0, 1 or 2).
     */
    public void dispatchPayStatus(ApiRespondData respond, final String tag, final int type) {
        // The response result must be an SdkOnlinePayResult, or this cast throws.
        SdkOnlinePayResult onlinePayResult = (SdkOnlinePayResult) respond.getResult();
        int status = onlinePayResult.getPayStatus();
        switch (status) {
            case 2:
                if (type == 0) {
                    // Posting to the window's decor view runs the retry on the UI thread after
                    // AppSettings.refreshIntervalMs instead of blocking the current call.
                    activity.getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pollingEnabled = false;
                            retryQuery(tag);
                        }
                    }, AppSettings.refreshIntervalMs);
                } else if (type == 1) {
                    postFailure(tag, "该单据状态出错");
                } else if (type == 2) {
                    onPending(tag);
                }
                break;

            case 3:
                if (type == 0) {
                    onPaymentConfirmed(tag);
                } else if (type == 1) {
                    postWarning(tag, ViewUtil.getString2(R.string.pay_success_already));
                }
                break;

            case 4:
                if (type == 0 || type == 1) {
                    postFailure(tag, "该单据已经关闭");
                }
                break;

            case 5:
                if (type == 0) {
                    postFailure(tag, "该单据已经取消");
                } else if (type == 1) {
                    postSuccess(tag, R.string.void_payment_successful);
                }
                break;

            case 6:
                if (type == 0 || type == 1) {
                    postFailure(tag, "该单据已经退款");
                }
                break;

            // Any status outside 2 to 6, for example 0, ends as a failure for type 0 and 1; type 2
            // reacts only to status 2, and any other type value never reacts.
            default:
                if (type == 0) {
                    postFailure(tag, activity.getString(R.string.online_pay_fail));
                } else if (type == 1) {
                    postFailure(tag, "该单据取消失败");
                }
                break;
        }
    }

    /**
     * Posts a LoadingEvent with status 2, the given tag and message; skipped when progressDialog
     * is null.
     */
    public void postFailure(String tag, String msg) {
        if (progressDialog != null) {
            LoadingEvent event = new LoadingEvent();
            event.setTag(tag);
            event.setStatus(2);
            event.setMsg(msg);
            BusProvider.getInstance().post(event);
        }
    }

    /**
     * Resolves the string resource through ViewUtil.getString2 before posting a status-1 event, so
     * callers pass a resource id, not text.
     */
    public void postSuccess(String tag, int msg) {
        if (progressDialog != null) {
            LoadingEvent event = new LoadingEvent();
            event.setTag(tag);
            event.setStatus(1);
            event.setMsg(ViewUtil.getString2(msg));
            BusProvider.getInstance().post(event);
        }
    }

    /**
     * Same as postFailure but with status 3; status 3 combined with type 1 is its only caller
     * here.
     */
    public void postWarning(String tag, String msg) {
        if (progressDialog != null) {
            LoadingEvent event = new LoadingEvent();
            event.setTag(tag);
            event.setStatus(3);
            event.setMsg(msg);
            BusProvider.getInstance().post(event);
        }
    }

    public abstract void onPaymentConfirmed(String tag);

    /**
     * Default does nothing, so status 2 with type 2 has no effect unless a subclass overrides
     * this.
     */
    public void onPending(String tag) {

    }

    /**
     * Run from the delayed task scheduled for status 2 with type 0.
     */
    public abstract void retryQuery(String tag);
}
