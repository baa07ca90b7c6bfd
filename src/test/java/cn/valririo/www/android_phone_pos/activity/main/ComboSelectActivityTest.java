package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.dao.DatabaseHelper;
import app.util.DeviceUtil;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The retail sale screen's combo category: a combo group opens its selection, whose products go to the sale. */
@RunWith(RobolectricTestRunner.class)
public class ComboSelectActivityTest {

    /**
     * The shop's combo "水+可乐套餐" (3.50) of 农夫山泉 and 可口可乐, as the data sync stores it: its
     * promotion rule, its group (shown in the category list) and its two fixed items.
     */
    public static void storeWaterAndColaCombo() {
        ContentValues rule = new ContentValues();
        rule.put("uid", 9101);
        rule.put("userId", 1001);
        rule.put("type", "promotioncombo");
        rule.put("name", "水+可乐套餐");
        rule.put("enable", 1);
        rule.put("forShop", 1);
        rule.put("startDatetime", "2020-01-01 00:00:00");
        rule.put("endDatetime", "2099-12-31 23:59:59");
        DatabaseHelper.getDatabase().replace("promotionrule", null, rule);
        ContentValues group = new ContentValues();
        group.put("uid", 9201);
        group.put("userId", 1001);
        group.put("promotionRuleUid", 9101);
        group.put("comboName", "水+可乐套餐");
        group.put("comboPrice", "3.5");
        group.put("showInCategory", 1);
        DatabaseHelper.getDatabase().replace("promotioncombogroup", null, group);
        long[] products = {200001, 200002};
        for (int i = 0; i < products.length; i++) {
            ContentValues item = new ContentValues();
            item.put("uid", 9301 + i);
            item.put("userId", 1001);
            item.put("promotionRuleUid", 9101);
            item.put("productUid", products[i]);
            item.put("productQuantity", "1");
            item.put("promotionComboGroupUid", 9201);
            DatabaseHelper.getDatabase().replace("promotioncombo", null, item);
        }
    }

    /** The sale's products that belong to combo group 9201, by name. */
    public static String comboProductsOnTheSale() {
        StringBuilder names = new StringBuilder();
        for (Product p : RamState.sessionData.saleData.products) {
            if (p.getGroupUid() == 9201L) {
                names.append(p.getSdkProduct().getName()).append(';');
            }
        }
        return names.toString();
    }

    /**
     * The combo card of the sale screen's combo category, tapped:
     * the selection lists the fixed items; choosing puts both on the sale as one combo.
     */
    @Test
    public void chosenComboPutsItsItemsOnTheSale() throws Exception {
        SignedInShop.signIn();
        storeWaterAndColaCombo();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MainActivity main = (MainActivity) Launch.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertEquals(-998L, RamState.categoryOptions.get(0).getSdkCategory().getUid());
        ListView categories = main.findViewById(R.id.ctg_ls);
        categories.performItemClick(null, 0, 0);
        Launch.idle(1);
        ListView cards = main.findViewById(R.id.product_ls);
        View card = cards.getAdapter().getView(0, null, cards).findViewById(R.id.root_rl);
        DeviceUtil.resetClickTime();
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Activity select = Launch.follow(main, 1);
        assertEquals(ComboSelectActivity.class, select.getClass());
        assertTrue(Launch.texts(select).toString(), Launch.texts(select).contains("水+可乐套餐"));

        select.findViewById(R.id.choose_btn).performClick();
        Launch.idle(2);
        assertTrue(select.isFinishing());
        assertEquals("农夫山泉矿泉水550ml;可口可乐330ml;", comboProductsOnTheSale());
    }
}
