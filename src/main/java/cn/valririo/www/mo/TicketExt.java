/*
 * Holds the extra invoice fields tied to one ticket, with ticketUid linking them to it. It also
 * carries a flag for whether the invoice upload succeeded. The fields are plain values set and
 * read through accessors, with no checks and no derived values.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class TicketExt implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * This is an int rather than a boolean. The class gives its values no meaning, and it is 0
     * until set.
     */
    private int isTwInvoiceUploadSuccess;
    /**
     * This is a primitive long, so a record that was never linked reads 0, not null.
     */
    private long ticketUid;
    private String twInvoiceBuyer;
    /**
     * The date and time are kept as text, so no format is parsed or enforced here.
     */
    private String twInvoiceDatetime;
    /**
     * The encrypted data is stored exactly as given; nothing in this class reads, encrypts or
     * decrypts it.
     */
    private String twInvoiceEncryptData;
    private String twInvoiceNo;
    private String twInvoicePeriod;
    private String twInvoiceRandomNumber;
    private String twInvoiceSequenceNumber;

    public TicketExt() {
    }

    public int getIsTwInvoiceUploadSuccess() {
        return isTwInvoiceUploadSuccess;
    }

    public void setIsTwInvoiceUploadSuccess(int isTwInvoiceUploadSuccess) {
        this.isTwInvoiceUploadSuccess = isTwInvoiceUploadSuccess;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public String getTwInvoiceBuyer() {
        return twInvoiceBuyer;
    }

    public void setTwInvoiceBuyer(String twInvoiceBuyer) {
        this.twInvoiceBuyer = twInvoiceBuyer;
    }

    public String getTwInvoiceDatetime() {
        return twInvoiceDatetime;
    }

    public void setTwInvoiceDatetime(String twInvoiceDatetime) {
        this.twInvoiceDatetime = twInvoiceDatetime;
    }

    public String getTwInvoiceEncryptData() {
        return twInvoiceEncryptData;
    }

    public void setTwInvoiceEncryptData(String twInvoiceEncryptData) {
        this.twInvoiceEncryptData = twInvoiceEncryptData;
    }

    public String getTwInvoiceNo() {
        return twInvoiceNo;
    }

    public void setTwInvoiceNo(String twInvoiceNo) {
        this.twInvoiceNo = twInvoiceNo;
    }

    public String getTwInvoicePeriod() {
        return twInvoicePeriod;
    }

    public void setTwInvoicePeriod(String twInvoicePeriod) {
        this.twInvoicePeriod = twInvoicePeriod;
    }

    public String getTwInvoiceRandomNumber() {
        return twInvoiceRandomNumber;
    }

    public void setTwInvoiceRandomNumber(String twInvoiceRandomNumber) {
        this.twInvoiceRandomNumber = twInvoiceRandomNumber;
    }

    public String getTwInvoiceSequenceNumber() {
        return twInvoiceSequenceNumber;
    }

    public void setTwInvoiceSequenceNumber(String twInvoiceSequenceNumber) {
        this.twInvoiceSequenceNumber = twInvoiceSequenceNumber;
    }
}
