/*
 * Callback for a payment flow: completion, failure with a message, or a chosen pay method.
 */
package app.customer;

import cn.valririo.www.vo.SdkCustomerPayMethod;

public interface PayCallback {
    void onComplete();


    void payFail(String msg);

    void onPayMethodSelected(SdkCustomerPayMethod sdkCustomerPayMethod);
}
