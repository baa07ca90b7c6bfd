/*
 * Confirmation dialog that shows the msg text, can relabel its OK button, and on OK returns the
 * type it was given together with the state of a checkbox. Cancel returns through finishWithCancel
 * with no data.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 盘点提交确认："msg" 提示内容；可选 "type"（原样带回，缺省 2）和 "btnRes"（确定按钮文字）。
 * OK returns RESULT_OK with "type" and "checked" (the print / upload option, on by default) —
 * request 195.
 */
public class PopCheckCommit extends PopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_check_commit);

        // type is only echoed back so the caller can tell which commit it asked about. 2 is used
        // when the extra is absent.
        final int type = getIntent().getIntExtra("type", 2);
        // 0 means no resource was given, and the button keeps the layout's own text.
        int btnRes = getIntent().getIntExtra("btnRes", 0);
        ((TextView) findViewById(R.id.msg_tv)).setText(getIntent().getStringExtra("msg"));
        final CheckBox checkedCb = findViewById(R.id.checked_cb);
        // Starts ticked each time the dialog opens, so the caller receives true unless the user
        // unticks it.
        checkedCb.setChecked(true);
        Button okBtn = findViewById(R.id.ok_btn);
        if (btnRes != 0) {
            okBtn.setText(btnRes);
        }

        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("type", type);
                data.putExtra("checked", checkedCb.isChecked());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
