/*
 * Message for the customer display posted on the event bus: an int type code picks the message
 * kind, and the other fields may carry the product groups, payment data, customer, total amount
 * and QR code data that kind needs. Senders set the code through the int constructor or setType
 * and fill only the fields they need. Fields they do not set stay null.
 */
package cn.valririo.www.otto;

import cn.valririo.www.otto.data.CDCustomer;
import cn.valririo.www.otto.data.CDGroupProduct;
import cn.valririo.www.otto.data.CDPaymentData;
import cn.valririo.www.otto.data.CDQrCodeData;

import java.math.BigDecimal;
import java.util.List;

/**
 * ClientDisplay处理
 *
 */
public class ClientDisplayEvent {
    public static final int TYPE_SALE = 0;
    public static final int TYPE_CUSTOMER = 1;
    public static final int TYPE_PAY = 2;
    public static final int TYPE_AD = 3;
    public static final int TYPE_CLEAR = 4;
    public static final int TYPE_QRCODE_PAY_SUCCESS = 5;
    public static final int TYPE_QRCODE_PAY_FAIL = 6;
    public static final int TYPE_PRODUCT_IMG = 7;
    public static final int TYPE_QRCODE_SHOW = 8;
    public static final int TYPE_CHECKOUT = 9;
    public static final int TYPE_QRCODE_CLEAR = 10;
    public static final int TYPE_COUPON_VIEW_SHOW = 11;

    public static final int TYPE_COUPON_LOTTERY = 12;
    public static final int TYPE_WX_CUSTOMER_QRCODE_SHOW = 13;
    public static final int TYPE_WX_CUSTOMER_QRCODE_CLEAR = 14;
    public static final int TYPE_REFRESH_STORE_INFO = 15;  // 刷新门店信息
    private List<CDGroupProduct> cdGroupProducts;
    private CDPaymentData payData;
    private CDCustomer CDCustomer;
    private BigDecimal totalAmount;
    /**
     * Defaults to 0, which is TYPE_SALE, when the no-argument constructor is used and setType is
     * never called.
     */
    private int type;
    private CDQrCodeData CDQrCodeData;

    public ClientDisplayEvent(int type) {
        this.type = type;
    }

    public ClientDisplayEvent() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * These result codes are not stored in any field here. RESULT_SUCCESS and RESULT_FAIL share
     * the values 0 and 1 with TYPE_SALE and TYPE_CUSTOMER, so they must not be compared with
     * getType.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL = 1;
    public static final int RESULT_SYSTEM_VERSION_LOW = -1;

    public List<CDGroupProduct> getCdGroupProducts() {
        return cdGroupProducts;
    }

    public void setCdGroupProducts(List<CDGroupProduct> cdGroupProducts) {
        this.cdGroupProducts = cdGroupProducts;
    }

    /**
     * The getter and setter names differ (getPaymentData, setPayData), but both use the payData
     * field.
     */
    public CDPaymentData getPaymentData() {
        return payData;
    }

    public void setPayData(CDPaymentData payData) {
        this.payData = payData;
    }

    public CDCustomer getCDCustomer() {
        return CDCustomer;
    }

    public void setCDCustomer(CDCustomer CDCustomer) {
        this.CDCustomer = CDCustomer;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public CDQrCodeData getCDQrCodeData() {
        return CDQrCodeData;
    }

    public void setCDQrCodeData(CDQrCodeData CDQrCodeData) {
        this.CDQrCodeData = CDQrCodeData;
    }
}
