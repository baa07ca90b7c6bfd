package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Activity;
import android.os.Bundle;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.vo.SdkCashier;

/**
 * 收银员授权：另一位有权限的收银员输入工号和密码，授权当前操作（折扣、改价、退货、进后台等）。
 * <p>
 * The check is {@link AuthDialog}'s (job number and password against the enabled cashiers, then
 * the permission given by authUid; 222222 lowest discount and 222223 lowest price compare with
 * the amount set here). The screens use several names for the same callback; every success
 * method is called with the authorising cashier and the screen implements the one it uses.
 */
public class CashierAuthDialog extends AuthDialog {

    public interface AuthCallback {
        default void onAuthSuccess(SdkCashier cashier) {
        }

        default void onAuthorized(SdkCashier cashier) {
        }

        default void onSuccess(SdkCashier cashier) {
        }

        default void onAuth(SdkCashier cashier) {
        }

        default void onCashierVerified(SdkCashier cashier) {
        }

        default void onCancel() {
        }
    }

    /** The callback under the name the navigator uses. */
    public interface Listener extends AuthCallback {
    }

    public static CashierAuthDialog newInstance(long authUid) {
        CashierAuthDialog dialog = new CashierAuthDialog();
        Bundle args = new Bundle();
        args.putLong("authUid", authUid);
        dialog.setArguments(args);
        return dialog;
    }

    public static CashierAuthDialog create(long authUid) {
        return newInstance(authUid);
    }

    public static CashierAuthDialog newInstanceWithAuth(long authUid) {
        return newInstance(authUid);
    }

    public void setAuthCallback(final AuthCallback callback) {
        super.setListener(new AuthDialog.AuthCallback() {
            @Override
            public void onAuthorized(SdkCashier cashier) {
                if (callback == null) {
                    return;
                }
                callback.onAuthSuccess(cashier);
                callback.onAuthorized(cashier);
                callback.onSuccess(cashier);
                callback.onAuth(cashier);
                callback.onCashierVerified(cashier);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    public void setCallback(AuthCallback callback) {
        setAuthCallback(callback);
    }

    public void setListener(AuthCallback callback) {
        setAuthCallback(callback);
    }

    /** The discount (222222) or price (222223) to be authorised. */
    public void setAuthAmount(BigDecimal amount) {
        setAmount(amount);
    }

    public void setDiscount(BigDecimal discount) {
        setAmount(discount);
    }

    public void showFromActivity(Activity activity) {
        show((BaseActivity) activity);
    }
}
