/*
 * Checks the print settings screens with a signed-in shop: choosing the 80mm receipt width,
 * turning on a header row of the default sale template, and turning on a body column after moving
 * it to the top. Each test saves through the screen and runs the looper until the screen finishes,
 * at most ten rounds. It then runs a sync task on its own thread, waits for it, and reads the
 * stored result from WholesalePrintTemplates, so the stored setting is checked, not only the
 * screen. The @After sign-out keeps the account from reaching the next test.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cart.SettingsStore;
import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.fragment.WholesaleTemplateBodyFragment;
import cn.valririo.www.android_phone_pos.view.WholesaleTemplateSettingItemAdapter;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.WholesalePrintTemplateItem;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.WholesalePrintTemplates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WholesalePrintSettingActivityTest {

    /** The settings store outlives each test's app: sign out, or the next app start finds the account. */
    @After
    public void signOut() {
        SettingsStore.clearAccount();
        // Both the persistent store and the in-memory account are cleared; clearing only one would
        // leave that one holding the account.
        RamState.account = null;
    }

    @Test
    public void receiptWidthChosenInPrintSettingsIsSavedAndSyncedForThePrinter() throws Exception {
        SignedInShop.signIn();
        Activity settings = Launch.launch(new Intent(RuntimeEnvironment.getApplication(), WholesalePrintSettingActivity.class));
        settings.onWindowFocusChanged(true);
        Launch.idle(2);
        TextView receipt = settings.findViewById(R.id.receipt_name_tv);
        // A freshly signed-in shop starts on 58mm and the default sale template, so the later
        // switch to 80mm is a real change.
        assertEquals(settings.getString(R.string.wholesale_receipt_type_58mm), receipt.getText().toString());
        assertEquals("系统默认模板", ((TextView) settings.findViewById(R.id.sale_template_tv)).getText().toString());

        settings.findViewById(R.id.receipt_ll).performClick();
        Activity width = Launch.follow(settings, 1);
        ListView styles = width.findViewById(R.id.itemLs);
        // performItemClick needs a view. The list is never laid out, so the adapter builds
        // position 1's view on the spot; that row must be the 80mm style, as the label assertion
        // below confirms.
        styles.performItemClick(styles.getAdapter().getView(1, null, styles), 1, 1);
        width.findViewById(R.id.saveBtn).performClick();
        // Saving closes the picker only after later looper work, so the looper runs one round at a
        // time. The assertion after the loop catches a picker that never finished.
        for (int i = 0; i < 10 && !width.isFinishing(); i++) {
            Launch.idle(1);
        }
        assertTrue(width.isFinishing());
        // The picker was started for a result, so its intent comes from
        // getNextStartedActivityForResult and its result is delivered by hand; only then does the
        // label read 80mm.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                shadowOf(width).getResultCode(), shadowOf(width).getResultIntent());
        assertEquals(settings.getString(R.string.wholesale_receipt_type_80mm), receipt.getText().toString());

        // The sync task runs on a real thread, not the main looper. waitFor holds the test until
        // it ends, and only then is the stored paper style "80" read.
        Thread sync = new Thread(SyncRetailTemplateInfoTask.INSTANCE);
        sync.start();
        SignedInShop.waitFor(sync);
        assertEquals("80", WholesalePrintTemplates.INSTANCE.loadPaperSetting().getPaperStyle());
    }

    @Test
    public void saleTemplateEditedFromTheTemplateScreenIsSavedAndSyncedForThePrinter() throws Exception {
        SignedInShop.signIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WholesalePrintTemplateSelectActivity.class);
        // The select screen is opened directly with the stored paper setting and template 0 as its
        // extras.
        open.putExtra("paperSetting", WholesalePrintTemplates.INSTANCE.loadPaperSetting());
        open.putExtra("templateSetting", WholesalePrintTemplates.INSTANCE.loadTemplate(0));
        Activity select = Launch.launch(open);
        select.findViewById(R.id.default_template_ll).performClick();
        Activity edit = Launch.follow(select, 1);
        RecyclerView header = edit.findViewById(R.id.item_rv);
        // Header rows are bound only after measure and layout; 720 by 1280 must bind at least four
        // rows so position 3 has a holder.
        header.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        header.layout(0, 0, 720, 1280);
        // the fourth header row of the default sale template: the customer's address, off
        header.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.item_ll).performClick();
        edit.findViewById(R.id.saveBtn).performClick();
        for (int i = 0; i < 10 && !edit.isFinishing(); i++) {
            Launch.idle(1);
        }
        assertTrue(edit.isFinishing());

        Thread sync = new Thread(SyncRetailTemplateTask.INSTANCE);
        sync.start();
        SignedInShop.waitFor(sync);
        // The header row at index 3 must be the address item with flag 1; it started off, so the
        // tap switched it on.
        WholesalePrintTemplateItem address = WholesalePrintTemplates.INSTANCE.loadTemplate(0).getHeaderList().get(3);
        assertEquals("customerAddress", address.getItem());
        assertEquals(1, address.getFlag());
    }

    @Test
    public void bodyColumnDraggedToTheTopIsTheOneATapTurnsOn() throws Exception {
        SignedInShop.signIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WholesalePrintTemplateSelectActivity.class);
        open.putExtra("paperSetting", WholesalePrintTemplates.INSTANCE.loadPaperSetting());
        open.putExtra("templateSetting", WholesalePrintTemplates.INSTANCE.loadTemplate(0));
        Activity select = Launch.launch(open);
        select.findViewById(R.id.default_template_ll).performClick();
        Activity edit = Launch.follow(select, 1);
        edit.findViewById(R.id.body_tv).performClick();
        // One looper round lets the fragment transaction commit before the body fragment is looked
        // up by its class name tag.
        Launch.idle(1);
        RecyclerView body = edit.getFragmentManager().findFragmentByTag(WholesaleTemplateBodyFragment.class.getName())
                .getView().findViewById(R.id.item_rv);
        body.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        body.layout(0, 0, 720, 1280);
        // the goods number column (third row, off) dragged to the top, as the drag callback moves it
        ((WholesaleTemplateSettingItemAdapter) body.getAdapter()).onItemMoved(2, 0);
        // The list is laid out again after the move so position 0 is rebound to the moved goods
        // number row before it is tapped.
        body.layout(0, 0, 720, 1280);
        body.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_ll).performClick();
        edit.findViewById(R.id.saveBtn).performClick();
        for (int i = 0; i < 10 && !edit.isFinishing(); i++) {
            Launch.idle(1);
        }
        assertTrue(edit.isFinishing());

        Thread sync = new Thread(SyncRetailTemplateTask.INSTANCE);
        sync.start();
        SignedInShop.waitFor(sync);
        WholesalePrintTemplateItem goodsNo = WholesalePrintTemplates.INSTANCE.loadTemplate(0).getBodyList().get(0);
        assertEquals("goodsNo", goodsNo.getItem());
        assertEquals(1, goodsNo.getFlag());
        // Position 2 must also be on after the move and the tap, which shows the tap switched the
        // moved column and not a row the move shifted.
        assertEquals(1, WholesalePrintTemplates.INSTANCE.loadTemplate(0).getBodyList().get(2).getFlag());
    }
}
