package cn.valririo.www.android_phone_pos.activity.customer.gift_bag;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.util.ActivityNavigator;
import app.data.dao.DatabaseHelper;
import app.data.dao.GiftPackageDao;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkCustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopGiftPackageDetailActivityTest {

    /** Gift packages: a tap on a package shows what it holds (its points item and quantity). */
    @Test
    public void packageTappedShowsItsItems() throws Exception {
        SignedInShop.signIn();
        ContentValues pack = new ContentValues();
        pack.put("uid", 1302);
        pack.put("userId", 1001);
        pack.put("name", "积分礼包");
        pack.put("sellPrice", "20");
        pack.put("showInRShop", 1);
        GiftPackageDao.getInstance().insert(pack);
        ContentValues item = new ContentValues();
        item.put("userId", 1001);
        item.put("giftPackageUid", 1302);
        item.put("giftType", 1);
        item.put("quantity", "200");
        DatabaseHelper.getDatabase().insert("giftPackageItem", null, item);
        String found = SignedInShop.stub("valririo-api/auth/customer/get", "{\"number\":\"M5001\"}");
        SdkCustomer member = new Gson().fromJson(JsonParser.parseString(found).getAsJsonObject().get("data"), SdkCustomer.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openBuyGiftPackage(host, member);
        Activity buy = Launch.launch(shadowOf(host).getNextStartedActivity());
        Launch.idle(1);

        ListView packages = buy.findViewById(R.id.ls);
        packages.performItemClick(packages.getAdapter().getView(0, null, packages), 0, 0);
        Activity detail = Launch.launch(shadowOf(buy).getNextStartedActivity());

        assertTrue(Launch.texts(detail).toString(), Launch.texts(detail).contains("赠品套餐包：积分礼包"));
        ListView items = detail.findViewById(R.id.item_ls);
        View row = items.getAdapter().getView(0, null, items);
        assertEquals("赠品套餐包积分", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("x200", ((TextView) row.findViewById(R.id.qty_tv)).getText().toString());
    }
}
