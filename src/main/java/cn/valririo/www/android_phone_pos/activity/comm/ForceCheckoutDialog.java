/*
 * Asks for one line of text, such as a trade number, with an optional title, hint and reminder,
 * and hands it to the base class's listener inside an Intent. The setters store the texts before
 * showing, and onCreateDialog reads them once when it builds the view. OK closes the dialog only
 * when the trimmed input is non-empty; the cancel and close buttons close it at once without
 * reading the input.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * 输入确认框（如在线支付超时后手输交易单号强制完成）：标题、输入框（提示 = input warning）、
 * 提醒文字（confirm warning）、取消与确定。
 * <p>
 * OK with non-empty input reports {@code onOpenSettings(data)} / {@code onResult(data)}, the text
 * under "input_result"; cancel and back report {@code onCancel2()} / {@code onCancelled()}; the
 * close button {@code onQuit()} / {@code onOpened()}. Empty input keeps the dialog open.
 */
public class ForceCheckoutDialog extends BaseDialogFragment {

    /**
     * Extra key under which the trimmed input is put in the Intent given to onOpenSettings and
     * onResult.
     */
    public static final String EXTRA_INPUT_RESULT = "input_result";

    private String title;
    private String inputWarning;
    private String confirmWarning;

    public void setTitle(String title) {
        this.title = title;
    }

    /** The hint of the input box. */
    public void setInputWarning(String inputWarning) {
        this.inputWarning = inputWarning;
    }

    /** The reminder shown under the input box. */
    public void setConfirmWarning(String confirmWarning) {
        this.confirmWarning = confirmWarning;
    }

    /**
     * The activity must be a BaseActivity, as the cast requires.
     */
    public void show(Activity activity) {
        show((BaseActivity) activity);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_input_confirm, null, false);
        TextView titleTv = view.findViewById(R.id.title_tv);
        final EditText inputEt = view.findViewById(R.id.input_et);
        TextView msgTv = view.findViewById(R.id.msg_tv);

        // An empty title keeps the layout's title text.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        inputEt.setHint(inputWarning);
        // With no reminder, the text view is removed from the layout (GONE), not just left blank.
        if (TextUtils.isEmpty(confirmWarning)) {
            msgTv.setVisibility(View.GONE);
        } else {
            msgTv.setText(confirmWarning);
        }

        view.findViewById(R.id.close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onQuit();
                    listener.onOpened();
                }
            }
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onCancel2();
                    listener.onCancelled();
                }
            }
        });
        view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input of only spaces counts as empty; for example "  A123 " is sent
                // as "A123".
                String input = inputEt.getText().toString().trim();
                if (input.isEmpty()) {
                    // The hint doubles as the error message, and with no hint the generic
                    // R.string.input_first is shown. Returning here keeps the dialog open for
                    // another try.
                    showTextMessage(TextUtils.isEmpty(inputWarning) ? getString(R.string.input_first) : inputWarning);
                    return;
                }
                dismissAllowingStateLoss();
                // The Intent is built only when a listener is set, and both calls receive the same
                // Intent object.
                if (listener != null) {
                    Intent data = new Intent();
                    data.putExtra(EXTRA_INPUT_RESULT, input);
                    listener.onOpenSettings(data);
                    listener.onResult(data);
                }
            }
        });
        dialog.setContentView(view);
        return dialog;
    }
}
