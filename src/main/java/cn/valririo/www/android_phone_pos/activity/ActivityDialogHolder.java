package cn.valririo.www.android_phone_pos.activity;

import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.http.vo.ApiRespondData;

/**
 * The online-payment reply handling of a paying screen ({@link OnlinePayResultHandler}) under the
 * names the checkout, member upgrade and prepaid card screens use: the reply of a pay-status
 * query goes to {@link #handleRespond} and ends in the loading dialog ({@link #getLoadingDialog})
 * or in the screen's callbacks: paid ({@link #onSuccess}/{@link #onPaySuccess}), still waiting
 * ({@link #onRetry}/{@link #repay}), asked for payment ({@link #onPayRequested}).
 */
public class ActivityDialogHolder extends OnlinePayResultHandler {

    /** Whether the loading dialog shows the results (false: the screen shows them itself). */
    private final boolean showResults;

    public ActivityDialogHolder(BaseActivity activity) {
        this(activity, true);
    }

    public ActivityDialogHolder(BaseActivity activity, boolean showResults) {
        super(activity);
        this.showResults = showResults;
    }

    public boolean isShowResults() {
        return showResults;
    }

    public LoadingDialog getLoadingDialog() {
        return progressDialog;
    }

    public void setLoadingDialog(LoadingDialog loadingDialog) {
        this.progressDialog = loadingDialog;
    }

    /** True until the first status query was answered "waiting". */
    public boolean isFirstRequest() {
        return pollingEnabled;
    }

    public void setFirstRequest(boolean firstRequest) {
        this.pollingEnabled = firstRequest;
    }

    /** type 0 paying, 1 cancelling, 2 only asking. */
    public void handleRespond(ApiRespondData respond, String tag, int type) {
        dispatchPayStatus(respond, tag, type);
    }

    public void onPayError(String tag, String msg) {
        postFailure(tag, msg);
    }

    public void showErrorText(String tag, String msg) {
        postFailure(tag, msg);
    }

    public void showResultId(String tag, int msgRes) {
        postSuccess(tag, msgRes);
    }

    public void showResultText(String tag, String msg) {
        postWarning(tag, msg);
    }

    @Override
    public final void onPaymentConfirmed(String tag) {
        onSuccess(tag);
        onPaySuccess(tag);
    }

    @Override
    public final void retryQuery(String tag) {
        onRetry(tag);
        repay(tag);
    }

    @Override
    public void onPending(String tag) {
        onPayRequested(tag);
    }

    public void onSuccess(String respondTag) {
    }

    public void onPaySuccess(String respondTag) {
    }

    public void onRetry(String respondTag) {
    }

    public void repay(String respondTag) {
    }

    public void onPayRequested(String respondTag) {
    }

    /** A result text of the payment (e.g. from a pay terminal). */
    public void onPayResult(String payResult) {
    }
}
