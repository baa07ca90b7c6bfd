/*
 * Adds shop employees from the drawer's settings. openSettings opens the settings screen, and
 * openAdd continues to the user list and its add screen. Each test types a name, job number and
 * password, and may pick a role through the role chooser before saving. It then checks either the
 * server's stored cashier and role permissions, or the refusal toast for a job number already in
 * use.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WholesaleUserAddActivityTest {

    /** The main screen's drawer, 设置. */
    static Activity openSettings() throws Exception {
        Activity main = NewWholesaleMainActivityTest.openMain();
        main.findViewById(R.id.user_setting_ll).performClick();
        return Launch.launch(shadowOf(main).getNextStartedActivity());
    }

    /** Settings, 用户, add: the add screen, with the roles loaded. */
    private static Activity openAdd() throws Exception {
        Activity settings = openSettings();
        settings.findViewById(R.id.user_setting_ll).performClick();
        Activity users = Launch.launch(shadowOf(settings).getNextStartedActivity());
        // The user list gets window focus by hand before its add button is clicked.
        users.onWindowFocusChanged(true);
        users.findViewById(R.id.rightIv).performClick();
        Activity add = Launch.launch(shadowOf(users).getNextStartedActivity());
        add.onWindowFocusChanged(true);
        // The add screen idles after gaining focus so that its roles are loaded before a test
        // touches it.
        Launch.idle(2);
        return add;
    }

    /** Settings, 用户, add: a new employee with the manager role, saved on the server with that role's permissions. */
    @Test
    public void addsAnEmployeeWithTheChosenRole() throws Exception {
        Activity add = openAdd();
        ((TextView) add.findViewById(R.id.name_et)).setText("李四");
        ((TextView) add.findViewById(R.id.job_number_et)).setText("1002");
        ((TextView) add.findViewById(R.id.password_et)).setText("654321");
        add.findViewById(R.id.role_ll).performClick();
        // The chooser's intent is kept, so that its result can be handed back to the add screen
        // further down.
        Intent selectIntent = shadowOf(add).getNextStartedActivity();
        Activity select = Launch.launch(selectIntent);
        ((ListView) select.findViewById(R.id.itemLs)).performItemClick(null, 1, 1);
        // Robolectric does not pass results between activities on its own. The chooser's RESULT_OK
        // and result intent are delivered to the add screen here, as onActivityResult would
        // receive them.
        shadowOf(add).receiveResult(selectIntent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("店长", ((TextView) add.findViewById(R.id.role_tv)).getText().toString());
        add.findViewById(R.id.save_btn).performClick();
        Launch.idle(3);

        assertTrue(add.isFinishing());
        // The first page of up to 50 SdkCashier entities is read, and its last row is taken as the
        // employee just added.
        String stored = SignedInShop.stub("valririo-api2/pos/v1/sync/queryEntities", "{\"entity\":\"SdkCashier\",\"curPage\":1,\"pageSize\":50}");
        JSONArray rows = new JSONObject(stored).getJSONObject("data").getJSONArray("result");
        JSONObject row = rows.getJSONObject(rows.length() - 1);
        assertEquals("李四", row.getString("name"));
        assertEquals("1002", row.getString("jobNumber"));
        // roleUid 1 is the 店长 picked in the chooser.
        assertEquals(1, row.getInt("roleUid"));
        String roles = SignedInShop.stub("zdwlapi/retail/auth/query", "{}");
        // The server's role list must hold role 1 with permissions such as createOrder set to 1.
        assertTrue(roles, roles.contains("{\"roleUid\":1,\"createOrder\":1,\"customer\":1,\"customerEdit\":1"));
    }

    /** Settings, 用户, add: a new employee left on the default role (店员) is saved with that role's permissions from the server. */
    @Test
    public void anEmployeeOnTheDefaultRoleGetsItsPermissions() throws Exception {
        Activity add = openAdd();
        ((TextView) add.findViewById(R.id.name_et)).setText("赵六");
        ((TextView) add.findViewById(R.id.job_number_et)).setText("1003");
        ((TextView) add.findViewById(R.id.password_et)).setText("123456");
        // No role is picked, so the save uses the default 店员, which the check below finds as
        // roleUid 0.
        add.findViewById(R.id.save_btn).performClick();
        Launch.idle(3);

        assertTrue(add.isFinishing());
        String roles = SignedInShop.stub("zdwlapi/retail/auth/query", "{}");
        assertTrue(roles, roles.contains("{\"roleUid\":0,\"createOrder\":1,\"customer\":1,\"customerEdit\":1,\"customerRepayment\":1"));
    }

    /** The job number of an employee the shop has: the server's refusal is shown and the screen stays open. */
    @Test
    public void aTakenJobNumberIsRefused() throws Exception {
        Activity add = openAdd();
        ((TextView) add.findViewById(R.id.name_et)).setText("王五");
        ((TextView) add.findViewById(R.id.job_number_et)).setText("1001");
        ((TextView) add.findViewById(R.id.password_et)).setText("111111");
        add.findViewById(R.id.save_btn).performClick();
        Launch.idle(3);

        assertFalse(add.isFinishing());
        // The toast uses its own view, and its text sits in R.id.msg.
        assertEquals("工号已存在", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString());
    }
}
