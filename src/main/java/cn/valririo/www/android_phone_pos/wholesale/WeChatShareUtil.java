/*
 * Shares images and files into a WeChat chat through the WeChat open SDK, held in one static API
 * object. register must run first, since shareImage, shareFile and isWxApiSupported all use that
 * object; register also listens for WeChat's refresh broadcast and registers the app again when it
 * arrives. Both share methods decide how to pass the file. If the installed WeChat reports at
 * least the checked API level and the device runs Android 7.0 or later, they pass a FileProvider
 * content URI with read access granted to the WeChat package. Otherwise they pass the plain file
 * path.
 */
package cn.valririo.www.android_phone_pos.wholesale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import cn.valririo.www.app.ManagerApp;
import app.log.Logger;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class WeChatShareUtil {
  private static IWXAPI wxApi;

  public static void register(Context context) {
    wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
    boolean registered = wxApi.registerApp("YOUR_WECHAT_APP_ID");
    Logger.debug("registerApp result = ", registered);
    context.registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
      }
    }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
  }

  public static void unregister() {
    // Does nothing when register has not run.
    if (wxApi != null) wxApi.unregisterApp();
  }

  public static void shareImage(String filePath) {
    String sharePath = filePath;
    if (isWxApiSupported(ManagerApp.getInstance()) && isAndroidNougatOrLater()) {
      File filePic = new File(filePath);
      // getShareUri returns null when the file does not exist, and that null then becomes the
      // image path.
      sharePath = getShareUri(ManagerApp.getInstance(), filePic);
    }

    WXImageObject imageObject = new WXImageObject();
    imageObject.setImagePath(sharePath);
    WXMediaMessage weixinMsg = new WXMediaMessage();
    weixinMsg.mediaObject = imageObject;
    //设置缩略图
    Bitmap bmp = BitmapFactory.decodeFile(filePath);
    // The thumbnail is forced to 150 by 150 pixels whatever the source aspect ratio, and
    // toPngBytes recycles the scaled copy after encoding it.
    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
    weixinMsg.thumbData = ReceiptUtil.toPngBytes(thumbBmp, true);

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    // The transaction id is the type followed by the current time in milliseconds, so two shares
    // in the same millisecond get the same id.
    req.transaction = newTransaction("img");
    req.message = weixinMsg;

    //表示发送给朋友圈  WXSceneTimeline  表示发送给朋友  WXSceneSession
    req.scene = SendMessageToWX.Req.WXSceneSession;

    boolean result = wxApi.sendReq(req);
    Logger.debug("sendReq bmp result=", result);
  }

  public static void shareFile(String path) {
    String sharePath = path;
    if (isWxApiSupported(ManagerApp.getInstance()) && isAndroidNougatOrLater()) {
      File tempFile = new File(path);
      sharePath = getShareUri(ManagerApp.getInstance(), tempFile);
    }

    WXFileObject fileObject = new WXFileObject();
    // 10485760 is 10 × 1024 × 1024 bytes.
    fileObject.setContentLengthLimit(10485760); //最大分享文件为10M
    fileObject.setFilePath(sharePath);

    WXMediaMessage weixinMsg = new WXMediaMessage();
    weixinMsg.mediaObject = fileObject;
    // The title is fixed whatever the shared file is called.
    weixinMsg.title = "销售单据.xls";

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = newTransaction("file");
    req.message = weixinMsg;

    //表示发送给朋友圈  WXSceneTimeline  表示发送给朋友  WXSceneSession
    req.scene = SendMessageToWX.Req.WXSceneSession;

    boolean result = wxApi.sendReq(req);
    Logger.debug("sendReq file result=", result);
  }


  public static boolean isWxApiSupported(Context context) {
    // The context argument is not used; only the API level reported by the installed WeChat is
    // compared with a fixed threshold.
    return wxApi.getWXAppSupportAPI() >= 0x27000D00 ? true : false;
  }

  public static boolean isAndroidNougatOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? true : false;
  }

  public static String getShareUri(Context context, File shareFile) {
    if (null != shareFile && shareFile.exists()) {
      // The authority is the package name plus .fileProvider, which must match a FileProvider
      // authority the app declares, or getUriForFile throws.
      final Uri shareFileUri = FileProvider.getUriForFile(context, ManagerApp.getInstance().getPackageName() + ".fileProvider", shareFile);
      // The read grant lets the WeChat package open a content URI served by this app's provider.
      context.grantUriPermission("com.tencent.mm", shareFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
      return shareFileUri.toString();
    } else {
      return null;
    }
  }

  private static String newTransaction(String type) {
    return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
  }
}
