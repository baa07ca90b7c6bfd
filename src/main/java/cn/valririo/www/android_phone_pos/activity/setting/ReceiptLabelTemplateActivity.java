/*
 * Lists the shop's label templates from LabelPrintTemplateDb and checks the one that matches
 * AppSettings.receiptLabelTemplate by uid. A tap makes the tapped template the only stored default
 * of its label type, writing each change through updateIsDefault. It also sets it as the receipt
 * label template in memory and returns its title.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.data.dao.LabelPrintTemplateDb;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;

/**
 * 小票标签模板（request 156）：列出店铺的标签模板，当前模板已勾选。A tap makes that template the
 * receipt label template (AppSettings.receiptLabelTemplate, and the stored default of its label
 * type) and returns RESULT_OK with its title under "tempLateName".
 */
public class ReceiptLabelTemplateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_label_template);

        // The templates are read once. Row positions index this list, and the click handler below
        // changes its items.
        final List<SdkLabelPrintingTemplate> templates = LabelPrintTemplateDb.getInstance().query(null, null);
        List<String> titles = new ArrayList<>(templates.size());
        int checked = -1;
        for (int i = 0; i < templates.size(); i++) {
            titles.add(templates.get(i).getTitle());
            // The match is by uid, not object identity, so a template loaded elsewhere still finds
            // its row. If no uid matches, nothing is checked.
            if (AppSettings.receiptLabelTemplate != null && AppSettings.receiptLabelTemplate.getUid() == templates.get(i).getUid()) {
                checked = i;
            }
        }

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        ListView templateLs = findViewById(R.id.template_ls);
        templateLs.setEmptyView(findViewById(R.id.empty_tv));
        templateLs.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        templateLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, titles));
        if (checked >= 0) {
            templateLs.setItemChecked(checked, true);
        }
        templateLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SdkLabelPrintingTemplate chosen = templates.get(position);
                // This clears every other default of the same label type before the chosen one is
                // set. For example, with A (type 1, default), B (type 1) and C (type 2, default),
                // tapping B clears A, sets B and leaves C alone.
                for (SdkLabelPrintingTemplate template : templates) {
                    if (template.getLabelType() == chosen.getLabelType() && template.getIsDefault() == 1
                        && template.getUid() != chosen.getUid()) {
                        template.setIsDefault(0);
                        LabelPrintTemplateDb.getInstance().updateIsDefault(template);
                    }
                }
                // The chosen template is written even if it was already the default, so the stored
                // flag and the in-memory setting agree.
                chosen.setIsDefault(1);
                LabelPrintTemplateDb.getInstance().updateIsDefault(chosen);
                // The receipt label template is updated in memory here. The shown code does not
                // store it anywhere else.
                AppSettings.receiptLabelTemplate = chosen;

                Intent data = new Intent();
                data.putExtra("tempLateName", chosen.getTitle());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
