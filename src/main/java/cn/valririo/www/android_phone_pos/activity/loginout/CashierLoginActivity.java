package cn.valririo.www.android_phone_pos.activity.loginout;

import com.squareup.otto.Subscribe;

import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.ProgressEvent;

/**
 * 收银员登录：店铺账号已知时，收银员（工号 + 密码）登录。
 * <p>
 * The main screens start it on logout or cashier switch (extra "from": 1 from the wholesale main
 * screen). It is the cashier login screen {@link AccountLoginQuickActivity} (same layout and
 * binder); after login it enters the edition's main screen. The bus (Otto) only finds the
 * subscribers a class declares itself, so the screen's subscribers are declared here again.
 */
public class CashierLoginActivity extends AccountLoginQuickActivity {

    @Subscribe
    @Override
    public void onHttpRespond(ApiRespondData data) {
        super.onHttpRespond(data);
    }

    @Subscribe
    @Override
    public void onProgress(ProgressEvent event) {
        super.onProgress(event);
    }

    @Subscribe
    @Override
    public void onServiceInitedOK(InitEvent status) {
        super.onServiceInitedOK(status);
    }
}
