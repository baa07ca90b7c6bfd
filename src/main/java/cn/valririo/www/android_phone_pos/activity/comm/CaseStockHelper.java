/*
 * Decides whether a selected item must be unpacked from its box before it can be sold. It runs the
 * unpack through a server request, or computes it locally when offline or when the request errors,
 * then writes the new stocks into cart lines and the selected product. The constructor registers
 * the helper on the Otto bus, and applyStockUpdates posts a LoadingEvent carrying this helper's
 * tag. onLoadingEvent calls the ProductReadyListener once an event with that tag carries callback
 * code 1, then unregisters. When no results come back, release dismisses the loading dialog and
 * unregisters without calling the listener.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.annotation.SuppressLint;

import cn.valririo.www.database.ProductDao;
import app.data.dao.CaseProductItemForRetailTable;

import app.customer.CaseStockService;
import app.http.queue.ResponseListener;
import app.net.ThreadPools;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.cart.NetworkUtil;
import app.log.Logger;
import app.common.util.ViewUtil;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkCaseProductRequest;
import cn.valririo.www.mo.SdkCaseProductResponse;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkProduct;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CaseStockHelper {

    /**
     * Package-private so CaseProductTask can post its result with activity.runOnUiThread.
     */
    BaseActivity activity;
    private LoadingDialog loadingDialog;
    /**
     * requestType as text; it tags both the loading dialog and the LoadingEvent so onLoadingEvent
     * reacts only to events with the same tag.
     */
    private String tag;
    private Integer requestType;
    private ProductReadyListener listener;
    /**
     * Set by applyStockUpdates only when one of the responses matches the selected product's uid;
     * while it is null the listener is not called.
     */
    private Product selectedProduct;
    /**
     * Lets unregister run safely more than once, since Otto rejects unregistering an object that
     * is not registered.
     */
    private boolean registered = false;

    public CaseStockHelper(BaseActivity activity, ProductReadyListener listener) {
        this.activity = activity;
        // The same value is sent with the request and compared in the response, so responses for
        // other request types are ignored.
        this.requestType = 9;
        this.tag = requestType + "";
        this.listener = listener;
        register();
    }

    public interface ProductReadyListener {
        void onProductReady(Product product);
    }

    // 关闭dialog+解注册
    final void release() {
        // Null when requestCaseStock returned before it showed the dialog.
        if (loadingDialog != null)
            loadingDialog.dismissAllowingStateLoss();
        unregister();
    }

    private void register() {
        registered = true;
        BusProvider.getInstance().register(this);
    }

    private void showLoadingDialog() {
        loadingDialog = LoadingDialog.newInstance(tag, ViewUtil.getString2(R.string.case_product_item_for_retail_warning));
        loadingDialog.show(activity);
    }

    private void unregister() {
        if (registered) {
            BusProvider.getInstance().unregister(this);
            registered = false;
        }
    }

    /**
     * 该方法请求商品的拆箱，然后根据结果再决定是否回调listener
     *
     * @param selected 被选中的商品
     * @param qty      结算数量
     * @return true:需要拆箱，已开始拆箱流程 false:不需要拆箱或无法拆箱
     */
    @SuppressLint("LongLogTag")
    public boolean requestCaseStock(final Product selected, final BigDecimal qty) {
        if (selected == null) {
            return false;
        }

        // Each guard below returns false before any dialog or request, so the caller goes on
        // without unpacking.
        if (!AppSettings.bluetoothEnabled) {
            return false;
        }

        if (RamState.sessionData.saleMode != 1) {
            return false;
        }

        // Continues only when getStockBelowZero() is 1 or the sensor setting is on.
        if (RamState.userOption.getStockBelowZero() != 1 && !AppSettings.sensorEnabled) {
            return false;
        }

        // Finds the box link in which the selected product is the item; zero links or several
        // links both end the flow.
        List<SdkCaseProductItemForRetail> caseProductItemForRetails = CaseProductItemForRetailTable.getInstance()
                .queryCaseProducts("caseItemProductUid=?", new String[]{selected.getSdkProduct().getUid() + ""});
        if (caseProductItemForRetails.size() != 1) {
            return false;
        }
        // 查出对应的箱商品
        SdkCaseProductItemForRetail caseProductItemForRetail = caseProductItemForRetails.get(0);
        SdkProduct caseProduct = ProductDao.getInstance().queryProductByUid(caseProductItemForRetail.getCaseProductUid());

        if (caseProduct == null) {
            return false;
        }

        SdkProduct stockProduct = null;
        SdkCaseProductItemForRetail stockProductItemForRetail = null;

        //如果原商品的库存小于等于0，就查找源商品的箱商品
        if (caseProduct.getStock().compareTo(BigDecimal.ZERO) <= 0) {
            List<SdkCaseProductItemForRetail> stockProductItemForRetails = CaseProductItemForRetailTable.getInstance()
                    .queryCaseProducts("caseItemProductUid=?", new String[]{caseProductItemForRetail.getCaseProductUid() + ""});
            if (stockProductItemForRetails.size() != 1) {
                return false;
            }
            stockProductItemForRetail = stockProductItemForRetails.get(0);
            stockProduct = ProductDao.getInstance().queryProductByUid(stockProductItemForRetail.getCaseProductUid());
            if (stockProduct == null) {
                return false;
            }
            // 如果箱商品的库存小于等于0，就直接return false
            if (stockProduct.getStock().compareTo(BigDecimal.ZERO) <= 0) {
                return false;
            }
        }

        // 开始拆箱流程
        showLoadingDialog();
        // Example: qty 2 with 3 of the same product already in the cart gives atLeastNeed 5.
        final BigDecimal atLeastNeed = qty.add(getSelectedBefore(selected));
        // stockProduct and stockProductItemForRetail are reassigned above, so final copies are
        // needed for capture by the listener and the task.
        SdkProduct finalStockProduct = stockProduct;
        SdkCaseProductItemForRetail finalStockProductItemForRetail = stockProductItemForRetail;
        SdkCaseProductItemForRetail finalCaseProductItemForRetail = caseProductItemForRetail;

        if (NetworkUtil.isNetworkAvailable()) {
            SdkCaseProductRequest caseProductRequest = new SdkCaseProductRequest();
            caseProductRequest.setUnPackUid(NumberUtils.generateTimestampId());
            caseProductRequest.setCaseItemProductUid(selected.getSdkProduct().getUid());
            caseProductRequest.setAtLeastNeedCaseItemProductStock(atLeastNeed);

            CaseStockService.sendRequest(caseProductRequest, requestType, new ResponseListener() {
                @Override
                public void success(ApiRespondData apiRespondData) {
                    // Responses tagged with another request type are dropped; the dialog stays
                    // open and the helper stays registered.
                    if (!apiRespondData.getRequestType().equals(requestType)) {
                        return;
                    }

                    if (apiRespondData.isSuccess()) {
                        // The result arrives as an array and is copied into a mutable list.
                        List<SdkCaseProductResponse> caseProductResponses = new ArrayList<>(Arrays.asList((SdkCaseProductResponse[]) apiRespondData.getResult()));
                        if (ListUtils.isNotEmpty(caseProductResponses)) {
                            CaseStockService.saveResponses(caseProductResponses);
                            applyStockUpdates(selected, caseProductResponses);
                        } else {
                            // A success with no results releases without calling the listener.
                            release();
                        }
                    } else {
                        release();
                        //toast展示错误信息
                        activity.showToastText(apiRespondData.getAllErrorMessage());

                        Integer errorCode = apiRespondData.getErrorCode();
                        Logger.error("dev", "errorCOde >>> " + errorCode);
                        // With no error code, only the toast and release happen.
                        if (errorCode == null) {
                            return;
                        }

                        // For these codes any returned stock results are still saved locally, but
                        // they are not applied to the cart and the listener is not called.
                        if (errorCode == 5011 || errorCode == 5012 || errorCode == 5013
                                || errorCode == 5014 || errorCode == 5015 || errorCode == 5016) {
                            if (apiRespondData.getResult() != null) {
                                List<SdkCaseProductResponse> caseProductResponses = new ArrayList<>(Arrays.asList((SdkCaseProductResponse[]) apiRespondData.getResult()));
                                //存储一下
                                if (ListUtils.isNotEmpty(caseProductResponses)) {
                                    CaseStockService.saveResponses(caseProductResponses);
                                }
                            }

                            // Code 5014 also deletes the local box link for the selected item, so
                            // a later requestCaseStock for it stops at the single-link check.
                            if (errorCode == 5014) {
                                CaseProductItemForRetailTable.getInstance()
                                        .deleteCaseProducts("caseItemProductUid=?", new String[]{selected.getSdkProduct().getUid() + ""});
                            }
                        }

                    }
                }

                @Override
                public void error(ApiRespondData apiRespondData) {
                    // On a request error the responses are computed locally on the thread that
                    // delivers the error, instead of on the CPU pool.
                    fetchCaseResponses(finalStockProduct, caseProduct, selected, atLeastNeed, finalCaseProductItemForRetail, finalStockProductItemForRetail);
                }
            });
        } else {
            // Offline path: CaseProductTask computes on the pool and ResultUiTask finishes on the
            // UI thread.
            ThreadPools.getCpuPool().execute(new CaseProductTask(this, finalStockProduct, caseProduct, selected, atLeastNeed,
                    finalCaseProductItemForRetail, finalStockProductItemForRetail));
        }
        return true;
    }

    /**
     * 购物车中已选的同一商品的数量
     */
    private BigDecimal getSelectedBefore(Product selected) {
        // Sums the quantities of every cart line whose SdkProduct equals the selected one; lines
        // of 1 and 2 give 3, and an empty cart gives zero.
        BigDecimal selectedBefore = BigDecimal.ZERO;
        for (Product product : RamState.sessionData.saleData.products) {
            if (product.getSdkProduct().equals(selected.getSdkProduct())) {
                selectedBefore = selectedBefore.add(product.getQty());
            }
        }
        return selectedBefore;
    }

	public void fetchCaseResponses(SdkProduct stockProduct, SdkProduct caseProduct,
								   Product selected, BigDecimal atLeastNeed, SdkCaseProductItemForRetail caseProductItemForRetail, SdkCaseProductItemForRetail stockProductItemForRetail) {
        // Same result handling as ResultUiTask, but run synchronously on the calling thread.
        List<SdkCaseProductResponse> caseProductResponses = CaseStockService.buildResponses(
                stockProduct, caseProduct, selected, atLeastNeed, caseProductItemForRetail, stockProductItemForRetail);
        if (ListUtils.isNotEmpty(caseProductResponses)) {
            CaseStockService.saveResponses(caseProductResponses);
            applyStockUpdates(selected, caseProductResponses);
        } else {
            release();
        }
    }

    /**
     * For each response, sets its stock on every cart line with the same product uid and on the
     * selected product, then posts the tagged completion event.
     */
    public void applyStockUpdates(Product selected, List<SdkCaseProductResponse> caseProductResponses) {
        Logger.error("dev", "caseProductResponses size >>>> " + caseProductResponses.size());
        for (SdkCaseProductResponse response : caseProductResponses) {
            long uid = response.getProductUid();
            BigDecimal stock = response.getStock();

            for (Product cartProduct : RamState.sessionData.saleData.products) {
                if (uid == cartProduct.getSdkProduct().getUid()) {
                    cartProduct.getSdkProduct().setStock(stock);
                }
            }

            // selectedProduct is set only here, so it stays null when no response carries the
            // selected product's uid.
            if (selected != null && uid == selected.getSdkProduct().getUid()) {
                selected.getSdkProduct().setStock(stock);
                this.selectedProduct = selected;
            }
        }

        // The listener is not called here; it is called from onLoadingEvent when an event with
        // this tag comes back with callback code 1.
        LoadingEvent loadingEvent = new LoadingEvent();
        loadingEvent.setTag(tag);
        loadingEvent.setStatus(1);
        loadingEvent.setMsg(ViewUtil.getString2(R.string.case_product_item_for_retail_complete));
        BusProvider.getInstance().post(loadingEvent);
    }

    @Subscribe
    @SuppressLint("LongLogTag")
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        String eventTag = loadingEvent.getTag();
        Logger.error("dev", "tag  ==== " + eventTag);
        // Events from other tags are ignored, including this helper's own completion event while
        // its callback code is not 1.
        if (eventTag.equals(tag)) {
            int callBackCode = loadingEvent.getCallBackCode();
            if (callBackCode == 1) {
                if (selectedProduct != null) {
                    if (listener != null) {
                        listener.onProductReady(selectedProduct);
                        // Unregisters only after the listener has run; if selectedProduct is null
                        // the helper stays registered until release.
                        unregister();
                    }
                }
            }
        }
    }

}
