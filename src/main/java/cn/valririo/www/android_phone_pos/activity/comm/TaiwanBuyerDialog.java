/*
 * Dialog that asks for a buyer value in a validated text field and returns it through the listener
 * inherited from BaseDialogFragment. OK, or the keyboard's search or enter action, runs the
 * field's validation. Only on success does it pass the text to onResult, as the value extra of an
 * Intent. Cancel, close and a system cancel all report onCancelled. The soft keyboard is shown on
 * every resume and hidden in dismiss before the fragment closes.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.common.util.ViewUtil;
import app.log.Logger;
import app.util.DeviceUtil;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import com.andreabaccega.widget.FormEditText;

public class TaiwanBuyerDialog extends BaseDialogFragment {
    /**
     * A FormEditText; its testValidity result decides whether OK returns a value.
     */
    private FormEditText buyerEditText;
    private Button cancelButton;
    private ImageButton closeButton;
    private Button okButton;

    public static TaiwanBuyerDialog newInstance() {
        return new TaiwanBuyerDialog();
    }

    @Override
    public void dismiss() {
        // Hides the keyboard before dismissing, so it does not stay on screen after the dialog
        // closes.
        DeviceUtil.hideKeyboard(this.buyerEditText);
        super.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.listener.onCancelled();
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_taiwan_buyer_input, null, false);
        this.buyerEditText = (FormEditText) view.findViewById(R.id.buyer_et);
        this.okButton = (Button) view.findViewById(R.id.ok_btn);
        this.cancelButton = (Button) view.findViewById(R.id.cancel_btn);
        this.closeButton = (ImageButton) view.findViewById(R.id.close_ib);
        this.buyerEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                Logger.printChunked("actionId = " + actionId);
                // A hardware enter arrives as IME_NULL with a key event, so both the search action
                // and enter trigger OK. Checking ACTION_DOWN fires it once per press, and an
                // action arriving with a null event does nothing here.
                if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL)) {
                    TaiwanBuyerDialog.this.okButton.performClick();
                }
                // Returns false so the editor's default handling of the action still runs.
                return false;
            }
        });
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the input is invalid, the dialog stays open and nothing is reported.
                if (TaiwanBuyerDialog.this.buyerEditText.testValidity()) {
                    Intent data = new Intent();
                    // The caller reads the entered text from the value extra.
                    data.putExtra("value", TaiwanBuyerDialog.this.buyerEditText.getText().toString());
                    TaiwanBuyerDialog.this.listener.onResult(data);
                    TaiwanBuyerDialog.this.dismiss();
                }
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaiwanBuyerDialog.this.listener.onCancelled();
                TaiwanBuyerDialog.this.dismiss();
            }
        });
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close behaves exactly like cancel.
                TaiwanBuyerDialog.this.listener.onCancelled();
                TaiwanBuyerDialog.this.dismiss();
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setLayout(ViewUtil.getDimenPixelSize(R.dimen.dialog_width_mini), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Asks for the keyboard each time the dialog resumes, after sizing the window to the mini
        // dialog width.
        DeviceUtil.showKeyboard(this.buyerEditText);
    }
}
