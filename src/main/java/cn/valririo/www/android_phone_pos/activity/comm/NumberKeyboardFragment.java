/*
 * Numeric keypad fragment that edits whichever TextView the host selects. selectInputView copies
 * that view's text into inputBuffer. Each key press then runs through appendChar or deleteChar,
 * which check the key against inputType, mode, the decimal-place limit and maxLen, write the
 * buffer back to the view and pass it to the InputChangeListener. Action keys such as OK, close
 * and, in some modes, the 00 key are reported as plain strings to a single KeyboardListener.
 * setMode and setInputType only store their value until the view exists, and onCreateView applies
 * the stored values.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.common.util.ViewUtil;
import app.log.Logger;
import app.util.DeviceUtil;
import app.util.StringUtil;

import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;

/**
 * 数字键盘
 */
public class NumberKeyboardFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 1 means whole numbers only, so the dot key is disabled and dots are refused; 2 makes the
     * minus key visible in onCreateView.
     */
    private int inputType = 0;
    /**
     * Chooses the OK label, which extra keys show and what the 00 key does; see setMode for each
     * value.
     */
    private int mode = 0;
    private TextView inputView;
    /**
     * Taken from the selected view by selectInputView; appendChar only adds while the buffer is
     * shorter than this, and -1 skips the check.
     */
    private int maxLen;
    private KeyboardListener listener;
    /**
     * Holds the text being edited: it is reloaded from the target view on select and before each
     * delete, and written back to the view after every accepted key.
     */
    private StringBuffer inputBuffer = new StringBuffer(16);
    /**
     * While true, the next digit or dot replaces the existing text instead of extending it, and
     * the next delete clears it all; set back to true by each selectInputView.
     */
    private boolean firstInput = true;
    /**
     * Digits allowed after the dot in the current number; replaced with
     * AppSettings.priceDecimalPlaces each time the view is created.
     */
    private int maxDecimalLen = 2;

    private Button num1Btn;
    private Button num4Btn;
    private Button num7Btn;
    private Button num00Btn;
    private Button num2Btn;
    private Button num5Btn;
    private Button num8Btn;
    private Button num0Btn;
    private Button num3Btn;
    private Button num6Btn;
    private Button num9Btn;
    private Button dotBtn;
    private ImageButton delBtn;
    private Button addBtn;
    private Button subBtn;
    private ImageView closeBtn;
    private Button okBtn;
    private LinearLayout keyboardBgLl;
    private LinearLayout numPadLl;
    private View addDivider;
    private View subDivider;

    /**
     * Chosen by setMode: 1 makes 00 fill 999 and confirm, 2 makes it clear the text, 3 makes it
     * ask for the system keyboard, and 0 keeps it typing two zeros.
     */
    private int zeroMode = 0;

    public NumberKeyboardFragment() {
        ViewUtil.dpToPx(20);
    }

    /**
     * Before onCreateView the value is only stored. Afterwards only the dot key's enabled state is
     * updated here; the minus key's visibility is set only in onCreateView.
     */
    public void setInputType(int inputType) {
        this.inputType = inputType;

        if (contentView == null || !isAdded()) {
            return;
        }

        if (inputType == 1) {
            dotBtn.setEnabled(false);
        } else {
            dotBtn.setEnabled(true);
        }
    }

    /**
     * tv must not be null. The previous target loses its selected state, so only one view shows as
     * active.
     */
    public void selectInputView(TextView tv) {
        if (inputView != null) {
            inputView.setSelected(false);
        }

        inputView = tv;

        String now = inputView.getText().toString();

        // Reset the buffer so it mirrors the new target's text exactly, e.g. a view showing 12.5
        // gives a buffer of 12.5.
        if (inputBuffer.length() > 0) {
            inputBuffer.delete(0, inputBuffer.length());
        }

        inputBuffer.append(tv.getText().toString());

        // Reading the limit per view lets each target field keep its own maximum length.
        maxLen = ViewUtil.getMaxLength(tv);
        firstInput = true;
        tv.requestFocus();
        tv.setSelected(true);
    }

    /**
     * okBtn is bound in onCreateView, so this needs the view to exist; setMode and disableKeys can
     * later replace the text.
     */
    public void setOkButtonText(@StringRes int resId) {
        okBtn.setText(ManagerApp.getInstance().getText(resId));
    }

    public void clearInput() {
        clearText();
    }

    /** As clearInput. */
    public void clear() {
        clearText();
    }

    /**
     * Later key presses do nothing until another view is selected; the buffer keeps its last text.
     */
    public void releaseInputView() {
        inputView = null;
    }

    /**
     * Empties buffer and view without resetting firstInput or calling the InputChangeListener; the
     * delete key's long press and zeroMode 2 use it.
     */
    public void clearText() {
        if (inputView == null) {
            return;
        }

        if (inputBuffer.length() > 0) {
            inputBuffer.delete(0, inputBuffer.length());
        }

        inputView.setText("");
        inputView.setSelected(false);
    }

    /**
     * Called with the whole buffer after each accepted key or delete; the returned boolean is not
     * read by this class.
     */
    public interface InputChangeListener {
        boolean onInputChanged(String input);
    }

    private InputChangeListener inputChangeListener;

    /**
     * 获取实例
     */
    public static final NumberKeyboardFragment newInstance() {
        NumberKeyboardFragment fragment = new NumberKeyboardFragment();
        return fragment;
    }

    /**
     * Adds c to the buffer only when it passes every check below; a refused key leaves view and
     * buffer as they were.
     */
    private void appendChar(char c) {
        if (inputView == null) {
            return;
        }

        // A plus keeps the existing amount so a second number can be added to it; any other key
        // starts fresh.
        if (firstInput) {
            if (c != '+') {
                clearText();
            }

            firstInput = false;
        }

        Logger.printChunked("inputType = " + inputType);

        Logger.printChunked("append c = " + c);
        // The checks below apply to the number after the plus, e.g. "12+3.5" gives now = "3.5" and
        // "12+" gives an empty now.
        String now = inputBuffer.toString();
        if (now.contains("+")) {
            String[] split = now.split("\\+");
            if (split.length > 1 && !StringUtil.isEmpty(split[1])) {
                now = split[1];
            } else {
                now = "";
            }
        }

        // 整数输入不接受小数点，已有小数点时不再追加
        if ((inputType == 1 || now.contains(".")) && c == '.') {
            return;
        }

        // In mode 3 a plus is refused on an empty buffer or when a plus already follows the first
        // character, so only one addition such as "12+5" can be built.
        if (mode == 3 && (inputBuffer.length() == 0 || inputBuffer.indexOf("+") > 0) && c == '+') {
            return;
        }

        // Decimal limit with maxDecimalLen 2: now "3.1" gives 3 - 1 = 2, which is not above 2, so
        // "3.14" is allowed; now "3.14" gives 4 - 1 = 3, so a further digit is refused. A plus is
        // exempt so a new number can start.
        int index = now.indexOf(".");
        if (index > -1 && c != '+') {
            if (now.length() - index > maxDecimalLen) {
                return;
            }
        }

        Logger.printChunked("maxLen = " + maxLen);
        // The limit counts the whole buffer, including the first number and the plus, not only the
        // number after the plus.
        if (maxLen == -1 || maxLen > inputBuffer.length()) {
            inputBuffer.append(c);
            inputView.setText(inputBuffer.toString());
            // Keeps the caret at the end of an EditText so the next key visibly appends.
            if (inputView instanceof EditText && inputView.length() > 0) {
                ((EditText) inputView).setSelection(inputView.length());
            }

            if (inputChangeListener != null) {
                inputChangeListener.onInputChanged(inputBuffer.toString());
            }
        }

        // The selected state marks a target that has not been typed into yet; any key press clears
        // it, even a refused one.
        inputView.setSelected(false);
    }

    /**
     * The first delete after selection wipes the whole text; later deletes remove one trailing
     * character.
     */
    public void deleteChar() {
        if (inputView == null) {
            return;
        }

        Logger.printChunked("delete isFirstInput = " + firstInput);
        if (firstInput) {
            clearText();

            firstInput = false;

            if (inputChangeListener != null) {
                inputChangeListener.onInputChanged(inputBuffer.toString());
            }
        } else {
            // Rebuild the buffer from the view's current text so a change made to the view outside
            // the keyboard is kept before trimming, e.g. a view showing "125" becomes "12".
            if (inputBuffer.length() > 0) {
                inputBuffer.delete(0, inputBuffer.length());
            }

            Logger.printChunked("inputView.getText().toString()");

            inputBuffer.append(inputView.getText().toString());

            // On empty text nothing changes and the listener is not called.
            if (inputBuffer.length() > 0) {
                inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                inputView.setText(inputBuffer.toString());
                if (inputView instanceof EditText && inputView.length() > 0) {
                    ((EditText) inputView).setSelection(inputView.length());
                }
                if (inputChangeListener != null) {
                    inputChangeListener.onInputChanged(inputBuffer.toString());
                }
            }
        }


        inputView.setSelected(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.checkout_keyboard, container, false);
        bindViews(contentView);
        // A long press on delete clears the whole input in one step.
        delBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clearText();
                return true;
            }
        });

        // inputType 2 reveals the minus key; other values leave it as the layout has it.
        if (inputType == 1) {
            dotBtn.setEnabled(false);
        } else if (inputType == 2) {
            subBtn.setVisibility(View.VISIBLE);
            subDivider.setVisibility(View.VISIBLE);
        }

        // Applies a mode set before the view existed, since setMode returns early while
        // contentView is null.
        setMode(mode);


        // Overrides the default of 2 with the configured price decimal places.
        maxDecimalLen = AppSettings.priceDecimalPlaces;


        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void bindViews(View root) {
        num1Btn = root.findViewById(R.id.num_1);
        num2Btn = root.findViewById(R.id.num_2);
        num3Btn = root.findViewById(R.id.num_3);
        num4Btn = root.findViewById(R.id.num_4);
        num5Btn = root.findViewById(R.id.num_5);
        num6Btn = root.findViewById(R.id.num_6);
        num7Btn = root.findViewById(R.id.num_7);
        num8Btn = root.findViewById(R.id.num_8);
        num9Btn = root.findViewById(R.id.num_9);
        num0Btn = root.findViewById(R.id.num_0);
        num00Btn = root.findViewById(R.id.num_00);
        dotBtn = root.findViewById(R.id.num_dot);
        delBtn = root.findViewById(R.id.num_del);
        addBtn = root.findViewById(R.id.num_add);
        subBtn = root.findViewById(R.id.num_sub);
        closeBtn = root.findViewById(R.id.num_close);
        okBtn = root.findViewById(R.id.ok_btn);

        keyboardBgLl = root.findViewById(R.id.keyboard_bg_ll);
        numPadLl = root.findViewById(R.id.num_pad_ll);
        addDivider = root.findViewById(R.id.dv_add);
        subDivider = root.findViewById(R.id.dv_sub);

        num1Btn.setOnClickListener(this);
        num2Btn.setOnClickListener(this);
        num3Btn.setOnClickListener(this);
        num4Btn.setOnClickListener(this);
        num5Btn.setOnClickListener(this);
        num6Btn.setOnClickListener(this);
        num7Btn.setOnClickListener(this);
        num8Btn.setOnClickListener(this);
        num9Btn.setOnClickListener(this);
        num0Btn.setOnClickListener(this);
        num00Btn.setOnClickListener(this);
        dotBtn.setOnClickListener(this);
        delBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        subBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
    }


    public TextView getInputView() {
        return inputView;
    }

    /**
     * Must run after onCreateView. Digit, dot and delete keys are disabled, while plus, minus,
     * close and OK stay clickable; OK is marked activated and relabelled as a finish button.
     */
    public void disableKeys() {
        keyboardBgLl.setEnabled(false);
        numPadLl.setEnabled(false);
        num1Btn.setEnabled(false);
        num4Btn.setEnabled(false);
        num7Btn.setEnabled(false);
        num00Btn.setEnabled(false);
        num2Btn.setEnabled(false);
        num5Btn.setEnabled(false);
        num8Btn.setEnabled(false);
        num0Btn.setEnabled(false);
        num3Btn.setEnabled(false);
        num6Btn.setEnabled(false);
        num9Btn.setEnabled(false);
        dotBtn.setEnabled(false);
        delBtn.setEnabled(false);
        delBtn.setAlpha(0.3f);
        okBtn.setActivated(true);
        okBtn.setText(R.string.key_finish);
    }

    /**
     * Goes through onClick, so the fast-click check applies, unlike performConfirm.
     */
    public void clickOk() {
        okBtn.performClick();
    }

    /**
     * Follows the current zeroMode, so it may confirm, clear, request the system keyboard or type
     * 00.
     */
    public void clickDoubleZero() {
        num00Btn.performClick();
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * Listener of the keyboard's key actions: onInput gets the key info as KeyboardListener does
     * ("OK", "CLOSE" or "SYSTEM_KEYBOARD"); on "OK" onConfirm also gets the input view's text.
     */
    public interface OnInputListener {
        default void onInput(String keyInfo) {
        }

        default void onConfirm(String value) {
        }
    }

    /** Replaces the KeyboardListener with one that passes the key actions to inputListener. */
    public void setOnInputListener(final OnInputListener inputListener) {
        if (inputListener == null) {
            setListener(null);
            return;
        }
        // The wrapper reads inputView when the key is pressed, so onConfirm gets the text of the
        // view selected at that moment, or the buffer when no view is selected.
        setListener(new KeyboardListener() {
            @Override
            public void onKeyAction(String keyInfo) {
                inputListener.onInput(keyInfo);
                if ("OK".equals(keyInfo)) {
                    inputListener.onConfirm(inputView != null ? inputView.getText().toString() : inputBuffer.toString());
                }
            }
        });
    }

    /** As setOnInputListener. */
    public void setInputListener(OnInputListener inputListener) {
        setOnInputListener(inputListener);
    }

    /** As selectInputView: tv becomes the target of the keys. */
    public void setInputView(TextView tv) {
        selectInputView(tv);
    }

    /** As selectInputView: tv becomes the target of the keys. */
    public void bindInput(TextView tv) {
        selectInputView(tv);
    }

    /** As disableKeys: the digit keys no longer edit the input. Call after onCreateView. */
    public void disableInput() {
        disableKeys();
    }

    /** Confirms the input as the OK key does, without the fast-click guard. */
    public void performConfirm() {
        if (listener != null) {
            listener.onKeyAction("OK");
        }
    }

    /**
     * Stores the mode; labels and key visibility change only once the view exists, otherwise
     * onCreateView applies them. Values not listed below leave the keys as they were.
     */
    public void setMode(int mode) {
        this.mode = mode;

        if (contentView == null || !isAdded()) {
            return;
        }

        // Modes 1, 0, -1, 5 and 6 differ only in the OK label, and all hide the plus key.
        if (this.mode == 1) {
            okBtn.setText(R.string.key_search);
            addBtn.setVisibility(View.GONE);
            addDivider.setVisibility(View.GONE);
        } else if (this.mode == 0) {
            okBtn.setText(R.string.key_confirm);
            addBtn.setVisibility(View.GONE);
            addDivider.setVisibility(View.GONE);
        } else if (this.mode == -1) {
            okBtn.setText(R.string.back);
            addBtn.setVisibility(View.GONE);
            addDivider.setVisibility(View.GONE);
        } else if (this.mode == 2) {
            // zeroMode is set only by modes 2, 3, 7 and 8, so a later switch to another mode keeps
            // the zeroMode set before.
            num00Btn.setText(getResources().getString(R.string.check_zero_recovery));
            okBtn.setText(R.string.key_confirm);
            addBtn.setVisibility(View.GONE);
            addDivider.setVisibility(View.GONE);

            zeroMode = 1;
        } else if (this.mode == 3) {
            // Mode 3 shows the plus key, turns 00 into a clear key and lets appendChar build one
            // sum.
            addBtn.setVisibility(View.VISIBLE);
            addDivider.setVisibility(View.VISIBLE);
            num00Btn.setText("C");
            zeroMode = 2;
        } else if (this.mode == 5) {
            // 退出按钮
            okBtn.setText(R.string.key_exit);
            addBtn.setVisibility(View.GONE);
            addDivider.setVisibility(View.GONE);
        } else if (this.mode == 6) {
            // 选择按钮
            okBtn.setText(R.string.key_choose);
            addBtn.setVisibility(View.GONE);
            addDivider.setVisibility(View.GONE);
        } else if (this.mode == 7) {
            okBtn.setText(R.string.key_confirm);
            num00Btn.setText(R.string.input_method);
            num00Btn.setTextSize(20);
            addBtn.setVisibility(View.GONE);
            addDivider.setVisibility(View.GONE);
            zeroMode = 3;
        } else if (this.mode == 8) {
            // Mode 8 ends with the plus key hidden by the later lines, the dot key hidden, the
            // close key shown and 00 acting as clear.
            addBtn.setVisibility(View.VISIBLE);
            addDivider.setVisibility(View.VISIBLE);
            num00Btn.setText("C");
            zeroMode = 2;
            dotBtn.setVisibility(View.GONE);
            closeBtn.setVisibility(View.VISIBLE);
            okBtn.setText(R.string.check_coupon_ver);
            addBtn.setVisibility(View.GONE);
            addDivider.setVisibility(View.GONE);
        }
    }

    public void setInputChangeListener(InputChangeListener listener) {
        this.inputChangeListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.num_1: {
                appendChar('1');

                break;
            }
            case R.id.num_2: {
                appendChar('2');

                break;
            }
            case R.id.num_3: {
                appendChar('3');

                break;
            }
            case R.id.num_4: {
                appendChar('4');

                break;
            }
            case R.id.num_5: {
                appendChar('5');

                break;
            }
            case R.id.num_6: {
                appendChar('6');

                break;
            }
            case R.id.num_7: {
                appendChar('7');

                break;
            }
            case R.id.num_8: {
                appendChar('8');

                break;
            }
            case R.id.num_9: {
                appendChar('9');

                break;
            }
            case R.id.num_0: {
                appendChar('0');

                break;
            }
            case R.id.num_00: {
                // zeroMode 1 writes 999 straight to the view, leaving inputBuffer and the
                // InputChangeListener untouched, then confirms.
                if (zeroMode == 1) {      //零值处理
                    if (inputView == null) {
                        break;
                    }
                    inputView.setText("999");
                    if (listener != null) {
                        listener.onKeyAction("OK");
                    }
                } else if (zeroMode == 2) {
                    clearText();
                } else if (zeroMode == 3) {
                    if (listener != null) {
                        listener.onKeyAction("SYSTEM_KEYBOARD");
                    }
                } else {
                    // Two appendChar calls, so each zero passes the length and decimal checks on
                    // its own; with room for one more character only one zero is added.
                    appendChar('0');
                    appendChar('0');
                }

                break;
            }
            case R.id.num_dot: {
                appendChar('.');

                break;
            }

            case R.id.num_del: {
                deleteChar();
                break;
            }
            case R.id.ok_btn: {
                // A press that DeviceUtil.isFastClick reports as too quick is dropped before it
                // reaches the listener.
                if (DeviceUtil.isFastClick()) {
                    return;
                }

                if (listener != null) {
                    listener.onKeyAction("OK");
                }

                break;
            }

            case R.id.num_add: {
                appendChar('+');
                break;
            }

            case R.id.num_sub: {
                appendChar('-');
                break;
            }

            // Close only notifies the listener; hiding the keyboard is up to the listener.
            case R.id.num_close: {
                if (listener != null) {
                    listener.onKeyAction("CLOSE");
                }
                break;
            }

            default:
                break;

        }
    }

    /**
     * Lets the host decide whether the next key replaces or extends the current text without
     * selecting the view again.
     */
    public void setFirstInput(boolean firstInput) {
        this.firstInput = firstInput;
    }

    /**
     * keyInfo is "OK", "CLOSE" or "SYSTEM_KEYBOARD" from this class.
     */
    public interface KeyboardListener {
        public void onKeyAction(String keyInfo);
    }
}
