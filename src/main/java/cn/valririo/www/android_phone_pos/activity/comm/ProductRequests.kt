/*
 * Builds product and product-image requests and hands each one to ManagerApp's request queue
 * without waiting for a reply. Every request method starts from a private copy of
 * ApiUrls.CachedValues, adds its own keys and wraps them in an ApiRequest, a FileUploadRequest or
 * a SignedApiRequest. Tag-based calls identify their results through requestTag, while the
 * listener-based image calls report through an ApiCallback. The signed calls serialise the
 * finished parameter map and encrypt it with the current account password, so the map must be
 * complete before the signature is taken. toPinyin is a standalone text helper that shares no
 * state with the request methods.
 */
package cn.valririo.www.android_phone_pos.activity.comm

import cn.garravan.valririo.sync.entity.SyncProductColorSizeBase
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrls
import cn.valririo.www.http.FileUploadRequest
import cn.valririo.www.http.request.ApiCallback
import cn.valririo.www.http.request.SignedApiRequest
import app.log.Logger
import app.util.CryptoUtil
import app.json.JsonHelper
import app.util.StringUtil
import cn.valririo.www.vo.EditProductImageResponse
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductGuess
import cn.valririo.www.vo.SdkProductImage
import cn.valririo.www.vo.SdkProductSpuImage
import net.sourceforge.pinyin4j.PinyinHelper

/**
 * Builds and queues the product and product image requests.
 */
class ProductRequests {
    companion object {
        /**
         * Posts the whole product list in one request; the two cover flags are always sent as the
         * integer 1, and null is passed where the query methods pass a response class.
         */
        fun saveProducts(sdkProducts: ArrayList<SdkProduct>, requestTag: String) {
            val url = ApiUrls.buildApiUrl("auth/pad/products/insertorupdate/")
            // Copy the shared cached values so the keys added below never leak into
            // ApiUrls.CachedValues or into other requests.
            val param = HashMap<String, Any?>(ApiUrls.CachedValues)
            param["sdkProducts"] = sdkProducts
            param["coverProductTagMapping"] = 1
            param["coverProductAttributes"] = 1
            val request = ApiRequest<Any>(url, param, null, requestTag)
            ManagerApp.getInstance().add(request)
        }

        fun uploadProductImage(barcode: String, imagePath: String, requestTag: String) {
            // The barcode and account go into the query string, the barcode is also sent as a form
            // parameter, and the same suffix is handed to FileUploadRequest as its last argument.
            val urlSuffix = "barcode=" + barcode + "&account=" + RamState.account.getAccount()
            val url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/image/sendproductimage") +
                "?" + urlSuffix
            val param = HashMap<String, Any?>(ApiUrls.CachedValues)
            param["barcode"] = barcode
            val fileRequest = FileUploadRequest(
                url,
                param,
                EditProductImageResponse::class.java,
                requestTag,
                urlSuffix
            )
            // The file at imagePath is attached under the part name uploadImage with a fixed file
            // name and the image/jpg type, whatever the real file is called.
            fileRequest.setFileInfo(
                "uploadImage",
                "uploadImage.jpg",
                imagePath,
                "image/jpg"
            )
            ManagerApp.getInstance().add(fileRequest)
        }

        fun queryProductGuess(barcode: String, requestTag: String) {
            val url = ApiUrls.buildApiUrl("auth/pad/productguess/get/")
            val param = HashMap<String, Any?>(ApiUrls.CachedValues)
            param["barcode"] = barcode
            val request = ApiRequest(url, param, SdkProductGuess::class.java, requestTag)
            // Only this lookup replaces the retry behaviour with ApiRequest.buildRetryPolicy();
            // the other requests here keep the default of their request class.
            request.setRetryPolicy(ApiRequest.buildRetryPolicy())
            ManagerApp.getInstance().add(request)
        }

        /**
         * Looks up a color or size base entry by name on the ValririoApi2Url host; type is sent
         * unchanged next to name.
         */
        fun queryProductColorSizeBase(name: String, type: Int, requestTag: String) {
            val url = ApiUrls.concatUrl(
                ApiUrls.ValririoApi2Url,
                "pos/v1/product/queryProductColorSizeBaseByName"
            )
            val param = HashMap<String, Any?>(ApiUrls.CachedValues)
            param["name"] = name
            param["type"] = type
            val queryRequest = ApiRequest(
                url,
                param,
                SyncProductColorSizeBase::class.java,
                requestTag
            )
            ManagerApp.getInstance().add(queryRequest)
        }

        /**
         * Mirrors queryProductColorSizeBase in parameters and response class; only the endpoint
         * differs.
         */
        fun addProductColorSizeBase(name: String, type: Int, requestTag: String) {
            val url = ApiUrls.concatUrl(
                ApiUrls.ValririoApi2Url,
                "pos/v1/product/addProductColorSizeBaseByName"
            )
            val param = HashMap<String, Any?>(ApiUrls.CachedValues)
            param["name"] = name
            param["type"] = type
            val addRequest = ApiRequest(
                url,
                param,
                SyncProductColorSizeBase::class.java,
                requestTag
            )
            ManagerApp.getInstance().add(addRequest)
        }

        /**
         * Builds an initials string: each Chinese character becomes the first letter of its first
         * non-empty pinyin reading and any other character is copied, so "中A" gives "zA" because
         * pinyin4j returns zhong1 for 中 and null for A. Every input character appends exactly one
         * character, so the result has the input's length.
         */
        fun toPinyin(nameStr: String): String {
            val chars = nameStr.toCharArray()
            val stringBuilder = StringBuilder(nameStr.length)

            for (currentChar in chars) {
                // Characters with several readings yield several strings; only the first non-empty
                // one is used, so the letter follows pinyin4j's order, not the word's context.
                val splitStrs = PinyinHelper.toHanyuPinyinStringArray(currentChar)
                var hasPinyin = false
                if (splitStrs != null && splitStrs.isNotEmpty()) {
                    val selectPinyin: String? = splitStrs
                        .firstOrNull { itemPinyin -> !StringUtil.isEmpty(itemPinyin) }
                    if (selectPinyin != null) {
                        stringBuilder.append(selectPinyin[0])
                        hasPinyin = true
                    }
                }

                // Characters without a usable pinyin are kept as they are
                if (!hasPinyin) {
                    stringBuilder.append(currentChar)
                }
            }
            Logger.debug("pinyinEt pinyin = " + stringBuilder)

            return stringBuilder.toString()
        }

        /**
         * Marks or unmarks one stored image as cover, identified by productImageUid.
         */
        fun updateProductImage(productImageUid: Long, isCover: Boolean, requestTag: String) {
            val url = ApiUrls.StoreApiUrl + "pos/v1/image/updateProductImage"
            val param = HashMap<String, Any?>(ApiUrls.CachedValues)
            param["productImageUid"] = productImageUid
            param["isCover"] = isCover
            val request = ApiRequest<Any>(url, param, null, requestTag)
            ManagerApp.getInstance().add(request)
        }

        fun updateProductSpuImages(productSpuImages: ArrayList<SdkProductSpuImage>, listener: ApiCallback) {
            val url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/image/UpdateProductSpuImages")
            val param = HashMap<String, Any?>(ApiUrls.CachedValues)
            param["productSPUImages"] = productSpuImages
            // The signature covers the Gson JSON of the full parameter map, cached values
            // included, so a key added after this line would be sent but not signed.
            val json = JsonHelper.getGson().toJson(param)
            val sig = CryptoUtil.encrypt(json, RamState.account.getPassword())
            val request = SignedApiRequest<Any>(
                url, param, null, null, sig, listener
            )
            ManagerApp.getInstance().add(request)
        }

        fun updateProductImages(productImages: ArrayList<SdkProductImage>, listener: ApiCallback) {
            val url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/image/UpdateProductImages")
            val param = HashMap<String, Any?>(ApiUrls.CachedValues)
            param["productImages"] = productImages
            // Signed the same way as updateProductSpuImages, over the whole map including the
            // productImages list.
            val json = JsonHelper.getGson().toJson(param)
            val sig = CryptoUtil.encrypt(json, RamState.account.getPassword())
            val request = SignedApiRequest<Any>(
                url, param, null, null, sig, listener
            )
            ManagerApp.getInstance().add(request)
        }

        /**
         * The uid list is sent under the key uids; an empty list still produces a signed request.
         */
        fun deleteProductImages(imageUids: ArrayList<Long>, listener: ApiCallback) {
            val url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/image/DeleteProductImages")
            val param = HashMap<String, Any?>(ApiUrls.CachedValues)
            param["uids"] = imageUids
            val json = JsonHelper.getGson().toJson(param)
            val sig = CryptoUtil.encrypt(json, RamState.account.getPassword())
            val request = SignedApiRequest<Any>(
                url, param, null, null, sig, listener
            )
            ManagerApp.getInstance().add(request)
        }

        fun uploadImages(savePath: String, imagePath: String, listener: ApiCallback) {
            // savePath is appended after the concatUrl result, so it becomes the value of the path
            // query parameter exactly as passed in.
            val url = ApiUrls.concatUrl(
                ApiUrls.StoreApiUrl,
                "pos/v1/image/uploadimage?path="
            ) + savePath
            val param = HashMap<String, Any?>(ApiUrls.CachedValues)
            val fileRequest = FileUploadRequest(
                url,
                param,
                EditProductImageResponse::class.java,
                listener
            )
            // Uses the part name uploadImages, unlike uploadProductImage's uploadImage, and
            // reports through the listener instead of a tag.
            fileRequest.setFileInfo("uploadImages", "uploadImage.jpg", imagePath, "image/jpg")
            ManagerApp.getInstance().add(fileRequest)
        }
    }
}
