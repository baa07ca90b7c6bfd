package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;

/**
 * Follows the loading dialog of a screen's pending request. While {@link #respond} is set (the
 * screen sets it when it sends the request), the dialog's "retry" button calls
 * {@link #onRetry(String)} once (the flag is cleared first). {@link #onSuccess(String)} is what
 * the screen runs when the request went through; the screen's own response handling calls it
 * (see {@link #dispatchSuccess(String)}). It listens on the bus from its creation until its
 * screen is gone.
 */
public abstract class RespondCallback {

    private final Activity activity;
    /** A request is pending and its dialog's answer is wanted. */
    public boolean respond;

    protected RespondCallback(Activity activity) {
        this.activity = activity;
        BusProvider.getInstance().register(this);
    }

    public abstract void onRetry(String respondTag);

    public abstract void onSuccess(String respondTag);

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            BusProvider.getInstance().unregister(this);
            return;
        }
        if (!respond || event.getTag() == null) {
            return;
        }
        if (event.getActionCode() == LoadingDialog.ACTION_RETRY) {
            respond = false;
            onRetry(event.getTag());
        }
    }

    /** Runs {@link #onSuccess(String)} once for the pending request. */
    public void dispatchSuccess(String respondTag) {
        if (respond) {
            respond = false;
            onSuccess(respondTag);
        }
    }
}
