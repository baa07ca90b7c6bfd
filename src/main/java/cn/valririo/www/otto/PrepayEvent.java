/*
 * Reports a step of prepayment processing on the event bus: type holds ERROR, PREPAY_SUCCESS or
 * TICKET_ADD_SUCCESS. The other fields carry the payment, the ticket and customer uids, and the
 * external and local order numbers for later handling.
 */
package cn.valririo.www.otto;

import cn.valririo.www.vo.SdkTicketPayment;

/**
 * 处理预付款后续工作
 *
 */

public class PrepayEvent {

    public static final int ERROR = -1;
    public static final int PREPAY_SUCCESS = 0;
    public static final int TICKET_ADD_SUCCESS = 1;
    private SdkTicketPayment sdkTicketPayment;
    /**
     * Both uids stay 0 until their setters run; setTicketUid writes this capitalised field.
     */
    private long TicketUid;
    private long customerUid;
    private String externalOrderNo;
    private String localOrderNo;
    /**
     * Defaults to 0, which equals PREPAY_SUCCESS, so an event posted without setType reads as a
     * success.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SdkTicketPayment getSdkTicketPayment() {
        return sdkTicketPayment;
    }

    public void setSdkTicketPayment(SdkTicketPayment sdkTicketPayment) {
        this.sdkTicketPayment = sdkTicketPayment;
    }

    public long getTicketUid() {
        return TicketUid;
    }

    public void setTicketUid(long ticketUid) {
        TicketUid = ticketUid;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }
}
