/*
 * Checks that the pairing entry in the functions settings opens a screen with the pairing title
 * and loads the configuration page in its web view. Unlike the other settings tests, this one
 * opens the settings without signing in first.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Settings, functions, "pair a Tyro terminal": the Tyro iClient's pairing page opens. */
@RunWith(RobolectricTestRunner.class)
public class TyroPairTerminalActivityTest {

    @Test
    public void pairingOpensTheIclientConfigurationPage() throws Exception {
        Activity settings = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        ((ListView) settings.findViewById(R.id.menu_ls)).performItemClick(null, 3, 3);
        Activity fun = Launch.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        fun.findViewById(R.id.tyro_pair_ll).performClick();
        // The pairing screen is started for a result, so its intent is read from the functions
        // screen's shadow.
        Activity tyro = Launch.launch(shadowOf(fun).getNextStartedActivityForResult().intent);

        assertEquals("Pairing a Tyro terminal with iClient", ((TextView) tyro.findViewById(R.id.title_tv)).getText().toString());
        // Robolectric's web view shadow only records the last URL asked for and fetches nothing,
        // so no network is needed.
        assertEquals("https://iclient.tyro.com/configuration.html", shadowOf((WebView) tyro.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
