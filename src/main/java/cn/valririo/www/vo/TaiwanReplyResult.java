package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class TaiwanReplyResult implements Serializable {
    private static final long serialVersionUID = 1L;


    public TaiwanReplyResult() {
    }
    /** The e-invoice platform's reply, converted from its XML; element names kept as sent. */
    public Reply Reply;

    public static class Reply implements Serializable {
        /** "S" on success. */
        public String result;
        public String message;
        public BookeInvNumberResult BookeInvNumberResult;
        public UploadeInvoiceB2CResult UploadeInvoiceB2CResult;
    }

    /** Invoice numbers booked for one period. */
    public static class BookeInvNumberResult implements Serializable {
        public String resultcode;
        public String resultmsg;
        public String period;
        public String invoicecount;
        public BookingDetails BookingDetails;
    }

    public static class BookingDetails implements Serializable {
        public List<EInvNumber> eInvNumber;
    }

    public static class EInvNumber implements Serializable {
        public String sequence;
        public String invoicenumber;
        public String randomnumber;
        public String encryptdata;
    }

    public static class UploadeInvoiceB2CResult implements Serializable {
        /** "000" when the invoice was accepted. */
        public String resultcode;
        public String resultmsg;
    }
}
