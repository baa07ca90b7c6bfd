/*
 * Receives callbacks from the WeChat Open SDK. onCreate builds an IWXAPI handle and passes the
 * launch intent to handleIntent, and onNewIntent does the same for any later intent sent to the
 * running instance. The SDK then calls back onReq or onResp on this object. onResp logs the error
 * code and, for subscribe-message, mini-program, business-view and business-webview responses,
 * shows the response fields in a long toast. Both callbacks end in finish, so the activity closes
 * after one round trip.
 */
package cn.valririo.www.android_phone_pos.newWholesale.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.log.Logger;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity  extends Activity implements IWXAPIEventHandler {
    private static String TAG = "MicroMsg.WXEntryActivity";

    /**
     * Created in onCreate and reused by onNewIntent, so onNewIntent depends on onCreate having run
     * first on the same instance.
     */
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The third argument is the SDK's checkSignature flag, passed here as false.
        wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER",
                false);
        try {
            Intent intent = getIntent();
            // handleIntent reads the intent and, when it carries an SDK message, calls onReq or
            // onResp on this handler; if it throws, the stack trace is printed and the activity
            // closes instead of staying open and empty.
            wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored before it is handled, so any later getIntent call sees it
        // rather than the launch intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        baseReq.getType();
        // Requests arriving from WeChat get no handling beyond closing the activity.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Logged before any type check, so the error code appears for every response type,
        // including ones no block below matches.
        Logger.logValue("onResp errCode==", resp.errCode);
        int errCode = resp.errCode;

        // subscribe message
        if (resp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
            // Each block is a plain if on the single getType value, so at most one block runs, and
            // the cast is valid because the type has just matched.
            SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
            String text = String.format("openid=%s\ntemplate_id=%s\nscene=%d\naction=%s\nreserved=%s",
                    subscribeMsgResp.openId, subscribeMsgResp.templateID, subscribeMsgResp.scene, subscribeMsgResp.action, subscribeMsgResp.reserved);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }

        // launch mini program
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
            String text = String.format("openid=%s\nextMsg=%s\nerrStr=%s",
                    launchMiniProgramResp.openId, launchMiniProgramResp.extMsg, launchMiniProgramResp.errStr);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }

        // open business view
        if (resp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW) {
            WXOpenBusinessView.Resp businessViewResp = (WXOpenBusinessView.Resp) resp;
            String text = String.format("openid=%s\nextMsg=%s\nerrStr=%s\nbusinessType=%s",
                    businessViewResp.openId, businessViewResp.extMsg, businessViewResp.errStr, businessViewResp.businessType);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }

        // open business webview
        if (resp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_WEBVIEW) {
            WXOpenBusinessWebview.Resp response = (WXOpenBusinessWebview.Resp) resp;
            // %d fails with a format exception unless businessType and errCode are integer types;
            // errCode is shown under the label ret.
            String text = String.format("businessType=%d\nresultInfo=%s\nret=%d",
                    response.businessType, response.resultInfo, response.errCode);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }

        // send auth
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // No toast is shown for an authorization response.
            SendAuth.Resp response = (SendAuth.Resp) resp;
            String code = response.code;
        }

        // Reached for every response, whether or not a block above matched.
        finish();
    }
}
