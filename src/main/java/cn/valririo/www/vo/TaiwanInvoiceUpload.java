/*
 * Request model for an e-invoice upload, built from public fields with no accessors whose names
 * mirror the platform's element names. Request carries header values and three optional bodies:
 * booking invoice numbers, uploading a B2C invoice, and cancelling one. Gson writes fields under
 * their Java names by default, so renaming any field changes the output.
 */
package cn.valririo.www.vo;

import com.google.gson.Gson;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

public class TaiwanInvoiceUpload implements Serializable {
    private static final long serialVersionUID = 1L;


    public TaiwanInvoiceUpload() {
    }
    /**
     * Request envelope of the Taiwan e-invoice platform. Field names are the platform's element
     * names, sent as they are by Gson.
     */
    public Request Request;

    /**
     * Gson leaves out null fields by default, so a body that is left null does not appear in the
     * serialized JSON.
     */
    public static class Request implements Serializable {
        public String rid;
        public String pname;
        public String pid;
        public String rseq;
        public String time;
        public String opr;
        public String operid;
        /**
         * Each body field has the same name as its type, so its serialized key matches the element
         * name.
         */
        public BookeInvNumber BookeInvNumber;
        public UploadeInvoiceB2C UploadeInvoiceB2C;
        public UploadCanceleInvoiceB2C UploadCanceleInvoiceB2C;
    }

    /** Asks for a booklet of invoice numbers for one period. */
    public static class BookeInvNumber implements Serializable {
        public String businessid;
        public String branchno;
        public String posno;
        public String period;
        public String booklet;
    }

    /**
     * Every amount, rate, count and date-time is a String, so values reach the output in exactly
     * the text the caller sets, with no number formatting by the serializer.
     */
    public static class UploadeInvoiceB2C implements Serializable {
        public String businessid;
        public String branchno;
        public String posno;
        public String period;
        public String track;
        public String einvno;
        public String einvdatetime;
        public String orderid;
        public String orderdatetime;
        public String buyervatid;
        public String einvtype;
        public String donatemark;
        public String printmark;
        public String randomnumber;
        public String freetaxsalesamount;
        public String zerotaxsalesamount;
        public String taxtype;
        public String customsclearancemarkenum;
        public String taxrate;
        public String totalamount;
        public String taxamount;
        public String saleamount;
        /**
         * The one camel-cased field here; its key is written in that same case.
         */
        public String itemCount;
        /**
         * Wraps the lines in OrderItems, so the output nests ProductItem inside an OrderItems
         * element.
         */
        public OrderItems OrderItems;
    }

    /**
     * Names the invoice to cancel by the same business, branch, POS, period, track and number
     * fields as the upload, plus a cancel time and a reason.
     */
    public static class UploadCanceleInvoiceB2C implements Serializable {
        public String businessid;
        public String branchno;
        public String posno;
        public String period;
        public String track;
        public String einvno;
        public String einvdatetime;
        public String einvcanceldatetime;
        public String einvcancelreason;
    }

    public static class OrderItems implements Serializable {
        /**
         * A list under a singular field name, so all lines serialize as one array under the
         * ProductItem key.
         */
        public List<ProductItem> ProductItem;
    }

    public static class ProductItem implements Serializable {
        public String sequencenumber;
        public String productcode;
        public String description;
        public String quantity;
        public String unit;
        public String unitprice;
        public String amount;
        public String remark;
    }
}
