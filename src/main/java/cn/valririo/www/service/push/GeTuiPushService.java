package cn.valririo.www.service.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import app.log.Logger;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.SdkKitchenProductItem;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.NotifyEvent;

/**
 * Receives the messages that the Getui push SDK hands to the app (registered with
 * PushManager.registerPushIntentService). Transparent messages are kept in {@link #messages};
 * kitchen "dish served" messages are turned into {@link #kitchenItems} and announced with a
 * NotifyEvent of type 0, which the main screen shows.
 */
public class GeTuiPushService extends IntentService {

    /** Extra holding the message payload (UTF-8 JSON text). */
    public static final String EXTRA_PAYLOAD = "payload";

    /** Extra holding the client id given by the push server. */
    public static final String EXTRA_CLIENT_ID = "clientid";

    public static final List<String> messages = new ArrayList<>();

    public static final List<SdkKitchenProductItem> kitchenItems = new ArrayList<>();

    public static String clientId;

    public GeTuiPushService() {
        super("GeTuiPushService");
    }

    /** Hands one received message to the service (what the push SDK does on arrival). */
    public static void deliver(Context context, String payload) {
        Intent intent = new Intent(context, GeTuiPushService.class);
        intent.putExtra(EXTRA_PAYLOAD, payload);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String cid = intent.getStringExtra(EXTRA_CLIENT_ID);
        if (cid != null) {
            clientId = cid;
            Logger.printChunked("GeTui clientid = " + cid);
        }
        String payload = intent.getStringExtra(EXTRA_PAYLOAD);
        if (payload != null) {
            onReceiveMessageData(payload);
        }
    }

    void onReceiveMessageData(String payload) {
        Logger.printChunked("GeTui message = " + payload);
        SdkKitchenProductItem item = parseKitchenItem(payload);
        if (item != null) {
            synchronized (kitchenItems) {
                kitchenItems.add(item);
            }
            NotifyEvent event = new NotifyEvent();
            event.setType(0);
            BusProvider.getInstance().post(event);
        } else {
            synchronized (messages) {
                messages.add(payload);
            }
        }
    }

    /** A payload that parses as a kitchen product item gives that item, anything else null. */
    private static SdkKitchenProductItem parseKitchenItem(String payload) {
        try {
            SdkKitchenProductItem item = new com.google.gson.Gson().fromJson(payload, SdkKitchenProductItem.class);
            if (item != null && item.getName() != null) {
                return item;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    static Context appContext() {
        return ManagerApp.getInstance();
    }
}
