/*
 * Shares a local image file to WeChat through the WeChat open SDK. register creates the shared
 * static IWXAPI, registers the app id with it and listens for the refresh broadcast so it can
 * register again. shareImage and unregister use that same static api, so register must run before
 * any share.
 */
package app.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.log.Logger;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatShare {

    private static IWXAPI api;

    /**
     * The id is the type followed by the current time in milliseconds: "img" gives "img" and then
     * the millisecond count, and a null type gives the bare count.
     */
    private static String buildTransactionId(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static void register(Context context) {
        // 通过WXAPIFactory工厂获取IWXApI的实例
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        // 将应用的appId注册到微信
        boolean registered = api.registerApp("YOUR_WECHAT_APP_ID");
        Logger.printConcatenated("registerApp result = ", registered);
        // 监听微信的刷新广播，重新注册到微信
        context.registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp("YOUR_WECHAT_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    public static void shareImage(String srcFilePath) {
        //初始化WXImageObject和WXMediaMessage对象
        WXImageObject imgObj = new WXImageObject();
        // The SDK reads the full image from this path; the bitmap decoded below is used only for
        // the thumbnail.
        imgObj.setImagePath(srcFilePath);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        //设置缩略图
        Bitmap srcBmp = BitmapFactory.decodeFile(srcFilePath);
        // decodeFile returns null for a missing or unreadable file, and the share then stops
        // here. The 150x150 thumbnail ignores the aspect ratio.
        if (srcBmp == null) {
            return;
        }
        Bitmap thumbBmp = Bitmap.createScaledBitmap(srcBmp, 150, 150, true);
        msg.thumbData = ImageMoneyUtils.toPngBytes(thumbBmp, true);

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("img");
        req.message = msg;
        req.scene = 0;

        //调用api接口，发送数据到微信
        boolean sent = api.sendReq(req);
        // The result of sendReq is only logged, so callers of shareImage get no success or failure
        // signal.
        Logger.printConcatenated("sendReq bmp result=", sent);
    }

    public static void unregister() {
        if (api != null) {
            api.unregisterApp();
        }
    }
}
