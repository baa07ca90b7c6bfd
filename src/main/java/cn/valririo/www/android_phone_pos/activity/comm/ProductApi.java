/*
 * Builds and queues the product-related HTTP requests, plus one text helper that reduces a name to
 * pinyin initials. Each request method copies the shared ApiUrls.CachedValues into a new HashMap,
 * adds its own parameters and adds the request to the app-wide queue from ManagerApp. Results
 * therefore arrive later, through the given ResponseListener or under the given request tag. Image
 * updates and deletions go out as ValririoRequest with the parameter JSON encrypted by the
 * logged-in account's password. File uploads use FileUploadRequest, and the remaining calls use
 * ApiRequest.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import app.util.CryptoUtil;
import app.json.JsonHelper;
import app.util.StringUtil;

import app.log.Logger;

import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.FileUploadRequest;

import app.http.queue.ValririoRequest;
import app.http.queue.ResponseListener;

import cn.garravan.valririo.sync.entity.SyncProductColorSizeBase;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.EditProductImageResponse;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductGuess;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkProductSpuImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

public final class ProductApi {

    /**
     * Single shared instance through which callers reach every method; the companion holds no
     * state.
     */
    public static final ProductApiCompanion Companion = new ProductApiCompanion();

    public static final class ProductApiCompanion {
        private ProductApiCompanion() {
        }

        public final void updateProductImages(ArrayList<SdkProductImage> productImages, ResponseListener listener) {
            String url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/image/UpdateProductImages");
            // Copying CachedValues keeps the per-call parameters out of the shared map that every
            // other method also starts from.
            Map params = new HashMap(ApiUrls.CachedValues);
            params.put("productImages", productImages);
            // The body is the parameter map serialized with the app's Gson and encrypted with the
            // current account password, so RamState.account has to be set before calling.
            ValririoRequest request = new ValririoRequest(
                    url,
                    params,
                    null,
                    null,
                    CryptoUtil.encrypt(JsonHelper.getGson().toJson(params), RamState.account.getPassword()),
                    listener
            );
            ManagerApp.getRequestQueue().add(request);
        }

        public final void updateProductSpuImages(ArrayList<SdkProductSpuImage> productSpuImages, ResponseListener listener) {
            String url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/image/UpdateProductSpuImages");
            Map params = new HashMap(ApiUrls.CachedValues);
            // The list is sent under the key productSPUImages, which is spelled differently from
            // the parameter name.
            params.put("productSPUImages", productSpuImages);
            ValririoRequest request = new ValririoRequest(
                    url,
                    params,
                    null,
                    null,
                    CryptoUtil.encrypt(JsonHelper.getGson().toJson(params), RamState.account.getPassword()),
                    listener
            );
            ManagerApp.getRequestQueue().add(request);
        }

        public final void insertOrUpdateProducts(ArrayList<SdkProduct> sdkProducts, String requestTag) {
            // This URL comes from buildApiUrl, not from joining StoreApiUrl as the image calls do.
            String url = ApiUrls.buildApiUrl("auth/pad/products/insertorupdate/");
            Map params = new HashMap(ApiUrls.CachedValues);
            params.put("sdkProducts", sdkProducts);
            // No response class is given, so the caller tells the result apart only by its tag.
            ApiRequest request = new ApiRequest(url, params, null, requestTag);
            ManagerApp.getRequestQueue().add(request);
        }

        public final void addProductColorSizeBaseByName(String name, int type, String requestTag) {
            String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/product/addProductColorSizeBaseByName");
            Map params = new HashMap(ApiUrls.CachedValues);
            params.put("name", name);
            params.put("type", Integer.valueOf(type));
            // The reply is parsed as SyncProductColorSizeBase, and type is boxed because the map
            // holds objects.
            ApiRequest request = new ApiRequest(url, params, SyncProductColorSizeBase.class, requestTag);
            ManagerApp.getRequestQueue().add(request);
        }

        public final void uploadProductImage(String barcode, String imagePath, String requestTag) {
            String baseUrl = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/image/sendproductimage");
            // Barcode and account are joined into a query string as given. For example, barcode
            // 6901 and account shop1 give sendproductimage?barcode=6901&account=shop1, and the
            // same text is passed on as body content.
            String bodyContent = "barcode=" + barcode + "&account=" + RamState.account.getAccount();
            String finalUrl = baseUrl + '?' + bodyContent;
            Map params = new HashMap(ApiUrls.CachedValues);
            params.put("barcode", barcode);
            FileUploadRequest request = new FileUploadRequest(finalUrl, params, EditProductImageResponse.class, requestTag, bodyContent);
            // The file at imagePath is sent as form field uploadImage, named uploadImage.jpg with
            // type image/jpg, whatever its real name.
            request.setFileInfo("uploadImage", "uploadImage.jpg", imagePath, "image/jpg");
            ManagerApp.getRequestQueue().add(request);
        }

        public final void uploadImageToPath(String savePath, String imagePath, ResponseListener listener) {
            // savePath is appended directly after path= with no encoding.
            String finalUrl = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/image/uploadimage?path=") + savePath;
            Map params = new HashMap(ApiUrls.CachedValues);
            FileUploadRequest request = new FileUploadRequest(finalUrl, params, EditProductImageResponse.class, listener);
            // The form field here is uploadImages, plural, unlike the barcode upload.
            request.setFileInfo("uploadImages", "uploadImage.jpg", imagePath, "image/jpg");
            ManagerApp.getRequestQueue().add(request);
        }

        public final void deleteProductImages(ArrayList<Long> imageUids, ResponseListener listener) {
            String url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/image/DeleteProductImages");
            Map params = new HashMap(ApiUrls.CachedValues);
            // Image ids are sent as a list under the key uids.
            params.put("uids", imageUids);
            ValririoRequest request = new ValririoRequest(
                    url,
                    params,
                    null,
                    null,
                    CryptoUtil.encrypt(JsonHelper.getGson().toJson(params), RamState.account.getPassword()),
                    listener
            );
            ManagerApp.getRequestQueue().add(request);
        }

        public final String toPinyinInitials(String nameStr) {
            char[] charArray = nameStr.toCharArray();
            StringBuilder sb = new StringBuilder(nameStr.length());
            for (char c : charArray) {
                // pinyin4j returns every reading of a Chinese character with its tone digit, such
                // as zhong1, and null for characters it has no reading for, such as ASCII letters.
                String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
                boolean appended = false;
                if (pinyin != null) {
                    if (!(pinyin.length == 0)) {
                        int length = pinyin.length;
                        int i = 0;
                        // Takes the first character of the first non-empty reading, so a character
                        // with several readings uses the first one listed. For example, 中A becomes
                        // zA.
                        while (true) {
                            if (i >= length) {
                                break;
                            } else if (!StringUtil.isNullOrEmpty(pinyin[i])) {
                                sb.append(pinyin[i].charAt(0));
                                appended = true;
                                break;
                            } else {
                                i++;
                            }
                        }
                    }
                }
                // Characters without a pinyin reading are kept as they are
                if (!appended) {
                    sb.append(c);
                }
            }
            // Logs the full result before returning it.
            Logger.printChunked("pinyinEt pinyin = " + sb);
            return sb.toString();
        }

        public final void queryProductGuess(String barcode, String requestTag) {
            String url = ApiUrls.buildApiUrl("auth/pad/productguess/get/");
            Map params = new HashMap(ApiUrls.CachedValues);
            params.put("barcode", barcode);
            ApiRequest request = new ApiRequest(url, params, SdkProductGuess.class, requestTag);
            // Replaces the default retry policy with ApiRequest.retryPolicy10sNone for this lookup
            // only.
            request.setRetryPolicy(ApiRequest.retryPolicy10sNone());
            ManagerApp.getRequestQueue().add(request);
        }

        public final void queryProductColorSizeBaseByName(String name, int type, String requestTag) {
            String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/product/queryProductColorSizeBaseByName");
            Map params = new HashMap(ApiUrls.CachedValues);
            params.put("name", name);
            params.put("type", Integer.valueOf(type));
            ApiRequest request = new ApiRequest(url, params, SyncProductColorSizeBase.class, requestTag);
            ManagerApp.getRequestQueue().add(request);
        }

        public final void updateProductImage(long productImageUid, boolean isCover, String requestTag) {
            // The URL is joined by plain string concatenation instead of concatUrl.
            String url = ApiUrls.StoreApiUrl + "pos/v1/image/updateProductImage";
            Map params = new HashMap(ApiUrls.CachedValues);
            params.put("productImageUid", Long.valueOf(productImageUid));
            // Whether the image becomes the cover; the boolean is boxed into the map.
            params.put("isCover", Boolean.valueOf(isCover));
            ApiRequest request = new ApiRequest(url, params, null, requestTag);
            ManagerApp.getRequestQueue().add(request);
        }
    }
}
