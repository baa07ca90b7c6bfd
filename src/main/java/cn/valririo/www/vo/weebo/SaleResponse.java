/*
 * Holds the fields of one card sale result: approval code, batch, card label and number,
 * date-time, expiry, invoice, merchant and terminal ids, reference number, amount and type. The
 * fields and accessors keep their underscore names, so their bean property names carry the
 * underscores too.
 */
package cn.valririo.www.vo.weebo;

import java.io.Serializable;

public class SaleResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private String approval_code;
    private String batch_number;
    private String card_label;
    /**
     * card_number and expiry_date are plain Strings kept exactly as set and returned unchanged by
     * their getters.
     */
    private String card_number;
    private String date_time;
    private String expiry_date;
    private String invoice_number;
    /**
     * merchant_id and terminal_id are longs, which hold no leading zeros, so an id written as 0012
     * reads back as 12; every other field is a String and keeps its text as given.
     */
    private long merchant_id;
    private String retrieval_reference_number;
    private long terminal_id;
    /**
     * transaction_amount is text rather than a number, so any arithmetic needs a parse first, and
     * no format is enforced here.
     */
    private String transaction_amount;
    private String transaction_type;

    public SaleResponse() {
    }

    public String getApproval_code() {
        return approval_code;
    }

    public void setApproval_code(String approval_code) {
        this.approval_code = approval_code;
    }

    public String getBatch_number() {
        return batch_number;
    }

    public void setBatch_number(String batch_number) {
        this.batch_number = batch_number;
    }

    public String getCard_label() {
        return card_label;
    }

    public void setCard_label(String card_label) {
        this.card_label = card_label;
    }

    public String getCard_number() {
        return card_number;
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    public String getInvoice_number() {
        return invoice_number;
    }

    public void setInvoice_number(String invoice_number) {
        this.invoice_number = invoice_number;
    }

    public long getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(long merchant_id) {
        this.merchant_id = merchant_id;
    }

    public String getRetrieval_reference_number() {
        return retrieval_reference_number;
    }

    public void setRetrieval_reference_number(String retrieval_reference_number) {
        this.retrieval_reference_number = retrieval_reference_number;
    }

    public long getTerminal_id() {
        return terminal_id;
    }

    public void setTerminal_id(long terminal_id) {
        this.terminal_id = terminal_id;
    }

    public String getTransaction_amount() {
        return transaction_amount;
    }

    public void setTransaction_amount(String transaction_amount) {
        this.transaction_amount = transaction_amount;
    }

    public String getTransaction_type() {
        return transaction_type;
    }

    public void setTransaction_type(String transaction_type) {
        this.transaction_type = transaction_type;
    }
}
