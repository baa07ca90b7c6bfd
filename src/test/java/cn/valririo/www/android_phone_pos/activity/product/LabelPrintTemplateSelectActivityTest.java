/*
 * Robolectric tests that run from a product saved on the add screen to the label printing screen.
 * Each test signs in and sets a template with product name and price fields as
 * AppSettings.labelTemplate. It then saves a product filled in through
 * ProductAddNewActivityTest.filledIn, and takes the saved dialog's print-label button to the
 * template screen and then to printing. The second test first sends a volume key press to the
 * template screen. Both check that the printing screen, once laid out, shows the new product's
 * name.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.android_phone_pos.Launch;
import cn.valririo.www.android_phone_pos.activity.SignedInShop;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LabelPrintTemplateSelectActivityTest {

    @Test
    public void aNewProductsLabelReachesThePrintList() throws Exception {
        SignedInShop.signIn();
        SdkLabelPrintingTemplate template = new SdkLabelPrintingTemplate();
        template.setTitle("价格签");
        template.setTemplate("#{商品名称}\n#{价格}");
        // The template is set before the add screen opens, and its two fields are placeholders for
        // the product name and the price.
        AppSettings.labelTemplate = template;
        // a product added, then "print label" of the dialog that reports it saved
        Activity add = ProductAddNewActivityTest.filledIn("6900000000024", "测试乌龙茶500ml");
        add.findViewById(R.id.right_tv).performClick();
        // right_tv saves the product, and three idles pass before the saved dialog is looked up.
        Launch.idle(3);
        // fun1_btn is the button of the saved dialog that leads to the template screen.
        Launch.dialogInFront(add).findViewById(R.id.fun1_btn).performClick();
        Activity templates = Launch.follow(add, 1);
        assertEquals(LabelPrintTemplateSelectActivity.class, templates.getClass());
        templates.findViewById(R.id.confirm_print_btn).performClick();
        Activity printing = Launch.follow(templates, 1);
        assertEquals(LabelPrintingActivity.class, printing.getClass());
        View root = printing.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at 720 by 1280 before the texts are
        // read, so views filled during layout have run.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        assertTrue(Launch.texts(printing).toString(), Launch.texts(printing).toString().contains("测试乌龙茶500ml"));
    }

    @Test
    public void aVolumeKeyOnTheTemplateScreenKeepsTheProductToPrint() throws Exception {
        SignedInShop.signIn();
        SdkLabelPrintingTemplate template = new SdkLabelPrintingTemplate();
        template.setTitle("价格签");
        template.setTemplate("#{商品名称}\n#{价格}");
        AppSettings.labelTemplate = template;
        Activity add = ProductAddNewActivityTest.filledIn("6900000000031", "测试红茶500ml");
        add.findViewById(R.id.right_tv).performClick();
        Launch.idle(3);
        Launch.dialogInFront(add).findViewById(R.id.fun1_btn).performClick();
        Activity templates = Launch.follow(add, 1);
        // a volume key pressed on the template screen, then print
        templates.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // A full key press, down then up, comes before printing, and the printing screen must
        // still show the product.
        templates.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        templates.findViewById(R.id.confirm_print_btn).performClick();
        Activity printing = Launch.follow(templates, 1);
        View root = printing.getWindow().getDecorView();
        // The same manual measure and layout as in the first test, before the product name is
        // looked for.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        assertTrue(Launch.texts(printing).toString(), Launch.texts(printing).toString().contains("测试红茶500ml"));
    }
}
