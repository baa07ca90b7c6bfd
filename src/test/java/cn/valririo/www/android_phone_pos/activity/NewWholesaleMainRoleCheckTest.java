package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.data.dao.CashierExtDao;
import cn.garravan.valririo.sync.entity.SyncCashierExt;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.app.AppSettings;

import static org.junit.Assert.assertEquals;

/**
 * The wholesale main screen's role check on its first focus: a cashier without a role of its own
 * (no cashierExt row) is saved as the shop's boss (role 2, zdwlapi/retail/cashier/save), and the
 * app's sync then stores the cashier's role row that the stub server keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class NewWholesaleMainRoleCheckTest {

    @After
    public void leaveWholesale() {
        AppSettings.sensorEnabled = false;
    }

    @Test
    public void theFirstStartMakesTheCashierTheBoss() throws Exception {
        SignedInShop.signIn();
        Activity main = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), NewWholesaleMainActivity.class));
        main.onWindowFocusChanged(true); // the window gains focus, as on a device
        List<SyncCashierExt> ext = CashierExtDao.getInstance().query("cashierUid=?", new String[]{"10001"});
        for (int i = 0; i < 20 && ext.isEmpty(); i++) {
            Launch.idle(1);
            ext = CashierExtDao.getInstance().query("cashierUid=?", new String[]{"10001"});
        }
        assertEquals(Long.valueOf(2), ext.get(0).getEmployeeRoleUid());
    }
}
