/*
 * Builds signed requests for product, brand, unit, specification and customer-category calls on
 * the wholesale API and puts them on the shared request queue, and also derives a product display
 * name locally. Each request method follows the same steps. It checks its arguments, joins its
 * endpoint path onto ApiUrls.WholeSaleApiUrl, copies ApiUrls.CachedValues into a new map and adds
 * its own fields. It then serializes that map with Gson, signs the JSON with the logged-in
 * account's password, and adds an ApiRequest with a retry policy to the queue from
 * ManagerApp.getRequestQueue(). RamState.account must be set before any request method runs, and
 * none of them returns a result.
 */
package app.common.util;

import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrls;
import app.util.CryptoUtil;
import app.json.JsonHelper;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.SdkProductBrand;
import cn.valririo.www.vo.ProductSpecificationAttribute;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductSpecification;
import cn.valririo.www.vo.SdkProductSpecificationAttribute;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields of its own, so the single shared instance can be used from any caller without
 * setup.
 */
public final class ZdwlApiClient {
  public static final ZdwlApiClient instance = new ZdwlApiClient();

  /**
   * Private so that callers go through instance instead of creating their own copies.
   */
  private ZdwlApiClient() {
  }

  public final void addBrand(String brandName, String requestTag) {
    // The Kotlin runtime check throws at once on a null argument, so no partial request is ever
    // built or queued.
    Intrinsics.checkParameterIsNotNull(brandName, "brandName");
    Intrinsics.checkParameterIsNotNull(requestTag, "requestTag");
    String url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductZdwlApi/addBrand");
    // Copying into a new HashMap lets each call add keys without changing the shared CachedValues
    // map. The copy is shallow, so the cached values themselves are still shared objects.
    Map<String, Object> params = new HashMap<String, Object>(ApiUrls.CachedValues);
    params.put("brandName", brandName);
    // The signature covers only this Gson text of params, so every put must stay above this line.
    // A key added later would reach ApiRequest in params but would not be signed.
    String json = JsonHelper.getGson().toJson(params);
    ValririoAccount account = RamState.account;
    // Throws when RamState.account is null, that is, before login, so no unsigned request is
    // queued. The message text names a different field than the one read.
    Intrinsics.checkExpressionValueIsNotNull(account, "RamStatic.loginAccount");
    // The account password is the signing key paired with the JSON. A password change on the
    // account changes the signature for the same params.
    String sign = CryptoUtil.sign(json, account.getPassword());
    // The reply is parsed as one SdkProductBrand. requestTag is passed through unchanged, and sign
    // travels beside params rather than inside it.
    ApiRequest<SdkProductBrand> req = new ApiRequest<>(url, params, SdkProductBrand.class, requestTag, sign);
    // Every request in this class gets this same retry policy, so a retried call resends the same
    // params and signature.
    req.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
    ManagerApp.getRequestQueue().add(req);
  }

  public final void saveProducts(boolean needToInsertCaseProductItemForRetail, ArrayList<SdkProduct> sdkProducts, String requestTag) {
    Intrinsics.checkParameterIsNotNull(sdkProducts, "sdkProducts");
    Intrinsics.checkParameterIsNotNull(requestTag, "requestTag");
    String url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductZdwlApi/saveProducts");
    Map<String, Object> params = new HashMap<String, Object>(ApiUrls.CachedValues);
    // The whole list goes under one key, so the signature covers every product's serialized
    // fields. The reply type is an array, SdkProduct[], not a single object.
    params.put("sdkProducts", sdkProducts);
    // The primitive flag is boxed so that it can sit in the Object-valued map and serialize as a
    // JSON boolean.
    params.put("needToInsertCaseProductItemForRetail", Boolean.valueOf(needToInsertCaseProductItemForRetail));
    String json = JsonHelper.getGson().toJson(params);
    ValririoAccount account = RamState.account;
    Intrinsics.checkExpressionValueIsNotNull(account, "RamStatic.loginAccount");
    String sign = CryptoUtil.sign(json, account.getPassword());
    ApiRequest<SdkProduct[]> req = new ApiRequest<>(url, params, SdkProduct[].class, requestTag, sign);
    req.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
    ManagerApp.getRequestQueue().add(req);
  }

  public final void saveProductSpecification(String productSpecificationName, Long productSpecificationUid, String requestTag) {
    Intrinsics.checkParameterIsNotNull(productSpecificationName, "productSpecificationName");
    Intrinsics.checkParameterIsNotNull(requestTag, "requestTag");
    String url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductZdwlApi/saveProductSpecification");
    Map<String, Object> params = new HashMap<String, Object>(ApiUrls.CachedValues);
    params.put("productSpecificationName", productSpecificationName);
    // A null uid leaves the key out of both params and the signed JSON, so the endpoint receives
    // only the name. A non-null uid is added as is.
    if (productSpecificationUid != null) {
      params.put("productSpecificationUid", productSpecificationUid);
    }

    String json = JsonHelper.getGson().toJson(params);
    ValririoAccount account = RamState.account;
    Intrinsics.checkExpressionValueIsNotNull(account, "RamStatic.loginAccount");
    String sign = CryptoUtil.sign(json, account.getPassword());
    ApiRequest<SdkProductSpecification> req = new ApiRequest<>(url, params, SdkProductSpecification.class, requestTag, sign);
    req.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
    ManagerApp.getRequestQueue().add(req);
  }

  public final void saveProductSpecificationAttribute(long productSpecificationUid, ArrayList<ProductSpecificationAttribute> productSpecificationAttributeDTOList, String requestTag) {
    Intrinsics.checkParameterIsNotNull(productSpecificationAttributeDTOList, "productSpecificationAttributeDTOList");
    Intrinsics.checkParameterIsNotNull(requestTag, "requestTag");
    String url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductZdwlApi/saveProductSpecificationAttribute");
    Map<String, Object> params = new HashMap<String, Object>(ApiUrls.CachedValues);
    // The primitive uid is boxed for the map. Any long, including 0 or a negative value, is sent
    // unchecked.
    params.put("productSpecificationUid", Long.valueOf(productSpecificationUid));
    // The attribute list is sent whole with its specification uid. An empty list is not rejected
    // and is serialized as an empty array.
    params.put("productSpecificationAttributeDTOList", productSpecificationAttributeDTOList);
    String json = JsonHelper.getGson().toJson(params);
    ValririoAccount account = RamState.account;
    Intrinsics.checkExpressionValueIsNotNull(account, "RamStatic.loginAccount");
    String sign = CryptoUtil.sign(json, account.getPassword());
    ApiRequest<SdkProductSpecificationAttribute[]> req = new ApiRequest<>(url, params, SdkProductSpecificationAttribute[].class, requestTag, sign);
    req.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
    ManagerApp.getRequestQueue().add(req);
  }

  public final void addUnitOfBusinessUser(String unitName, String requestTag) {
    Intrinsics.checkParameterIsNotNull(unitName, "unitName");
    Intrinsics.checkParameterIsNotNull(requestTag, "requestTag");
    String url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductZdwlApi/addUnitOfBusinessUser");
    Map<String, Object> params = new HashMap<String, Object>(ApiUrls.CachedValues);
    params.put("unitName", unitName);
    String json = JsonHelper.getGson().toJson(params);
    ValririoAccount account = RamState.account;
    Intrinsics.checkExpressionValueIsNotNull(account, "RamStatic.loginAccount");
    String sign = CryptoUtil.sign(json, account.getPassword());
    // Unlike the other create calls, the reply is parsed as SyncProductUnit from the sync entity
    // package.
    ApiRequest<SyncProductUnit> req = new ApiRequest<>(url, params, SyncProductUnit.class, requestTag, sign);
    req.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
    ManagerApp.getRequestQueue().add(req);
  }

  public final void deleteBrand(long brandUid, String requestTag) {
    Intrinsics.checkParameterIsNotNull(requestTag, "requestTag");
    String url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductZdwlApi/deleteBrand");
    Map<String, Object> params = new HashMap<String, Object>(ApiUrls.CachedValues);
    params.put("brandUid", Long.valueOf(brandUid));
    String json = JsonHelper.getGson().toJson(params);
    ValririoAccount account = RamState.account;
    Intrinsics.checkExpressionValueIsNotNull(account, "RamStatic.loginAccount");
    String sign = CryptoUtil.sign(json, account.getPassword());
    // Passing null as the response class means no reply type is given to ApiRequest. The same
    // holds for every delete and update call below.
    ApiRequest<Object> req = new ApiRequest<>(url, params, null, requestTag, sign);
    req.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
    ManagerApp.getRequestQueue().add(req);
  }

  public final void logicDeleteProductCategory(long categoryUid, String requestTag) {
    Intrinsics.checkParameterIsNotNull(requestTag, "requestTag");
    String url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductZdwlApi/logicDeleteProductCategory");
    Map<String, Object> params = new HashMap<String, Object>(ApiUrls.CachedValues);
    // Only the uid is sent. Whether the delete is logical is decided by the endpoint path, not by
    // any field here.
    params.put("categoryUid", Long.valueOf(categoryUid));
    String json = JsonHelper.getGson().toJson(params);
    ValririoAccount account = RamState.account;
    Intrinsics.checkExpressionValueIsNotNull(account, "RamStatic.loginAccount");
    String sign = CryptoUtil.sign(json, account.getPassword());
    ApiRequest<Object> req = new ApiRequest<>(url, params, null, requestTag, sign);
    req.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
    ManagerApp.getRequestQueue().add(req);
  }

  public final void logicDeleteCustomerCategory(long customerCategoryUid, String requestTag) {
    Intrinsics.checkParameterIsNotNull(requestTag, "requestTag");
    // This call uses the customer path, CustomerZdwlApi, not ProductZdwlApi.
    String url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/CustomerZdwlApi/logicDeleteCustomerCategory");
    Map<String, Object> params = new HashMap<String, Object>(ApiUrls.CachedValues);
    // The single uid is wrapped in a one-element array because the key expects a list. For
    // example, uid 7 is sent as customerCategoryUidList [7].
    params.put("customerCategoryUidList", new Long[] { customerCategoryUid });
    String json = JsonHelper.getGson().toJson(params);
    ValririoAccount account = RamState.account;
    Intrinsics.checkExpressionValueIsNotNull(account, "RamStatic.loginAccount");
    String sign = CryptoUtil.sign(json, account.getPassword());
    ApiRequest<Object> req = new ApiRequest<>(url, params, null, requestTag, sign);
    req.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
    ManagerApp.getRequestQueue().add(req);
  }

  public final void logicDeleteProduct(ArrayList<Long> productUids, String requestTag) {
    Intrinsics.checkParameterIsNotNull(productUids, "productUids");
    Intrinsics.checkParameterIsNotNull(requestTag, "requestTag");
    String url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductZdwlApi/logicDeleteProduct");
    Map<String, Object> params = new HashMap<String, Object>(ApiUrls.CachedValues);
    // The caller's list is put in as is under productUidList, so changing it before serialization
    // on the next line would change what is signed. An empty list is sent as an empty array.
    params.put("productUidList", productUids);
    String json = JsonHelper.getGson().toJson(params);
    ValririoAccount account = RamState.account;
    Intrinsics.checkExpressionValueIsNotNull(account, "RamStatic.loginAccount");
    String sign = CryptoUtil.sign(json, account.getPassword());
    ApiRequest<Object> req = new ApiRequest<>(url, params, null, requestTag, sign);
    req.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
    ManagerApp.getRequestQueue().add(req);
  }

  public final void deleteProductSpecification(long productSpecificationUid, String requestTag) {
    Intrinsics.checkParameterIsNotNull(requestTag, "requestTag");
    String url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductZdwlApi/deleteProductSpecification");
    Map<String, Object> params = new HashMap<String, Object>(ApiUrls.CachedValues);
    // Deleting a specification needs only its uid, while deleting one of its attributes below
    // needs both uids.
    params.put("productSpecificationUid", Long.valueOf(productSpecificationUid));
    String json = JsonHelper.getGson().toJson(params);
    ValririoAccount account = RamState.account;
    Intrinsics.checkExpressionValueIsNotNull(account, "RamStatic.loginAccount");
    String sign = CryptoUtil.sign(json, account.getPassword());
    ApiRequest<Object> req = new ApiRequest<>(url, params, null, requestTag, sign);
    req.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
    ManagerApp.getRequestQueue().add(req);
  }

  public final void deleteProductSpecificationAttribute(long productSpecificationUid, long productSpecificationAttributeUid, String requestTag) {
    Intrinsics.checkParameterIsNotNull(requestTag, "requestTag");
    String url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductZdwlApi/deleteProductSpecificationAttribute");
    Map<String, Object> params = new HashMap<String, Object>(ApiUrls.CachedValues);
    // Both uids go in the same map, so the attribute is identified within its parent
    // specification.
    params.put("productSpecificationUid", Long.valueOf(productSpecificationUid));
    params.put("productSpecificationAttributeUid", Long.valueOf(productSpecificationAttributeUid));
    String json = JsonHelper.getGson().toJson(params);
    ValririoAccount account = RamState.account;
    Intrinsics.checkExpressionValueIsNotNull(account, "RamStatic.loginAccount");
    String sign = CryptoUtil.sign(json, account.getPassword());
    ApiRequest<Object> req = new ApiRequest<>(url, params, null, requestTag, sign);
    req.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
    ManagerApp.getRequestQueue().add(req);
  }

  // When attribute8 is "1" the name is built from attribute1 and attribute2, otherwise attribute6 is used.
  public final String getProductDisplayName(SdkProduct sdkProduct) {
    Intrinsics.checkParameterIsNotNull(sdkProduct, "sdkProduct");
    String displayName;
    // The order of areEqual's arguments does not matter for nulls, since it is null-safe. A null
    // attribute8 falls through to the attribute6 branch instead of throwing.
    if (Intrinsics.areEqual("1", sdkProduct.getAttribute8())) {
      CharSequence attribute1 = sdkProduct.getAttribute1();
      // Null and "" count the same here. With attribute1 "" and attribute2 "B", the result is "B".
      if ((attribute1 == null || attribute1.length() == 0) ? true : false) {
        displayName = sdkProduct.getAttribute2();
        // With attribute1 and attribute2 both empty or null, this branch returns "", not null.
        if (displayName == null) {
          displayName = "";
        }
      } else {
        CharSequence attribute2 = sdkProduct.getAttribute2();
        if ((attribute2 == null || attribute2.length() == 0) ? true : false) {
          // attribute1 is known to be non-empty on this path. For example, "A" with a null
          // attribute2 gives "A".
          displayName = sdkProduct.getAttribute1();
        } else {
          // Both parts are non-empty here, so "A" and "B" give "A/B" with no extra spaces.
          displayName = sdkProduct.getAttribute1() + "/" + sdkProduct.getAttribute2();
        }
      }
    } else {
      // attribute6 is returned without a null check, so this branch can return null even though
      // the others never do.
      displayName = sdkProduct.getAttribute6();
    }

    return displayName;
  }

  public final void updateBrandName(String brandName, long brandUid, String requestTag) {
    Intrinsics.checkParameterIsNotNull(brandName, "brandName");
    Intrinsics.checkParameterIsNotNull(requestTag, "requestTag");
    String url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductZdwlApi/updateBrandName");
    Map<String, Object> params = new HashMap<String, Object>(ApiUrls.CachedValues);
    // The new name and the uid of the brand being renamed are both signed, so the uid cannot be
    // changed after signing without a mismatch.
    params.put("brandName", brandName);
    params.put("brandUid", Long.valueOf(brandUid));
    String json = JsonHelper.getGson().toJson(params);
    ValririoAccount account = RamState.account;
    Intrinsics.checkExpressionValueIsNotNull(account, "RamStatic.loginAccount");
    String sign = CryptoUtil.sign(json, account.getPassword());
    ApiRequest<Object> req = new ApiRequest<>(url, params, null, requestTag, sign);
    req.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
    ManagerApp.getRequestQueue().add(req);
  }

  public final void updateCategoryName(String categoryName, long categoryUid, String requestTag) {
    Intrinsics.checkParameterIsNotNull(categoryName, "categoryName");
    Intrinsics.checkParameterIsNotNull(requestTag, "requestTag");
    String url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/ProductZdwlApi/updateCategoryName");
    Map<String, Object> params = new HashMap<String, Object>(ApiUrls.CachedValues);
    // Mirrors updateBrandName, using category keys and its own endpoint path.
    params.put("categoryName", categoryName);
    params.put("categoryUid", Long.valueOf(categoryUid));
    String json = JsonHelper.getGson().toJson(params);
    ValririoAccount account = RamState.account;
    Intrinsics.checkExpressionValueIsNotNull(account, "RamStatic.loginAccount");
    String sign = CryptoUtil.sign(json, account.getPassword());
    ApiRequest<Object> req = new ApiRequest<>(url, params, null, requestTag, sign);
    req.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
    ManagerApp.getRequestQueue().add(req);
  }

  public final void saveCustomerCategory(String customerCategoryName, Long customerCategoryUid, String requestTag) {
    Intrinsics.checkParameterIsNotNull(customerCategoryName, "customerCategoryName");
    Intrinsics.checkParameterIsNotNull(requestTag, "requestTag");
    String url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/CustomerZdwlApi/saveCustomerCategory");
    Map<String, Object> params = new HashMap<String, Object>(ApiUrls.CachedValues);
    params.put("customerCategoryName", customerCategoryName);
    // As in saveProductSpecification, a null uid omits the key, so the same method serves calls
    // with and without an existing uid.
    if (customerCategoryUid != null) {
      params.put("customerCategoryUid", customerCategoryUid);
    }

    String json = JsonHelper.getGson().toJson(params);
    ValririoAccount account = RamState.account;
    Intrinsics.checkExpressionValueIsNotNull(account, "RamStatic.loginAccount");
    String sign = CryptoUtil.sign(json, account.getPassword());
    // The reply is parsed as one SdkCustomerCategory, unlike the customer delete call, which gives
    // no reply type.
    ApiRequest<SdkCustomerCategory> req = new ApiRequest<>(url, params, SdkCustomerCategory.class, requestTag, sign);
    req.setRetryPolicy(ApiRequest.retryPolicy60sTwice());
    ManagerApp.getRequestQueue().add(req);
  }
}
