package cn.valririo.www.android_phone_pos.activity.loginout;

/**
 * 收银员登录：店铺账号已知时，收银员（工号 + 密码）登录。
 * <p>
 * The main screens start it on logout or cashier switch (extra "from": 1 from the wholesale main
 * screen). It is the cashier login screen {@link AccountLoginQuickActivity} (same layout and
 * binder); after login it enters the edition's main screen.
 */
public class CashierLoginActivity extends AccountLoginQuickActivity {
}
