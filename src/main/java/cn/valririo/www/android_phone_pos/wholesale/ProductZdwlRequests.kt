/*
 * Wraps the wholesale server's product, brand, unit, category, specification and customer-category
 * endpoints as fire-and-forget calls, and adds one local helper that builds a product's display
 * name. Each request method follows the same pipeline: join the endpoint path onto
 * ApiUrls.WholeSaleApiUrl, copy the cached entries, add the call's own fields, serialize the map
 * with the shared Gson, encrypt that JSON with the account password, and queue an ApiRequest
 * carrying the retry policy. The methods return nothing, and each caller's requestTag is handed to
 * ApiRequest unchanged. RamState.account has to hold an account before any request method runs,
 * because each one reads its password.
 */
package cn.valririo.www.android_phone_pos.wholesale

import cn.garravan.valririo.sync.entity.SyncProductUnit
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrls
import cn.valririo.www.mo.SdkProductBrand
import app.util.CryptoUtil
import app.json.JsonHelper
import cn.valririo.www.vo.ProductSpecificationAttribute
import cn.valririo.www.vo.SdkCustomerCategory
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductSpecification
import cn.valririo.www.vo.SdkProductSpecificationAttribute

/** zdwlapi 商品及客户分类管理接口封装 */
object ProductZdwlRequests {
    /**
     * Sends the whole product list in one request, and the reply is read as an array, so one call
     * can save several products. The flag goes out under the key
     * needToInsertCaseProductItemForRetail, not under the parameter's name.
     */
    fun saveProducts(needInsertCaseForRetail: Boolean, sdkProducts: ArrayList<SdkProduct>, requestTag: String) {
        val url: String? = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductZdwlApi/saveProducts")
        // The HashMap copy constructor gives each request its own map, so the puts below never
        // change the shared ApiUrls.CachedValues. Every method in this object starts from the same
        // cached entries.
        val body = HashMap<String?, Any?>(ApiUrls.CachedValues)
        body.put("sdkProducts", sdkProducts)
        body.put("needToInsertCaseProductItemForRetail", needInsertCaseForRetail)
        // Serialization has to come after every put. The ciphertext is built from this snapshot,
        // so a field added later would sit in body but be missing from the encrypted payload.
        val json = JsonHelper.gson().toJson(body)
        // The logged-in account's password is the encryption key, so the same body encrypts
        // differently for different accounts or after a password change.
        val encrypted: String? = CryptoUtil.encrypt(json, RamState.account.password)
        // ApiRequest gets both the plain map and the encrypted string. The class argument is the
        // type the reply is read into, here Array<SdkProduct?>, whose elements may be null.
        val request =
            ApiRequest<Array<SdkProduct?>>(url, body, Array<SdkProduct?>::class.java, requestTag, encrypted)
        // The retry policy is set before the request is queued, in the same order as every other
        // method here.
        request.setRetryPolicy(ApiRequest.retryPolicy())
        ManagerApp.requestQueue().add(request)
    }

    /**
     * Deletes by UID list under productUidList in a single request. An empty list is still
     * serialized and sent.
     */
    fun logicDeleteProducts(productUids: ArrayList<Long>, requestTag: String) {
        val url: String? = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductZdwlApi/logicDeleteProduct")
        val body = HashMap<String?, Any?>(ApiUrls.CachedValues)
        body.put("productUidList", productUids)
        val json = JsonHelper.gson().toJson(body)
        val encrypted: String? = CryptoUtil.encrypt(json, RamState.account.password)
        // Passing null instead of a class, with type parameter Any, means the reply is not mapped
        // to a model type. Every update and delete call in this object does the same.
        val request = ApiRequest<Any>(url, body, null, requestTag, encrypted)
        request.setRetryPolicy(ApiRequest.retryPolicy())
        ManagerApp.requestQueue().add(request)
    }

    /**
     * Only the brand name is sent, and the reply is read as a single SdkProductBrand.
     */
    fun addBrand(brandName: String, requestTag: String) {
        val url: String? = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductZdwlApi/addBrand")
        val body = HashMap<String?, Any?>(ApiUrls.CachedValues)
        body.put("brandName", brandName)
        val json = JsonHelper.gson().toJson(body)
        val encrypted: String? = CryptoUtil.encrypt(json, RamState.account.password)
        val request = ApiRequest<SdkProductBrand>(url, body, SdkProductBrand::class.java, requestTag, encrypted)
        request.setRetryPolicy(ApiRequest.retryPolicy())
        ManagerApp.requestQueue().add(request)
    }

    /**
     * The UID picks which brand gets renamed, and both values travel in the same encrypted body.
     */
    fun updateBrandName(brandName: String, brandUid: Long, requestTag: String) {
        val url: String? = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductZdwlApi/updateBrandName")
        val body = HashMap<String?, Any?>(ApiUrls.CachedValues)
        body.put("brandName", brandName)
        body.put("brandUid", brandUid)
        val json = JsonHelper.gson().toJson(body)
        val encrypted: String? = CryptoUtil.encrypt(json, RamState.account.password)
        val request = ApiRequest<Any>(url, body, null, requestTag, encrypted)
        request.setRetryPolicy(ApiRequest.retryPolicy())
        ManagerApp.requestQueue().add(request)
    }

    fun deleteBrand(brandUid: Long, requestTag: String) {
        val url: String? = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductZdwlApi/deleteBrand")
        val body = HashMap<String?, Any?>(ApiUrls.CachedValues)
        body.put("brandUid", brandUid)
        val json = JsonHelper.gson().toJson(body)
        val encrypted: String? = CryptoUtil.encrypt(json, RamState.account.password)
        val request = ApiRequest<Any>(url, body, null, requestTag, encrypted)
        request.setRetryPolicy(ApiRequest.retryPolicy())
        ManagerApp.requestQueue().add(request)
    }

    /**
     * The reply is read as a SyncProductUnit, the entity type from the sync package, not one of
     * the vo classes.
     */
    fun addUnitOfBusinessUser(unitName: String, requestTag: String) {
        val url: String? = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductZdwlApi/addUnitOfBusinessUser")
        val body = HashMap<String?, Any?>(ApiUrls.CachedValues)
        body.put("unitName", unitName)
        val json = JsonHelper.gson().toJson(body)
        val encrypted: String? = CryptoUtil.encrypt(json, RamState.account.password)
        val request = ApiRequest<SyncProductUnit>(url, body, SyncProductUnit::class.java, requestTag, encrypted)
        request.setRetryPolicy(ApiRequest.retryPolicy())
        ManagerApp.requestQueue().add(request)
    }

    /**
     * Renames a category by UID and reads no typed reply, the same pattern as updateBrandName.
     */
    fun updateCategoryName(categoryName: String, categoryUid: Long, requestTag: String) {
        val url: String? = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductZdwlApi/updateCategoryName")
        val body = HashMap<String?, Any?>(ApiUrls.CachedValues)
        body.put("categoryName", categoryName)
        body.put("categoryUid", categoryUid)
        val json = JsonHelper.gson().toJson(body)
        val encrypted: String? = CryptoUtil.encrypt(json, RamState.account.password)
        val request = ApiRequest<Any>(url, body, null, requestTag, encrypted)
        request.setRetryPolicy(ApiRequest.retryPolicy())
        ManagerApp.requestQueue().add(request)
    }

    fun logicDeleteProductCategory(categoryUid: Long, requestTag: String) {
        val url: String? = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductZdwlApi/logicDeleteProductCategory")
        val body = HashMap<String?, Any?>(ApiUrls.CachedValues)
        body.put("categoryUid", categoryUid)
        val json = JsonHelper.gson().toJson(body)
        val encrypted: String? = CryptoUtil.encrypt(json, RamState.account.password)
        val request = ApiRequest<Any>(url, body, null, requestTag, encrypted)
        request.setRetryPolicy(ApiRequest.retryPolicy())
        ManagerApp.requestQueue().add(request)
    }

    /**
     * specUid is optional. When it is null, the map gets no productSpecificationUid key at all and
     * the JSON carries only the name. When it has a value, the UID is sent with the name. Either
     * way the reply is read as one SdkProductSpecification.
     */
    fun saveProductSpecification(productSpecificationName: String, specUid: Long?, requestTag: String) {
        val url: String? = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductZdwlApi/saveProductSpecification")
        val body = HashMap<String?, Any?>(ApiUrls.CachedValues)
        body.put("productSpecificationName", productSpecificationName)
        if (specUid != null) {
            body.put("productSpecificationUid", specUid)
        }
        val json = JsonHelper.gson().toJson(body)
        val encrypted: String? = CryptoUtil.encrypt(json, RamState.account.password)
        val request =
            ApiRequest<SdkProductSpecification>(url, body, SdkProductSpecification::class.java, requestTag, encrypted)
        request.setRetryPolicy(ApiRequest.retryPolicy())
        ManagerApp.requestQueue().add(request)
    }

    /**
     * Sends the UID under productSpecificationUid, the same key that saveProductSpecification
     * uses.
     */
    fun deleteProductSpecification(specUid: Long, requestTag: String) {
        val url: String? = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductZdwlApi/deleteProductSpecification")
        val body = HashMap<String?, Any?>(ApiUrls.CachedValues)
        body.put("productSpecificationUid", specUid)
        val json = JsonHelper.gson().toJson(body)
        val encrypted: String? = CryptoUtil.encrypt(json, RamState.account.password)
        val request = ApiRequest<Any>(url, body, null, requestTag, encrypted)
        request.setRetryPolicy(ApiRequest.retryPolicy())
        ManagerApp.requestQueue().add(request)
    }

    /**
     * The specification UID and the full attribute list go in one body, and the reply is read as
     * an array of SdkProductSpecificationAttribute with possibly null elements.
     */
    fun saveProductSpecificationAttributes(specUid: Long, productSpecificationAttributeDTOList: ArrayList<ProductSpecificationAttribute>, requestTag: String) {
        val url: String? = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductZdwlApi/saveProductSpecificationAttribute")
        val body = HashMap<String?, Any?>(ApiUrls.CachedValues)
        body.put("productSpecificationUid", specUid)
        body.put("productSpecificationAttributeDTOList", productSpecificationAttributeDTOList)
        val json = JsonHelper.gson().toJson(body)
        val encrypted: String? = CryptoUtil.encrypt(json, RamState.account.password)
        val request =
            ApiRequest<Array<SdkProductSpecificationAttribute?>>(url, body, Array<SdkProductSpecificationAttribute?>::class.java, requestTag, encrypted)
        request.setRetryPolicy(ApiRequest.retryPolicy())
        ManagerApp.requestQueue().add(request)
    }

    /**
     * Both UIDs are sent, the parent specification and the attribute inside it.
     */
    fun deleteProductSpecificationAttribute(specUid: Long, attrUid: Long, requestTag: String) {
        val url: String? = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductZdwlApi/deleteProductSpecificationAttribute")
        val body = HashMap<String?, Any?>(ApiUrls.CachedValues)
        body.put("productSpecificationUid", specUid)
        body.put("productSpecificationAttributeUid", attrUid)
        val json = JsonHelper.gson().toJson(body)
        val encrypted: String? = CryptoUtil.encrypt(json, RamState.account.password)
        val request = ApiRequest<Any>(url, body, null, requestTag, encrypted)
        request.setRetryPolicy(ApiRequest.retryPolicy())
        ManagerApp.requestQueue().add(request)
    }

    /**
     * Same optional-UID pattern as saveProductSpecification. A null categoryUid leaves
     * customerCategoryUid out of the body, and the reply is read as one SdkCustomerCategory.
     */
    fun saveCustomerCategory(customerCategoryName: String, categoryUid: Long?, requestTag: String) {
        val url: String? = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/CustomerZdwlApi/saveCustomerCategory")
        val body = HashMap<String?, Any?>(ApiUrls.CachedValues)
        body.put("customerCategoryName", customerCategoryName)
        if (categoryUid != null) {
            body.put("customerCategoryUid", categoryUid)
        }
        val json = JsonHelper.gson().toJson(body)
        val encrypted: String? = CryptoUtil.encrypt(json, RamState.account.password)
        val request =
            ApiRequest<SdkCustomerCategory>(url, body, SdkCustomerCategory::class.java, requestTag, encrypted)
        request.setRetryPolicy(ApiRequest.retryPolicy())
        ManagerApp.requestQueue().add(request)
    }

    fun logicDeleteCustomerCategory(categoryUid: Long, requestTag: String) {
        val url: String? = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/CustomerZdwlApi/logicDeleteCustomerCategory")
        val body = HashMap<String?, Any?>(ApiUrls.CachedValues)
        // The endpoint takes a UID list under customerCategoryUidList, so the single UID is
        // wrapped in a one-element array, which Gson writes as a JSON array, for example 42
        // becomes [42].
        body.put("customerCategoryUidList", arrayOf<Long>(categoryUid))
        val json = JsonHelper.gson().toJson(body)
        val encrypted: String? = CryptoUtil.encrypt(json, RamState.account.password)
        val request = ApiRequest<Any>(url, body, null, requestTag, encrypted)
        request.setRetryPolicy(ApiRequest.retryPolicy())
        ManagerApp.requestQueue().add(request)
    }

    /**
     * 商品显示名称：
     * - attribute8 == "1"：取 attribute1 / attribute2 拼成 "attribute1/attribute2"，任一为空时取另一个
     * - 否则：取 attribute6
     */
    fun getProductDisplayName(sdkProduct: SdkProduct): String? {
        // The literal is on the left, so a null attribute8 just falls to the else branch. The
        // match is exact: "1" takes this branch, but " 1" or "01" do not.
        if ("1" == sdkProduct.attribute8) {
            val spec: String? = sdkProduct.attribute1
            val model: String? = sdkProduct.attribute2
            // Null and empty count the same for spec. For example, attribute1 "" with attribute2
            // null returns "", and attribute1 null with attribute2 "M2" returns "M2". An empty
            // model also comes back as "".
            if (spec.isNullOrEmpty()) {
                return model ?: ""
            }
            // spec is non-empty here, so a null or empty model returns spec alone, with no
            // trailing slash.
            if (model.isNullOrEmpty()) {
                return spec
            }
            // Reached only when both parts are non-empty, for example "500ml" and "A1" give
            // "500ml/A1". None of this branch's returns can be null.
            return spec + "/" + model
        } else {
            // attribute6 is returned as it is and may be null, unlike the branch above.
            return sdkProduct.attribute6
        }
    }
}
