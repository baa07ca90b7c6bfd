/*
 * Asks a cashier for a job number and password, and decides whether that cashier may perform the
 * action named by the authUid given to newInstance. Pressing OK, or the matching keyboard action
 * in the password field, checks the inputs and shows a loading popup. It then loads enabled
 * cashiers from the local cashier table on HttpExecutor's thread and hands them back on the UI
 * thread, where checkCashier matches the credentials and applies the rule for that action. Success
 * dismisses the dialog and passes the cashier to AuthCallback.onAuthorized, while cancel, close
 * and back all end in AuthCallback.onCancel. setListener must be called before the dialog can
 * close, because callback is used without a null check.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import app.data.dao.CashierDao;
import cn.valririo.www.http.HttpExecutor;
import app.log.Logger;
import app.util.DeviceUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;

import java.math.BigDecimal;
import java.util.ArrayList;

public class AuthDialog extends BaseDialogFragment {
    private Button okBtn, cancelBtn;
    private EditText passwordTv, jobNumberEt;
    private ImageButton closeIb;

    private AuthCallback callback;
    /**
     * Read only for the lowest discount and lowest price checks, so setAmount must be called
     * before those two authUid values are checked, since BigDecimal.compareTo throws on null.
     */
    private BigDecimal amount;

    public void setListener(AuthCallback listener) {
        this.callback = listener;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * Runs when the dialog is cancelled by the back key or an outside touch, so the caller gets
     * onCancel just as it does from the cancel and close buttons.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        callback.onCancel();
        super.onCancel(dialog);
    }

    /**
     * Keeps authUid in the fragment arguments, which Android restores when it recreates the
     * fragment, unlike a plain field.
     */
    public static AuthDialog newInstance(long authUid) {
        AuthDialog dialog = new AuthDialog();
        Bundle args = new Bundle();
        args.putLong("authUid", authUid);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        final long authUid = getArguments().getLong("authUid");

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_auth, null, false);
        jobNumberEt = (EditText) view.findViewById(R.id.job_number_tv);
        passwordTv = (EditText) view.findViewById(R.id.password_tv);
        okBtn = (Button) view.findViewById(R.id.ok_btn);
        cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        closeIb = (ImageButton) view.findViewById(R.id.close_ib);

        passwordTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger.log("actionId = " + actionId);
                // Only the key-down event of a hardware Enter or a search action submits, so the
                // key-up that follows does not click OK a second time; IME actions that arrive
                // with a null event are ignored.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                        okBtn.performClick();
                    }
                }
                // Returning false leaves the event unconsumed, so the text view still applies its
                // own default handling.
                return false;
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAuth(authUid);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel and close both dismiss first, which also hides the keyboard, and only
                // then report onCancel.
                dismiss();
                callback.onCancel();
            }
        });

        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                callback.onCancel();
            }
        });

        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Takes the first enabled cashier whose job number and password both equal the input exactly,
     * with case sensitivity, and then grants or refuses by authUid. System settings needs
     * authBackend 1, checkout needs authFrontend 1, AUTHID_NONE needs only valid credentials, and
     * any id not listed needs hasAuth.
     */
    private void checkCashier(long authUid, String jobNumber, String pwd, ArrayList<SdkCashier> sdkCashiers) {
        SdkCashier passedCashier = null;
        if (sdkCashiers.size() > 0) {
            for (SdkCashier cashier : sdkCashiers) {
                if (cashier.getJobNumber().equals(jobNumber) && cashier.getPassword().equals(pwd)) {
                    passedCashier = cashier;
                    break;
                }
            }
        }

        if (passedCashier == null) {
            // 密码错误
            showResourceMessage(R.string.cashier_password_error);
        } else {
            if (authUid == SdkCashierAuth.AUTHID_SYSTEM_SETTING) {
                if (passedCashier.getAuthBackend() == 1) {
                    grantAuth(passedCashier);
                } else {
                    // 无权限
                    showResourceMessage(R.string.cashier_has_no_auth);
                }
            } else if (authUid == SdkCashierAuth.AUTHID_CHECKOUT) {
                if (passedCashier.getAuthFrontend() == 1) {
                    grantAuth(passedCashier);
                } else {
                    // 无权限
                    showResourceMessage(R.string.cashier_has_no_auth);
                }
            } else if (authUid == SdkCashierAuth.AUTHID_NONE) {
                grantAuth(passedCashier);
            } else if (authUid == SdkCashierAuth.AUTHID_FORBID_NO_CODE || authUid == SdkCashierAuth.AUTHID_FORBID_DAILY_STATEMENT
                    || authUid == SdkCashierAuth.AUTHID_FORBID_DISCARD || authUid == SdkCashierAuth.AUTHID_FORBID_PRODUCT_GIFT
                    || authUid == SdkCashierAuth.AUTHID_FORBID_CUSTOMER_ADD || authUid == SdkCashierAuth.AUTHID_CHECK_NOT_COMMIT) {
                // For these forbid-type ids the cashier passes only when hasAuth returns false for
                // the id, the opposite test from the final else branch.
                if (!passedCashier.hasAuth(authUid)) {
                    grantAuth(passedCashier);
                } else {
                    // 无权限
                    showResourceMessage(R.string.cashier_has_no_auth);
                }
            } else if (authUid == SdkCashierAuth.AUTHID_LOWEST_DISCOUNT) {
                // 收银员权限中的最小折扣
                Integer maxDiscount = passedCashier.getLowestDiscount();
                // A cashier without a lowest discount has no limit. Otherwise the limit must not
                // exceed amount: with a limit of 80, an amount of 85 makes compareTo return -1 and
                // is granted, while an amount of 70 returns 1 and is refused.
                if (maxDiscount == null) {
                    grantAuth(passedCashier);
                } else {
                    BigDecimal userLimitation = new BigDecimal(maxDiscount.intValue());
                    if (userLimitation.compareTo(amount) <= 0) {
                        grantAuth(passedCashier);
                    } else {
                        // 无权限
                        showResourceMessage(R.string.cashier_has_no_auth);
                    }
                }
            } else if (authUid == SdkCashierAuth.AUTHID_LOWEST_PRICE) {
                BigDecimal passMinimumPrice = passedCashier.getLowestPrice();
                // A null lowest price means no limit; otherwise the cashier passes only when its
                // lowest price is greater than or equal to amount.
                if (passMinimumPrice == null) {
                    grantAuth(passedCashier);
                } else {
                    int cmp = passMinimumPrice.compareTo(amount);
                    if (cmp >= 0) {
                        grantAuth(passedCashier);
                    } else {
                        // 无权限
                        showResourceMessage(R.string.cashier_has_no_auth);
                    }
                }
            } else {
                if (passedCashier.hasAuth(authUid)) {
                    grantAuth(passedCashier);
                } else {
                    // 无权限
                    showResourceMessage(R.string.cashier_has_no_auth);
                }
            }
        }
    }

    public interface AuthCallback {
        void onAuthorized(SdkCashier cashiers);

        void onCancel();
    }

    /**
     * The job number is checked before the password, so each press shows at most one message, and
     * an empty field returns before the loading popup appears.
     */
    private void submitAuth(final long authUid) {
        final String jobNumber;
        if (jobNumberEt.getText() == null) {
            jobNumber = null;
        } else {
            jobNumber = jobNumberEt.getText().toString();
        }
        final String pwd;
        if (passwordTv.getText() == null) {
            pwd = null;
        } else {
            pwd = passwordTv.getText().toString();
        }

        if (jobNumber == null || jobNumber.equals("")) {
            // 无工号，请重新输入
            showResourceMessage(R.string.not_input_cashier);
            return;
        }

        if (pwd == null || pwd.equals("")) {
            // 无密码，请重新输入
            showResourceMessage(R.string.not_input_password);
            return;
        }

        // The loading popup stays up until finishVerify runs on the UI thread after the query on
        // the executor.
        showDefaultLoading();

        // 查询本地收银员表
        HttpExecutor.getInstance().execute(
                () ->
                        queryCashiers(authUid, jobNumber, pwd)
        );
    }

    /**
     * Runs off the UI thread, and only cashiers with enable equal to 1 are candidates. If the
     * fragment has been detached by the time the query ends, getActivity is null and the result is
     * dropped.
     */
    private void queryCashiers(long authUid, String jobNumber, String pwd) {
        ArrayList<SdkCashier> sdkCashiers = CashierDao.getInstance().query("enable=?", new
                String[]{"1"});

        if (getActivity() != null) {
            getActivity().runOnUiThread(
                    () ->
                            finishVerify(authUid, jobNumber, pwd, sdkCashiers)
            );
        }
    }

    /**
     * Closes the loading popup shown by submitAuth, then runs the credential and permission checks
     * on the UI thread.
     */
    private void finishVerify(long authUid, String jobNumber, String pwd, ArrayList<SdkCashier> sdkCashiers) {
        dismissPopup();
        checkCashier(authUid, jobNumber, pwd, sdkCashiers);
    }

    /**
     * 授权
     */
    private void grantAuth(SdkCashier cashier) {
        // Dismisses before calling onAuthorized, so the dialog and keyboard are gone when the
        // caller continues; a null cashier is ignored.
        if (cashier != null) {
            dismiss();
            callback.onAuthorized(cashier);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the window to the mini dialog width and content height each time the fragment
        // resumes, then opens the keyboard on the job number field.
        getDialog().getWindow().setLayout(AndroidUtil.getDimen(R.dimen.dialog_width_mini), ActionBar.LayoutParams.WRAP_CONTENT);
        DeviceUtil.showKeyboard(jobNumberEt);
    }

    @Override
    public void dismiss() {
        // Hides the keyboard through the job number field before the window goes away.
        DeviceUtil.hideKeyboard(jobNumberEt);
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
