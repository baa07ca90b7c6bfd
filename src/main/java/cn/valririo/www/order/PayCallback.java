package cn.valririo.www.order;

import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * Result of OnlinePayRequests.payOnlineWithCallback / handlePayResult.
 */
public interface PayCallback {

    /** The payment failed or was closed, cancelled or refunded; message says which. */
    void payFail(String message);

    /** The payment went through with the given pay method. */
    void onSuccess(SdkCustomerPayMethod payMethod);

    /** The customer has not paid yet; the caller asks again later. */
    void onRetry();
}
