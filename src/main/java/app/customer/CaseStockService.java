package app.customer;

import app.http.queue.RequestHelper;
import app.http.queue.ResponseListener;

import cn.valririo.www.database.ProductDao;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkCaseProductRequest;
import cn.valririo.www.mo.SdkCaseProductResponse;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unpacking (拆箱) of case products: the server request, the local (offline) computation of the
 * same result, and saving the resulting stocks into the product table.
 */
public class CaseStockService {

    /**
     * Asks the server to unpack cases until the item product has at least the requested stock.
     * The reply is an SdkCaseProductResponse array (uid + new stock per changed product), delivered
     * with the given request type.
     */
    public static void sendRequest(SdkCaseProductRequest caseProductRequest, Integer requestType, ResponseListener listener) {
        String url = ApiUrls.concatUrl(ApiUrls.ValririoApi2Url, "pos/v1/caseProduct/unPack");
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("unPackUid", caseProductRequest.getUnPackUid());
        params.put("caseItemProductUid", caseProductRequest.getCaseItemProductUid());
        params.put("atLeastNeedCaseItemProductStock", caseProductRequest.getAtLeastNeedCaseItemProductStock());
        RequestHelper.postRequest(url, null, params, SdkCaseProductResponse[].class, requestType, listener);
    }

    /**
     * Sends every stored unpack request of the operation (operateType + operateUid, as saved in
     * TableSyncRecord) to the server. A request the server answers successfully has its stocks
     * written into the product table and is removed from the store; a failed one stays stored
     * and is sent again on the next call. The replies arrive asynchronously.
     */
    public static void processRequests(String operateType, long operateUid) {
        final cn.valririo.www.database.TableSyncRecord store = cn.valririo.www.database.TableSyncRecord.getInstance();
        List<SdkCaseProductRequest> requests = store.query("operateType=? AND operateUid=?",
                new String[]{operateType, String.valueOf(operateUid)});
        for (final SdkCaseProductRequest request : requests) {
            sendRequest(request, null, new ResponseListener() {
                @Override
                public void success(cn.valririo.www.http.vo.ApiRespondData apiRespondData) {
                    if (!apiRespondData.isSuccess()) {
                        return;
                    }
                    Object result = apiRespondData.getResult();
                    if (result instanceof SdkCaseProductResponse[]) {
                        saveResponses(java.util.Arrays.asList((SdkCaseProductResponse[]) result));
                    }
                    store.deleteRequest(request.getUnPackUid());
                }

                @Override
                public void error(cn.valririo.www.http.vo.ApiRespondData apiRespondData) {
                }
            });
        }
    }

    /**
     * Writes each returned stock into the product table.
     */
    public static void saveResponses(List<SdkCaseProductResponse> responses) {
        if (responses == null) {
            return;
        }
        ProductDao productDao = ProductDao.getInstance();
        for (SdkCaseProductResponse response : responses) {
            if (response == null || response.getStock() == null) {
                continue;
            }
            SdkProduct sdkProduct = productDao.queryProductByUid(response.getProductUid());
            if (sdkProduct != null) {
                sdkProduct.setStock(response.getStock());
                productDao.updateStockInDb(sdkProduct);
            }
        }
    }

    /**
     * Computes locally what the server would return: enough cases are opened so that the item
     * product (selected) reaches atLeastNeed. When the case product itself has no stock,
     * stockProduct (the outer case holding caseProduct) is opened first. Only whole cases are
     * opened and never more than are in stock. An empty list means nothing can or needs to be
     * unpacked.
     *
     * @param stockProduct              outer case, or null when caseProduct has stock
     * @param caseProduct               the case holding the selected item
     * @param selected                  the item being sold
     * @param atLeastNeed               stock the item must at least reach
     * @param caseProductItemForRetail  mapping caseProduct -> selected (items per case)
     * @param stockProductItemForRetail mapping stockProduct -> caseProduct (cases per outer case)
     */
    public static List<SdkCaseProductResponse> buildResponses(SdkProduct stockProduct, SdkProduct caseProduct,
                                                              Product selected, BigDecimal atLeastNeed,
                                                              SdkCaseProductItemForRetail caseProductItemForRetail,
                                                              SdkCaseProductItemForRetail stockProductItemForRetail) {
        List<SdkCaseProductResponse> responses = new ArrayList<>();
        if (caseProduct == null || selected == null || atLeastNeed == null || caseProductItemForRetail == null) {
            return responses;
        }
        BigDecimal perCase = caseProductItemForRetail.getCaseItemProductQuantity();
        if (perCase == null || perCase.signum() <= 0) {
            return responses;
        }
        SdkProduct item = selected.getSdkProduct();
        BigDecimal itemStock = nonNull(item.getStock());
        BigDecimal shortage = atLeastNeed.subtract(itemStock);
        if (shortage.signum() <= 0) {
            return responses;
        }
        // 需要拆开的箱数
        BigDecimal casesNeeded = shortage.divide(perCase, 0, RoundingMode.CEILING);
        BigDecimal caseStock = nonNull(caseProduct.getStock());

        BigDecimal outerStock = null;
        if (stockProduct != null && stockProductItemForRetail != null) {
            BigDecimal perOuter = stockProductItemForRetail.getCaseItemProductQuantity();
            if (perOuter == null || perOuter.signum() <= 0) {
                return responses;
            }
            BigDecimal missingCases = casesNeeded.subtract(caseStock.max(BigDecimal.ZERO));
            outerStock = nonNull(stockProduct.getStock());
            BigDecimal outerNeeded = missingCases.divide(perOuter, 0, RoundingMode.CEILING);
            BigDecimal outerOpened = outerNeeded.min(outerStock.setScale(0, RoundingMode.FLOOR));
            if (outerOpened.signum() <= 0) {
                return responses;
            }
            outerStock = outerStock.subtract(outerOpened);
            caseStock = caseStock.add(outerOpened.multiply(perOuter));
        }

        BigDecimal casesOpened = casesNeeded.min(caseStock.setScale(0, RoundingMode.FLOOR));
        if (casesOpened.signum() <= 0) {
            return responses;
        }
        caseStock = caseStock.subtract(casesOpened);
        itemStock = itemStock.add(casesOpened.multiply(perCase));

        if (outerStock != null) {
            responses.add(response(stockProduct.getUid(), outerStock));
        }
        responses.add(response(caseProduct.getUid(), caseStock));
        responses.add(response(item.getUid(), itemStock));
        return responses;
    }

    private static SdkCaseProductResponse response(long productUid, BigDecimal stock) {
        SdkCaseProductResponse response = new SdkCaseProductResponse();
        response.setProductUid(productUid);
        response.setStock(stock);
        return response;
    }

    private static BigDecimal nonNull(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
