/*
 * Pop-up for the label paper size. It shows the stored width, height and gap from PosSettings,
 * checks all three fields with parseNonNegative when OK is tapped, and saves them only when every
 * field is valid. It also provides the number parser that the label offset screen reuses.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.hangorder.PosSettings;

/**
 * 标签纸规格：宽、高（毫米）与间距。OK saves them (PosSettings) and answers RESULT_OK.
 */
public class LabelPrinterFormatActivity extends PopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_label_printer_size);

        final EditText widthEt = findViewById(R.id.width_et);
        final EditText heightEt = findViewById(R.id.height_et);
        final EditText gapEt = findViewById(R.id.gap_et);
        // The fields start with the stored values, so OK with no edits saves the same size again.
        widthEt.setText(String.valueOf(PosSettings.getLabelWidth()));
        heightEt.setText(String.valueOf(PosSettings.getLabelHeight()));
        gapEt.setText(String.valueOf(PosSettings.getLabelGap()));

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
                Integer width = parseNonNegative(widthEt);
                Integer height = parseNonNegative(heightEt);
                Integer gap = parseNonNegative(gapEt);
                // Width and height must be positive, but a gap of 0 is accepted. For example, 40,
                // 30 and 0 is saved, while 0, 30 and 2 shows the warning.
                if (width == null || height == null || gap == null || width == 0 || height == 0) {
                    showShortMessage(R.string.input_number_warning);
                    return;
                }
                // The fields are written only after all three pass, so a bad field never leaves a
                // half-updated size.
                PosSettings.setLabelWidth(width);
                PosSettings.setLabelHeight(height);
                PosSettings.setLabelGap(gap);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /** A whole number of at least 0 from the field, null when it is not one. */
    static Integer parseNonNegative(EditText editText) {
        String text = editText.getText().toString().trim();
        // Only one to five ASCII digits pass, so the largest value is 99999 and parseInt cannot
        // overflow. A value such as 007 becomes 7, and -1, 2.5 or an empty field give null.
        if (!text.matches("\\d{1,5}")) {
            return null;
        }
        return Integer.parseInt(text);
    }
}
