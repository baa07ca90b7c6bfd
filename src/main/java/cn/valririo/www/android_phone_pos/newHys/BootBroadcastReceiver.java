/*
 * Starts the welcome screen after the device finishes booting, for some app builds only: when POS
 * mode is on and the app name is one of three values, or always for doorEntrySystem.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.hangorder.PosSettings;

public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {

            boolean shouldLaunch = PosSettings.isPosMode()
                    && ("elc".equals(AppSettings.appName) || "selfRetail".equals(AppSettings.appName) || "tyro".equals(AppSettings.appName));
            if ("doorEntrySystem".equals(AppSettings.appName)) {
                shouldLaunch = true;
            }

            if (shouldLaunch) {
                Intent launchIntent = new Intent(context, WelcomeActivity.class);
                // Needed because the context here is not an Activity, and starting an activity
                // from such a context requires a new task.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);

            }
        }
    }
}
