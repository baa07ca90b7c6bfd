/*
 * Receives the SDK's meta-info reply. When code is 1000 and metainfo is present, it passes the
 * meta info with the owner's method, mode and listener to FacePay.requestFaceInit. Otherwise it
 * reports the code through onError.
 */
package face.pay;

import android.util.Log;

import com.alipay.zoloz.smile2pay.service.ZolozCallback;

import java.util.Map;

class ZolozMetaInfoCallback implements ZolozCallback {
    final FacePayConfigCallback owner;

    ZolozMetaInfoCallback(FacePayConfigCallback owner) {
        this.owner = owner;
    }

    @Override
    public void response(Map smileToPayResponse) {
        // A null reply is logged and reported, ending the flow.
        if (smileToPayResponse == null) {
            Log.e("smiletopay", "response is null");
            owner.listener.onError("抱歉未支付成功 smileToPayResponse == null");
            return;
        }
        Log.e("smiletopay", "smileToPayResponse:" + smileToPayResponse.toString());
        String code = (String) smileToPayResponse.get("code");
        String metaInfo = (String) smileToPayResponse.get("metainfo");
        if ("1000".equalsIgnoreCase(code) && metaInfo != null) {
            FacePay.requestFaceInit(metaInfo, owner.method, owner.mode, owner.listener);
        } else {
            owner.listener.onError("抱歉未支付成功  code = " + code);
        }
    }
}
