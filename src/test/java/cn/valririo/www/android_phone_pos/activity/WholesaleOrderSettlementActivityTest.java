package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.dao.EmployeeRoleCashAuthDao;
import app.json.JsonHelper;
import cn.garravan.valririo.sync.entity.SyncEmployeeRoleCashAuth;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.WholesaleCustomer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WholesaleOrderSettlementActivityTest {

    /** A customer's detail, its debts: part of the initial debt paid; the server holds the smaller debt and the payment. */
    @Test
    public void paysPartOfTheCustomersDebt() throws Exception {
        SignedInShop.signIn();
        SyncEmployeeRoleCashAuth repay = new SyncEmployeeRoleCashAuth();
        repay.setUid(100);
        repay.setUserId(1001);
        repay.setEmployeeRoleUid(0);
        repay.setCashAuthKey("customerRepayment");
        EmployeeRoleCashAuthDao.getInstance().insert(repay);
        String page = SignedInShop.stub("zdwlapi/CustomerZdwlApi/queryCustomerPages", "{\"keyword\":\"周记粮油店\"}");
        String row = new JSONObject(page).getJSONObject("data").getJSONArray("result").getJSONObject(0).toString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WholesaleCustomerDetailActivity.class);
        intent.putExtra("wholesaleCustomer", JsonHelper.getGson().fromJson(row, WholesaleCustomer.class));
        Activity detail = Launch.launch(intent);
        detail.findViewById(R.id.debt_detail_ll).performClick();
        Activity debts = Launch.launch(shadowOf(detail).getNextStartedActivity());
        debts.onWindowFocusChanged(true);
        Launch.idle(2);
        String owed = ((TextView) debts.findViewById(R.id.debt_amount_tv)).getText().toString();
        assertTrue(owed, owed.startsWith("80"));
        debts.findViewById(R.id.select_all_tv).performClick();
        debts.findViewById(R.id.pay_btn).performClick();
        Activity settle = Launch.launch(shadowOf(debts).getNextStartedActivity());
        ((TextView) settle.findViewById(R.id.actual_amount_et)).setText("30");
        settle.findViewById(R.id.print_tv).performClick();
        settle.findViewById(R.id.complete_btn).performClick();
        Launch.idle(3);

        assertTrue(settle.isFinishing());
        String stored = SignedInShop.stub("zdwlapi/CustomerZdwlApi/queryCustomerPages", "{\"keyword\":\"周记粮油店\"}");
        assertTrue(stored, stored.contains("\"initialDebtMoney\":50") && stored.contains("\"debtMoney\":50"));
        String log = SignedInShop.stub("zdwlapi/CustomerZdwlApi/queryCustomerRefundLog", "{\"customerUid\":1004}");
        assertTrue(log, log.contains("\"refundMoney\":30"));
    }
}
