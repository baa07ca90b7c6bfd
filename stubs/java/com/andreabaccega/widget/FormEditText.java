/*
 * An EditText that checks its text against the rule named by testType when testValidity is called.
 */
package com.andreabaccega.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for com.andreabaccega.widget.FormEditText (android-form-edittext: an EditText that
 * validates its content). It reads the library's layout attributes from the app namespace
 * (emptyAllowed, testType = nocheck | numeric | floatNumeric | email | alpha | alphaNumeric,
 * emptyErrorString, testErrorString); testValidity() checks the text and shows the error on the
 * field when it fails.
 */
public class FormEditText extends EditText {

    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    private boolean emptyAllowed;

    private String testType = "nocheck";

    private String emptyErrorString = "This field cannot be empty";

    private String testErrorString = "Invalid value";

    public FormEditText(Context context) {
        super(context);
    }

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public FormEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        emptyAllowed = attrs.getAttributeBooleanValue(APP_NS, "emptyAllowed", false);
        String type = attrs.getAttributeValue(APP_NS, "testType");
        if (type != null) {
            testType = type;
        }
        String emptyError = attrs.getAttributeValue(APP_NS, "emptyErrorString");
        if (emptyError != null) {
            emptyErrorString = resolve(emptyError);
        }
        String testError = attrs.getAttributeValue(APP_NS, "testErrorString");
        if (testError != null) {
            testErrorString = resolve(testError);
        }
    }

    private String resolve(String value) {
        if (value.startsWith("@")) {
            try {
                int id = Integer.parseInt(value.substring(1));
                return getContext().getString(id);
            } catch (Exception ignored) {
                return value;
            }
        }
        return value;
    }

    public void setEmptyAllowed(boolean emptyAllowed) {
        this.emptyAllowed = emptyAllowed;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public void setEmptyErrorString(String emptyErrorString) {
        this.emptyErrorString = emptyErrorString;
    }

    public void setTestErrorString(String testErrorString) {
        this.testErrorString = testErrorString;
    }

    /** True when the text passes; otherwise the error is shown on the field and false returned. */
    public boolean testValidity() {
        String text = getText() == null ? "" : getText().toString();
        if (TextUtils.isEmpty(text)) {
            if (emptyAllowed) {
                return true;
            }
            setError(emptyErrorString);
            return false;
        }
        if (!matches(text)) {
            setError(testErrorString);
            return false;
        }
        return true;
    }

    private boolean matches(String text) {
        switch (testType) {
            case "numeric":
                return text.matches("\\d+");
            case "floatNumeric":
                return text.matches("-?\\d+(\\.\\d+)?");
            case "email":
                return text.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
            case "alpha":
                return text.matches("[A-Za-z]+");
            case "alphaNumeric":
                return text.matches("[A-Za-z0-9]+");
            // Any other testType passes every non-empty text here, while the library also checks
            // types such as regexp and creditCard.
            default:
                return true;
        }
    }
}
