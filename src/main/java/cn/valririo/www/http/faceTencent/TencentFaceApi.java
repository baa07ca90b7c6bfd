package cn.valririo.www.http.faceTencent;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.http.queue.RequestHelper;
import app.http.queue.ResponseListener;
import cn.garravan.valririo.sync.entity.FaceConfigModel;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.faceDetect.FaceController;

/**
 * Face recognition on Tencent Cloud (face platform 1). The terminal holds no cloud keys: it asks
 * the shop's API, which signs the call to Tencent Cloud and hands back Tencent's answer under
 * "Response" (GroupInfos / GroupNum for the group list, Results for a search).
 */
public final class TencentFaceApi {

    /** Groups per page of the group list. */
    public static final int PAGE_SIZE = 1000;

    private TencentFaceApi() {
    }

    private static String url(String action) {
        return ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/face/tencent/" + action);
    }

    /** One page (PAGE_SIZE groups from offset) of the account's face groups. */
    public static void getGroupList(int offset, FaceConfigModel model, ResponseListener listener) {
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("Offset", offset);
        params.put("Limit", PAGE_SIZE);
        params.put("facePlatform", model.getFacePlatform());
        RequestHelper.postRequest(url("getGroupList"), ManagerApp.getInstance(), params, null, null, listener);
    }

    /**
     * Searches the store's face groups (FaceController.group_ids) for the face in the picture,
     * with the configured match threshold. customerUid is set when a known customer is checked.
     */
    public static void searchFaces(String customerUid, Bitmap bitmap, FaceConfigModel model, ResponseListener listener) {
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("Image", toBase64(bitmap));
        List<String> groups = FaceController.group_ids;
        if (groups != null) {
            params.put("GroupIds", groups);
        }
        params.put("MaxFaceNum", 1);
        params.put("MaxPersonNum", 1);
        params.put("FaceMatchThreshold", model.getDefaultThreshold());
        if (customerUid != null) {
            params.put("customerUid", customerUid);
        }
        RequestHelper.postRequest(url("searchFaces"), ManagerApp.getInstance(), params, null, null, listener);
    }

    private static String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
