/*
 * Implements an on-screen numeric keypad fragment that edits the text of whichever TextView the
 * host last passed to selectView. Key taps arrive at onClick, which maps each id to append, delete
 * or the OK callback. append and delete keep inputBuffer and the selected view's text in step and
 * report the new text through InputListener. selectView must run before digits or delete are used,
 * since those paths write to selectedView. The first key after a selection replaces the existing
 * text instead of extending it, controlled by replaceOnInput.
 */
package cn.valririo.www.android_phone_pos.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import app.log.Logger;

public class WholesaleNumberKeyboard extends BaseFragment {
    /**
     * 输入类型
     */
    private int inputType;

    Button numOk;
    Button numDot;
    Button num0;
    Button num1;
    Button num2;
    Button num3;
    Button num4;
    Button num5;
    Button num6;
    Button num7;
    Button num8;
    Button num9;
    AppCompatImageButton numDel;
    /**
     * Holds the text being edited; it starts from the selected view's text and mirrors that view
     * after every accepted key.
     */
    private StringBuffer inputBuffer = new StringBuffer(16);
    private OkListener okListener;
    private TextView selectedView;
    /**
     * Length cap read from the selected view; append treats -1 as no cap.
     */
    private int maxLength;
    private InputListener inputListener;
    /**
     * True right after a selection, so the first digit or delete replaces the selected view's
     * existing text rather than editing it.
     */
    private boolean replaceOnInput = true;

    public void setOkListener(OkListener okListener) {
        this.okListener = okListener;
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    /**
     * 指定设置输入的类型
     */
    public void setInputType(int inputType) {
        // Takes effect on the next key; text already in the buffer is not rechecked against the
        // new type.
        this.inputType = inputType;
    }

    /**
     * Moves the highlight from the previous view to the new one and loads its text into the
     * buffer; because replaceOnInput is set, selecting a view showing "12" and tapping 5 yields
     * "5", not "125".
     */
    public void selectView(TextView view) {
        if (selectedView != null) {
            selectedView.setSelected(false);
            selectedView.setHighlightColor(AndroidUtil.getColor(R.color.transparent));
        }

        selectedView = view;

        if (inputBuffer.length() > 0) {
            inputBuffer.delete(0, inputBuffer.length());
        }

        inputBuffer.append(view.getText().toString());

        maxLength = AndroidUtil.getMaxLength(view);

        replaceOnInput = true;

        view.requestFocus();
        view.setSelected(true);
        view.setHighlightColor(AndroidUtil.getColor(R.color.color_pink_light));
    }

    public static final WholesaleNumberKeyboard newInstance() {
        return new WholesaleNumberKeyboard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.wholesale_number_keyboard, container, false);
        ButterKnife.bind(this, contentView);

        // A long press on delete empties the field at once; returning true consumes the press so
        // no click follows it.
        numDel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clearInput();
                return true;
            }
        });

        return contentView;
    }

    /**
     * Applies the first-key replacement, then rejects a disallowed dot or minus, then appends only
     * while the buffer is under maxLength.
     */
    private void append(char c) {
        if (replaceOnInput) {
            clearInput();
            replaceOnInput = false;
        }

        Logger.debug("inputType = " + inputType);
        Logger.debug("append c = " + c);

        //小数点是否可输入，类型1不可输入小数点，且只能有一个小数点
        if ((this.inputType == 1 || inputBuffer.indexOf(".") > -1)
                && c == '.') {
            // Example: type 0 with buffer "1.5" drops a second '.', and type 1 drops every '.'.
            return;
        }

        //负号是否可输入，仅类型2可输入，只能有一个负号，且只能是第一个字符
        if (!(this.inputType == 2
                && inputBuffer.indexOf("-") <= -1
                && inputBuffer.length() <= 0)
                && c == '-') {
            // Example for type 2: on an empty buffer '-' passes, but after "3" the length test
            // fails and '-' is dropped; other types drop '-' always.
            return;
        }

        Logger.debug("maxLen = " + maxLength);
        // With maxLength 5 and buffer "12.34", 5 > 5 is false, so the sixth key is ignored and the
        // listener hears nothing.
        if ((maxLength == -1 || maxLength > inputBuffer.length())) {
            inputBuffer.append(c);
            selectedView.setText(inputBuffer.toString());
            if (inputListener != null) {
                selectedView.setSelected(true);
                // The listener receives the whole buffer, not only the key just pressed.
                inputListener.onInput(inputBuffer.toString());
            }
        }
    }

    /**
     * On the first key after a selection this clears the whole field and reports the empty text;
     * later presses remove the last character, and an empty buffer does nothing.
     */
    public void delete() {
        if (replaceOnInput) {
            clearInput();
            replaceOnInput = false;

            if (inputListener != null) {
                inputListener.onInput(inputBuffer.toString());
            }
        } else {
            if (inputBuffer.length() > 0) {
                inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                selectedView.setText(inputBuffer.toString());
                if (inputListener != null) {
                    inputListener.onInput(inputBuffer.toString());
                }
            }
        }
    }

    /**
     * Does nothing when the buffer is already empty, leaving the view's selected state as it was;
     * no listener is notified from here.
     */
    public void clearInput() {
        if (inputBuffer.length() > 0) {
            inputBuffer.delete(0, inputBuffer.length());
            selectedView.setText("");
            selectedView.setSelected(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound key fields once the fragment's view is gone.
        ButterKnife.unbind(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.num_0:
                append('0');
                break;
            case R.id.num_1:
                append('1');
                break;
            case R.id.num_2:
                append('2');
                break;
            case R.id.num_3:
                append('3');
                break;
            case R.id.num_4:
                append('4');
                break;
            case R.id.num_5:
                append('5');
                break;
            case R.id.num_6:
                append('6');
                break;
            case R.id.num_7:
                append('7');
                break;
            case R.id.num_8:
                append('8');
                break;
            case R.id.num_9:
                append('9');
                break;
            case R.id.num_del:
                delete();
                break;
            case R.id.num_dot:
                append('.');
                break;
            case R.id.num_ok:
                if (okListener != null) {
                    // The OK callback always receives null as its Intent; the booleans returned by
                    // either listener are not used here.
                    okListener.onOk(null);
                }
                break;
            case R.id.num_sub:
                //减号是否可输入
                if (this.inputType == 2) {
                    // Repeats the type 2 check also made inside append, so the minus key does
                    // nothing for other types.
                    append('-');
                }
                break;
            default:
                break;
        }
    }

    public interface InputListener {
        /**
         * 输入操作
         *
         * @param text 输入的内容
         */
        boolean onInput(String text);
    }

    public interface OkListener {
        /**
         * 确定操作
         *
         * @param intent data
         */
        boolean onOk(Intent intent);
    }
}
