package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;

/**
 * 价签价格后缀（如“元”“/斤”，request 86）。Starts with the current suffix; OK returns RESULT_OK
 * with the text (empty allowed) under "tail".
 */
public class PopLabelTailInputActivity extends PopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_label_tail_input);

        final EditText tailEt = findViewById(R.id.tail_et);
        if (AppSettings.currencySymbol != null) {
            tailEt.setText(AppSettings.currencySymbol);
            tailEt.setSelection(AppSettings.currencySymbol.length());
        }
        findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("tail", tailEt.getText().toString().trim());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
