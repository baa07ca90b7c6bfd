/*
 * Edits a single remark in a popup and returns it trimmed under "remark". onCreate prefills the
 * text from the intent. From the remark_type extra it picks the title, the hint and the result
 * code that onClick later sends back, so callers can tell an internal remark (code 11) from an
 * ordinary one (RESULT_OK).
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.DeviceUtil;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 备注输入界面
 */
public class PopRemarkInputActivity extends PopBaseActivity {

    @Bind(R.id.remark_et)
    EditText remarkEt;//备注
    @Bind(R.id.commit_tv)
    TextView commitTv;//提交
    @Bind(R.id.title_desc_tv)
    TextView titleDescTv;//标题

    /**
     * Type 11 sets this to 11; every other type leaves RESULT_OK.
     */
    private int resultCode = RESULT_OK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_pay_confirm_remark);
        ButterKnife.bind(this);


        String remark = getIntent().getStringExtra("remark");
        if (!StringUtil.isNullOrEmpty(remark)) {
            remarkEt.setText(remark);
            if (remark.length() > 0) {
                // Puts the cursor at the end of the prefilled text.
                remarkEt.setSelection(remark.length());
            }
        }

        // Without the extra the type is 10, which takes the default branch like any unlisted
        // value.
        int remarkSourceType = getIntent().getIntExtra("remark_type", 10);
        switch (remarkSourceType) {
            //设置为内部备注输入
            case 11:
                titleDescTv.setText(getString(R.string.internal_remark));
                // The hint is the prefix format string filled with the field's name.
                remarkEt.setHint(String.format(getString(R.string.prefix_please_input), getString(R.string.internal_remark)));
                resultCode = 11;
                break;
            //中餐点单备注输入
            case 12:
                titleDescTv.setText(getString(R.string.chinese_food_order_remark));
                remarkEt.setHint(String.format(getString(R.string.prefix_please_input), getString(R.string.remark)));
                resultCode = RESULT_OK;
                break;

            default:
                titleDescTv.setText(getString(R.string.remark));
                remarkEt.setHint(String.format(getString(R.string.prefix_please_input), getString(R.string.remark)));
                resultCode = RESULT_OK;
                break;
        }
    }

    @OnClick({R.id.commit_tv})
    public void onClick(View view) {
        if (view.getId() == R.id.commit_tv) {
            DeviceUtil.hideKeyboard(remarkEt);
            Intent data = new Intent();
            // Trimmed, so a remark of only spaces comes back as an empty string.
            data.putExtra("remark", remarkEt.getText().toString().trim());
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard here too, because the popup can close without going through onClick.
        DeviceUtil.hideKeyboard(remarkEt);
        super.onDestroy();
    }
}
