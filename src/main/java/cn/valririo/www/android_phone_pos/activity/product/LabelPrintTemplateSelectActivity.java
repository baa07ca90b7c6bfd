/*
 * Prepares a label print run. On create it shows the stored gap and the remembered template, and
 * it can also show a quantity row for the first selected product. Taps all go through onClick: the
 * template row loads the stored templates of labelType 0 and opens a list picker, the gap and
 * quantity rows share one number keyboard, and the print button opens the print screen.
 * onActivityResult treats request code 158 as a template pick and code 159 as the end of a print
 * run. Session state is shared through AppSettings.labelTemplate, AppSettings.labelGap and
 * RamState.appSettings.labelPrintProducts.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import app.data.dao.LabelPrintTemplateDb;
import app.log.Logger;
import cn.valririo.www.hangorder.PosSettings;
import cn.valririo.www.mo.Product;
import app.util.ListUtils;
import app.util.NumberUtils;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * Lets the user pick a label template, set the label gap and, when asked, a print quantity for the
 * first selected product. The selection lives in RamState.appSettings.labelPrintProducts and is
 * cleared on every way out of this screen.
 */
public class LabelPrintTemplateSelectActivity extends BaseActivity {
    /**
     * These view fields are filled by the generated binder in ButterKnife.bind and set back to
     * null on unbind.
     */
    ImageView leftIv;
    AutofitTextView titleTv;
    TextView templateNameTv;
    TextView spaceTv;
    LinearLayout qtyLl;
    TextView qtyTv;
    View qtyDv;

    /**
     * One keyboard instance is created in onCreate and shared by the gap and quantity rows. Each
     * tap replaces its input view and listener, so only the row tapped last receives the input.
     */
    private NumberKeyboardFragment keyboardFragment;
    /**
     * Filled only when the template row is tapped. The picker's result indexes into this list, so
     * the row numbers must match the names that were shown.
     */
    private List<SdkLabelPrintingTemplate> templateList;

    /**
     * Stays -1 until a stored template matches AppSettings.labelTemplate. It is passed to the list
     * picker as the preselected row.
     */
    private int selectedTemplateIndex = -1;
    /**
     * Starts at 2 but is replaced in onCreate by the stored gap. 2 is also the fallback when the
     * typed gap is empty or not an integer.
     */
    private int gap = 2;
    private boolean isShowQTy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_label_print_template_select);
        ButterKnife.bind(this);

        titleTv.setText(R.string.label_template);

        // The stored gap is shown as plain text, and the keyboard later edits that text in place.
        gap = PosSettings.getLabelGap();
        spaceTv.setText("" + gap);

        // The name is shown only if the remembered template still exists in the database.
        loadSelectedTemplateName();

        // When this flag is true, RamState.appSettings.labelPrintProducts must hold at least one
        // product, because the code reads index 0 without checking.
        isShowQTy = getIntent().getBooleanExtra("args_show_qty", false);
        if (isShowQTy) {
            qtyLl.setVisibility(View.VISIBLE);
            qtyDv.setVisibility(View.VISIBLE);

            Product product = RamState.appSettings.labelPrintProducts.get(0);
            BigDecimal stock = product.getSdkProduct().getStock();
            // The quantity is raised to the stock only when the stock is above one: a stock of 5
            // sets the quantity to 5, while a stock of 1 or 0.5 keeps the product's own quantity.
            if (stock.compareTo(BigDecimal.ONE) > 0) {
                product.setQty(stock);
            }

            qtyTv.setText(NumberUtils.format(product.getQty()));
        }

        // The keyboard is only created here and is not added to keyboard_fl until a row is tapped.
        keyboardFragment = NumberKeyboardFragment.newInstance();
        keyboardFragment.setInputType(1);

    }

    /**
     * Looks the remembered template up by uid. When it is null or no longer stored, the name view
     * keeps its layout text and AppSettings.labelTemplate is left as it is.
     */
    private void loadSelectedTemplateName() {
        if (AppSettings.labelTemplate != null && LabelPrintTemplateDb.getInstance().query("uid=?", new String[]{"" + AppSettings.labelTemplate.getUid()}).size() > 0) {
            templateNameTv.setText(AppSettings.labelTemplate.getTitle());
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_print_btn:
                // Only the in-memory template is checked here, not whether it is still stored.
                if (AppSettings.labelTemplate == null) {

                    showShortMessage(R.string.select_label_template_first);
                    return;
                }


                ActivityNavigator.startLabelPrint(this);

                break;
            case R.id.qty_ll:

                // The keyboard is pointed at qtyTv, and the listener below reads that view's text
                // once input ends.
                keyboardFragment.setInputView(qtyTv);
                keyboardFragment.setInputListener(new NumberKeyboardFragment.OnInputListener() {
                    @Override
                    public void onInput(String actionData) {
                        Logger.debug("label", "actionData ===  " + actionData);
                        // The keyboard is hidden first, then the typed text is copied into the
                        // product.
                        getFragmentManager().beginTransaction().hide(keyboardFragment).commitAllowingStateLoss();

                        // With an empty product list or empty text, the product quantity stays
                        // unchanged.
                        if (ListUtils.isNotEmpty(RamState.appSettings.labelPrintProducts)) {
                            Product product = RamState.appSettings.labelPrintProducts.get(0);
                            String qty = qtyTv.getText().toString();
                            if (!TextUtils.isEmpty(qty)) {
                                product.setQty(NumberUtils.parse(qty));
                            }
                        }
                    }
                });

                // The keyboard is added the first time it is needed and shown again if it was
                // hidden. If it is already visible, nothing is committed, but the new view and
                // listener still take effect.
                if (!keyboardFragment.isAdded()) {
                    FragmentTransaction t = getFragmentManager().beginTransaction();
                    t.add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commitAllowingStateLoss();
                } else if (keyboardFragment.isHidden()) {
                    getFragmentManager().beginTransaction().show(keyboardFragment).commitAllowingStateLoss();
                }

                break;
            case R.id.space_ll:

                keyboardFragment.setInputView(spaceTv);
                keyboardFragment.setInputListener(new NumberKeyboardFragment.OnInputListener() {
                    @Override
                    public void onInput(String actionData) {
                        Logger.debug("label", "actionData ===  " + actionData);
                        getFragmentManager().beginTransaction().hide(keyboardFragment).commitAllowingStateLoss();

                        String gapStr = spaceTv.getText().toString();
                        // An empty gap resets to 2. Text that parseInt rejects, such as "2.5",
                        // also resets to 2 and rewrites the view. "3" becomes 3.
                        if (TextUtils.isEmpty(gapStr)) {
                            gap = 2;
                            spaceTv.setText("" + gap);
                        } else {
                            try {
                                gap = Integer.parseInt(gapStr);
                            } catch (NumberFormatException e) {
                                gap = 2;
                                spaceTv.setText("" + gap);
                                e.printStackTrace();
                            }
                        }

                        // The gap is stored both persistently and in AppSettings.labelGap for the
                        // running session.
                        PosSettings.setLabelGap(gap);
                        AppSettings.labelGap = gap;
                    }
                });

                if (!keyboardFragment.isAdded()) {
                    FragmentTransaction t = getFragmentManager().beginTransaction();
                    t.add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commitAllowingStateLoss();
                } else if (keyboardFragment.isHidden()) {
                    getFragmentManager().beginTransaction().show(keyboardFragment).commitAllowingStateLoss();
                }


                break;
            case R.id.template_ll:
                // Templates are reloaded on every tap, so the list reflects the database at that
                // moment.
                templateList = LabelPrintTemplateDb.getInstance().query("labelType=0", null);

                if (templateList.size() > 0) {
                    ArrayList<String> templateNames = new ArrayList<>(templateList.size());
                    for (int i = 0; i < templateList.size(); i++) {
                        SdkLabelPrintingTemplate t = templateList.get(i);
                        templateNames.add(t.getTitle());
                        // The preselected row is the template equal to the remembered one. If none
                        // matches, selectedTemplateIndex keeps its previous value, because it is
                        // not reset before the loop.
                        if (t.equals(AppSettings.labelTemplate)) {
                            selectedTemplateIndex = i;
                        }
                    }

                    ActivityNavigator.startListSelect(this, templateNames, selectedTemplateIndex);
                } else {
                    // With no stored templates, a warning is shown and no picker opens.
                    showShortMessage(R.string.set_template_warn);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 158) {
            // 设置模板
            if (resultCode == Activity.RESULT_OK) {
                // A missing extra falls back to row 0. The index is looked up in the templateList
                // loaded by the last template row tap.
                selectedTemplateIndex = data.getIntExtra("positionSelected", 0);
                SdkLabelPrintingTemplate template = templateList.get(selectedTemplateIndex);
                templateNameTv.setText(template.getTitle());

                // This sets the template that the print button checks before it starts printing.
                AppSettings.labelTemplate = template;
            }
        } else if (requestCode == 159) {
            // The selected products are cleared whatever the result. Only on RESULT_OK does this
            // screen also pass OK back and close.
            RamState.appSettings.labelPrintProducts.clear();
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onTitleLeftClick(View view) {
        // The selection is cleared before the base class handles the title's left button.
        RamState.appSettings.labelPrintProducts.clear();
        super.onTitleLeftClick(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for the back key only, before the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            RamState.appSettings.labelPrintProducts.clear();
        }
        return super.onKeyDown(keyCode, event);
    }
}
