package cn.valririo.www.http.faceDetect;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.http.queue.ResponseListener;
import cn.garravan.valririo.sync.entity.FaceConfigModel;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.ApiUrls;

/**
 * The shop's own face recognition service (face platform 2). Replies are ApiRespondData whose data
 * node is a ValririoApiRespond.Data: group_ids for the group list, candidates for an identify
 * call. The picture goes up as a multipart file part (ApiRequestValririoFace).
 * The route names below are inferred (they follow TencentFaceApi's pos/v1/face/... layout).
 */
public final class ValririoFaceApi {

    private ValririoFaceApi() {
    }

    private static String url(String action) {
        return ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/face/valririo/" + action);
    }

    /** All face groups of the account, in one reply (this platform has no paging). */
    public static void getGroupList(ResponseListener listener) {
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        ApiRequestValririoFace<ValririoApiRespond.Data> request =
                new ApiRequestValririoFace<>(url("getGroupList"), params, ValririoApiRespond.Data.class, listener);
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Identifies the face in the picture against the store's groups (FaceController.group_ids).
     * The bitmap is recycled once it has been written into the request body.
     */
    public static void faceIdentify(Bitmap bitmap, FaceConfigModel model, ResponseListener listener) {
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        if (FaceController.group_ids != null) {
            params.put("group_ids", TextUtils.join(",", FaceController.group_ids));
        }
        params.put("facePlatform", model.getFacePlatform());
        params.put("threshold", model.getDefaultThreshold());
        ApiRequestValririoFace<ValririoApiRespond.Data> request =
                new ApiRequestValririoFace<>(url("identify"), params, ValririoApiRespond.Data.class, listener);
        request.setFileInfo("image", "face.jpg", null, "image/jpeg");
        request.setBitmap(bitmap);
        ManagerApp.getRequestQueue().add(request);
    }
}
