/*
 * Fragment that edits a remark. onCreateView binds the views, fills the text box from the "remark"
 * argument, blocks typed spaces and shows the soft keyboard. OK passes the text to the
 * RemarkListener when one is set. Each button then hides the keyboard and closes through the
 * activity's back handling.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.log.Logger;
import app.util.DeviceUtil;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;

public class PopupRemark extends BaseFragment {

    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.remark_et)
    EditText remarkEt;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;
    @Bind(R.id.title_tv)
    TextView titleTv;

    /**
     * Stays null unless assigned; OK then closes without reporting the text.
     */
    private RemarkListener remarkListener;

    /**
     * 备注内容
     */
    private String remark;

    /**
     * When true, the title is switched to the edit-remark text while the view is built.
     */
    private boolean isEditTitle = false;

    public PopupRemark() {
        animType = 1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.dialog_remark, container, false);

        ButterKnife.bind(PopupRemark.this, contentView);

        // The fragment needs an arguments bundle; a missing "remark" key gives null and an empty
        // box.
        remark = getArguments().getString("remark");

        if (StringUtil.isEmpty(remark)) {
            remarkEt.setText("");
        } else {
            remarkEt.setText(remark);
        }

        // Only a key-down event with Done or IME_NULL triggers OK; a null event does nothing here.
        // Returning false lets the editor's default handling go on.
        remarkEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (actionId == EditorInfo.IME_ACTION_DONE
                            || actionId == EditorInfo.IME_NULL) {

                        okBtn.performClick();
                    }
                }
                return false;
            }
        });

        // If an inserted chunk contains any space character the whole chunk is dropped, e.g.
        // pasting "a b" adds nothing; returning null accepts the text as typed. setFilters
        // replaces any filters the layout gave the field.
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isSpaceChar(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
        remarkEt.setFilters(new InputFilter[]{filter});

        // Sets the text with the caret at its end, the title and the soft keyboard on the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (remark != null) {
                    remarkEt.setText(remark);
                    if (remarkEt.length() > 0) {
                        remarkEt.setSelection(remarkEt.length());
                    }
                } else {
                    remarkEt.setText("");
                }

                if (isEditTitle) {
                    titleTv.setText(R.string.edit_remark);
                }

                DeviceUtil.showKeyboard(remarkEt);
            }
        });

        Logger.printChunked("PopupRemark onCreateView");

        return contentView;
    }

    @OnClick({R.id.close_ib, R.id.cancel_btn, R.id.ok_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_ib:
                DeviceUtil.hideKeyboard(remarkEt);

                getActivity().onBackPressed();
                break;
            case R.id.cancel_btn:
                DeviceUtil.hideKeyboard(remarkEt);

                getActivity().onBackPressed();
                break;
            case R.id.ok_btn:
                if (remarkListener != null) {
                    // The text is read only when a listener exists, and is passed as typed.
                    remark = remarkEt.getText().toString();
                    remarkListener.onConfirm(remark);
                }

                DeviceUtil.hideKeyboard(remarkEt);

                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the bound views after the view hierarchy is destroyed.
        ButterKnife.unbind(this);
    }

    public interface RemarkListener {
        public void onConfirm(String remark);
    }
}
