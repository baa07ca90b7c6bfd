/*
 * Collects a markNo and, optionally, a remark in a popup and returns them to the caller. onCreate
 * reads the mode, the current markNo and the remark from the intent, then setupViews fills the
 * inputs and reshapes the layout for the mode. Submitting validates the markNo field and rejects
 * the exact text "0". It then returns both values under "intent_markno" and "intent_remark" with
 * RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.ViewUtil;
import app.util.DeviceUtil;
import app.util.ListUtils;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;

import com.andreabaccega.widget.FormEditText;

/**
 * 订单备注和挂单编号输入界面
 */
public class PopRemarkAndMarkNoActivity extends PopBaseActivity {

    @Bind(R.id.root_ll)
    LinearLayout rootView;//主布局
    @Bind(R.id.markno_ll)
    LinearLayout marknoLl;//挂单编号布局
    @Bind(R.id.remark_dv)
    View remarkDv;//备注分割线
    @Bind(R.id.title_tv)
    TextView titleTv;//标题
    @Bind(R.id.markno_et)
    FormEditText markNoEt;//输入的挂单编号
    @Bind(R.id.remark_et)
    EditText remarkEt;//输入的备注
    @Bind(R.id.markno_header_tv)
    TextView markNoHeaderTv;//挂单编号：

    private String remark;//现有的备注
    private String markNo;//现有的挂单编号
    /**
     * Any value other than 1 gets the combined layout with both inputs.
     */
    private int type = 0;//0:备注+挂单编号，1:只有挂单编号

    /**
     * 初始化视图
     */
    private void setupViews() {
        if (StringUtil.isNullOrEmpty(markNo)) {
            markNoEt.setText("");
        } else {
            markNoEt.setText(markNo);
            // Preselects the existing value so typing replaces it.
            markNoEt.selectAll();
        }

        String hangNumText = getResources().getString(R.string.hang_num);
        String remarkText = getResources().getString(R.string.remark);

        // Compact heights, applied only in mode 1.
        int rootHeight = getResources().getDimensionPixelSize(R.dimen.only_markno_root_height);
        int markNoInputHeight = getResources().getDimensionPixelSize(R.dimen.only_markno_input_height);

        LinearLayout.LayoutParams rootParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
        LinearLayout.LayoutParams llMarknoParams = (LinearLayout.LayoutParams) marknoLl.getLayoutParams();

        // The remark is set in both modes, so in mode 1 the hidden field still returns the
        // passed-in remark unchanged, and a null remark comes back as an empty string.
        remarkEt.setText(remark);

        if (type == 1) {
            // When the session has restaurant tables, the title and header switch to the table
            // wording and the field is disabled, so the passed-in value is returned as it is.
            if (ListUtils.isNotEmpty(RamState.sessionData.saleData.restaurantTables)) {
                titleTv.setText(R.string.hang_type_table);
                markNoHeaderTv.setText(R.string.hang_table);
                markNoEt.setEnabled(false);
                markNoEt.setClickable(false);
            } else {
                titleTv.setText(hangNumText);
            }

            // The layout params are changed in place; this runs from onCreate before the first
            // layout pass, so the new heights take effect then.
            rootParams.height = rootHeight;
            llMarknoParams.height = markNoInputHeight;

            remarkEt.setVisibility(View.GONE);
            remarkDv.setVisibility(View.GONE);
        } else {
            titleTv.setText(hangNumText + "&" + remarkText);
            remarkEt.setVisibility(View.VISIBLE);
            remarkDv.setVisibility(View.VISIBLE);
            // Places the cursor after any existing remark text.
            if (remarkEt.length() > 0) {
                remarkEt.setSelection(remarkEt.length());
            }
        }
    }

    @OnClick({R.id.commit_tv})
    public void onClick(View view) {
        if (view.getId() == R.id.commit_tv) {
            // testValidity runs the field's validators and shows their error itself; on failure
            // nothing is returned and the popup stays open.
            if (markNoEt.testValidity()) {
                String markNoStr = markNoEt.getText().toString();
                // Only the exact text "0" is rejected; "00" passes this check.
                if (markNoStr.equals("0")) {
                    String errorMsg = ViewUtil.getString(R.string.mark_no_can_not_zero);
                    markNoEt.setError(errorMsg);
                } else {
                    String remarkStr = remarkEt.getText().toString();
                    Intent intent = new Intent();
                    intent.putExtra("intent_remark", remarkStr);
                    intent.putExtra("intent_markno", markNoStr);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_remark_markno_input);
        ButterKnife.bind(this);

        // setupViews runs only when an intent exists; otherwise the views keep their layout
        // defaults.
        if (getIntent() != null) {
            type = getIntent().getIntExtra("intent_type", 0);
            markNo = getIntent().getStringExtra("intent_markno");
            remark = getIntent().getStringExtra("intent_remark");
            setupViews();
        }
    }

    @Override
    public void onDestroy() {
        DeviceUtil.hideKeyboard(markNoEt);
        super.onDestroy();
    }
}
