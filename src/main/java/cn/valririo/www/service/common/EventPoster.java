package cn.valririo.www.service.common;

import android.os.Handler;
import android.os.Looper;

import cn.valririo.www.otto.BusProvider;

/**
 * Posts an event on the app bus from any thread: on the main thread it is delivered at once,
 * from another thread it is handed to the main thread first.
 */
public final class EventPoster {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private EventPoster() {
    }

    public static void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BusProvider.getInstance().post(event);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getInstance().post(event);
                }
            });
        }
    }
}
