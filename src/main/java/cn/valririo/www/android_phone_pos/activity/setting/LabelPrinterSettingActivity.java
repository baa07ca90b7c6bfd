/*
 * Pop-up for the label print offsets. It shows the stored top margin, left margin and text spacing
 * from PosSettings. On OK it parses each field with the label size screen's parser and saves all
 * three only when every field is a whole number.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.hangorder.PosSettings;

/**
 * 标签打印偏移：上边距、左边距与行距（点）。OK saves them (PosSettings) and answers RESULT_OK; the
 * label printer screen then reads them back.
 */
public class LabelPrinterSettingActivity extends PopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_label_printer_offset);

        final EditText topEt = findViewById(R.id.top_margin_et);
        final EditText leftEt = findViewById(R.id.left_margin_et);
        final EditText spaceEt = findViewById(R.id.text_space_et);
        // The fields start with the stored values, so OK with no edits keeps them.
        topEt.setText(String.valueOf(PosSettings.getLabelTopMargin()));
        leftEt.setText(String.valueOf(PosSettings.getLabelLeftMargin()));
        spaceEt.setText(String.valueOf(PosSettings.getLabelTextSpace()));

        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This shares the size screen's rule of one to five digits, giving a range of 0 to
                // 99999.
                Integer top = LabelPrinterFormatActivity.parseNonNegative(topEt);
                Integer left = LabelPrinterFormatActivity.parseNonNegative(leftEt);
                Integer space = LabelPrinterFormatActivity.parseNonNegative(spaceEt);
                // Unlike the label size screen, zero is allowed in all three fields, so an offset
                // of 0, 0, 0 is valid.
                if (top == null || left == null || space == null) {
                    showShortMessage(R.string.input_number_warning);
                    return;
                }
                // The values are saved only after every field parses, so no partial update is
                // stored.
                PosSettings.setLabelTopMargin(top);
                PosSettings.setLabelLeftMargin(left);
                PosSettings.setLabelTextSpace(space);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
