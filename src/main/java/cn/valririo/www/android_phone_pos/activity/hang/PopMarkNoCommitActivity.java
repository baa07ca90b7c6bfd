/*
 * Popup used to hang an order: it collects a mark number typed on an embedded number keyboard,
 * plus a guider and a remark that are chosen in child activities, and returns them as result
 * extras. onCreate fills the fields from the intent extras and adds the keyboard fragment.
 * Confirming on the keyboard checks the inputs and finishes with RESULT_OK. Guider and remark
 * choices come back through onActivityResult on request codes 41 and 42. The remarkPending flag
 * links a confirm that is waiting for a required remark to the later remark result, which then
 * replays the confirm.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.customer.GuiderChooseActivity;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hangorder.PosSettings;
import app.log.Logger;
import app.util.DateUtil;
import app.util.StringUtil;
import cn.valririo.www.vo.SdkGuider;

import java.text.DecimalFormat;

import me.grantland.widget.AutofitTextView;

public class PopMarkNoCommitActivity extends PopBaseActivity {

    AutofitTextView nameTv;
    TextView cancelBtn;
    TextView markNoTv;
    LinearLayout markNoLl;
    TextView guiderTv;
    LinearLayout guiderLl;
    TextView remarkTv;
    LinearLayout remarkLl;
    CheckBox prepareCb;
    LinearLayout prepareLl;
    FrameLayout keyboardFl;
    LinearLayout rootRl;

    private String markNo;
    private boolean hasMarkNo;
    private String remark;
    private SdkGuider sdkGuider;
    private NumberKeyboardFragment keyboardFragment;
    private boolean remarkPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mark_no_commit);
        ButterKnife.bind(this);

        markNo = getIntent().getStringExtra("markNo");
        remark = getIntent().getStringExtra("remark");
        // An empty string counts the same as a missing extra, so the activity then shows the plain
        // hang title and leaves the mark number editable.
        hasMarkNo = !StringUtil.isNullOrEmpty(markNo);
        if (hasMarkNo) {
            nameTv.setText(R.string.hang_add);
        } else {
            nameTv.setText(R.string.hang);
        }

        markNoTv.setText(markNo);
        remarkTv.setText(remark);

        keyboardFragment = NumberKeyboardFragment.newInstance();

        getFragmentManager()
                .beginTransaction()
                .add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName())
                .commit();

        keyboardFragment.setInputListener(new NumberKeyboardFragment.OnInputListener() {
            @Override
            public void onConfirm(String value) {
                // A remark is required: ask for it first, confirmation resumes once it returns
                if (AppSettings.hangRemarkRequired && remark == null) {
                    remarkPending = true;
                    onClick(remarkLl);
                    return;
                }

                // The number is read from the on-screen text, not from the keyboard's value
                // argument. This means a number locked in onFirstFocus is also the one used.
                String markStr = markNoTv.getText().toString();
                if (StringUtil.isNullOrEmpty(markStr)) {
                    if (PosSettings.autoGenerateMarkNo()) {
                        // Used when the field is empty and auto-generation is on, so the returned
                        // mark number is never empty.
                        markStr = generateMarkNo();
                    } else {
                        showShortMessage(R.string.input_first);
                        return;
                    }
                }

                try {

                    Intent intent = new Intent();
                    intent.putExtra("sdkGuider", sdkGuider);
                    intent.putExtra("markNo", markStr);
                    // The visible text is returned, not the field, so a null remark comes back as
                    // an empty string.
                    intent.putExtra("remark", remarkTv.getText().toString());
                    setResult(RESULT_OK, intent);

                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    showShortMessage(R.string.qty_error);
                }
            }
        });

        keyboardFragment.setInputView(markNoTv);
    }

    @Override
    protected boolean onFirstFocus() {
        // Adding to an existing hang order keeps its mark number fixed
        if (hasMarkNo) {
            // This replaces the number passed in the intent with the session's current mark
            // number. Disabling the row and the keyboard keeps the user from changing the number
            // that confirm will read.
            markNoTv.setText(RamState.sessionData.getMarkNo());
            markNoLl.setEnabled(false);
            keyboardFragment.disableInput();
        }

        return super.onFirstFocus();
    }

    /**
     * Called by the view binder for the four bound views, and also directly from onConfirm with
     * the remark row to open the remark editor.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.guider_ll:
                Intent i = new Intent(this, GuiderChooseActivity.class);
                if (sdkGuider != null) {
                    // The current guider is passed under the same key that the result is read back
                    // from in onActivityResult.
                    i.putExtra("singleGuider", sdkGuider);
                }
                i.putExtra("singleSelect", true);

                ActivityNavigator.startGuiderChoose(this, i);
                break;
            case R.id.remark_ll:
                ActivityNavigator.startRemarkEdit(this, remark);
                break;
            case R.id.prepare_ll:
                // Tapping anywhere on the row toggles the checkbox as if the checkbox itself had
                // been tapped.
                prepareCb.performClick();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 41) {
            if (resultCode == RESULT_OK) {
                sdkGuider = (SdkGuider) data.getSerializableExtra("singleGuider");
                // A guider with uid 0 is shown as blank, but it is still kept in sdkGuider and
                // returned on confirm.
                if (sdkGuider == null || sdkGuider.getUid() == 0) {
                    guiderTv.setText("");
                } else {
                    guiderTv.setText(sdkGuider.getName());
                }
            }
        } else if (requestCode == 42) {
            if (resultCode == RESULT_OK) {
                remark = data.getStringExtra("remark");
                remarkTv.setText(remark);
            }

            // Confirm is re-run only when the remark editor returned a result.
            if (remarkPending) {
                remarkPending = false;
                if (resultCode == RESULT_OK) {
                    keyboardFragment.performConfirm();
                }
            }
        }
    }

    private String generateMarkNo() {
        // The shared counter is incremented before formatting, so a counter starting at 0 yields
        // suffix 0001. The pattern pads to four digits without truncating: 7 gives "0007" and
        // 12345 gives "12345", each after the date string.
        RamState.hangMarkNoSequence++;
        DecimalFormat df = new DecimalFormat("0000");
        String generatedMarkNo = DateUtil.getDateString() + df.format(RamState.hangMarkNoSequence);
        Logger.log("chl", "hang markno == " + generatedMarkNo);
        return generatedMarkNo;
    }
}
