/*
 * Inserts two brands into the local brand table, then creates a brand check from the home's brand
 * card. The brand picker lists brands newest first, so brand 302, given the earlier creation time,
 * sits at position 1. The plan saved on the device is expected to carry the typed name and a
 * single scope whose entity key is 302.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.brandCheck;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.newCheck.main.WkMainActivityTest;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.database.ProductBrandDao;
import cn.valririo.www.hangorder.PosSettings;
import cn.valririo.www.mo.SdkProductBrand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A brand check: named on the home's brand card, its brand picked, confirmed; the plan is kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class BrandCheckCreateConfirmActivityTest {

    /**
     * Writes one brand straight into the local table, with the creation time that decides its
     * place in the picker.
     */
    private static void brand(long uid, String name, String created) {
        SdkProductBrand brand = new SdkProductBrand();
        brand.setUid(uid);
        brand.setName(name);
        brand.setCreatedDateTime(created);
        ProductBrandDao.getInstance().insertBrand(brand);
    }

    @Test
    public void aBrandCheckIsCreatedForThePickedBrand() throws Exception {
        Activity home = WkMainActivityTest.stockTakingHome();
        // The brands are inserted after home opens but before the brand card is tapped, so the
        // picker reads both.
        brand(301L, "统一", "2026-01-02 09:00:00");
        brand(302L, "康师傅", "2026-01-01 09:00:00");
        home.findViewById(R.id.brand_cv).performClick();
        Activity name = Launch.follow(home, 1);
        ((TextView) name.findViewById(R.id.name_et)).setText("品牌盘点");
        name.findViewById(R.id.next_btn).performClick();
        Activity confirm = Launch.follow(name, 1);

        // the brand picker comes first: 康师傅 (listed second, the newest first)
        Activity picker = Launch.follow(confirm, 1);
        // The picker's views are reached by position: the content's first child is the form, whose
        // child 1 is the list and child 2 is the button that confirms the pick.
        ViewGroup form = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) form.getChildAt(1)).performItemClick(null, 1, 1);
        form.getChildAt(2).performClick();
        WkMainActivityTest.back(confirm, picker);
        assertTrue(Launch.texts(confirm).contains("康师傅"));

        // Create saves the plan on the device; one idle step lets it be written before PosSettings
        // is read.
        confirm.findViewById(R.id.create_btn).performClick();
        Launch.idle(1);
        SyncStockTakingPlan plan = PosSettings.getSavedCheckPlan();
        assertEquals("品牌盘点", plan.getPlanName());
        assertEquals(-9998, plan.getPlanType());
        // Only the picked brand becomes a scope; the unpicked brand 301 adds none.
        assertEquals(1, plan.getScopes().size());
        assertEquals(302L, (long) plan.getScopes().get(0).getEntityKey());
    }
}
