/*
 * Pairs a product with the label-printing state kept for it: how many labels to print, whether
 * they were printed, a status code and a uid.
 */
package cn.valririo.www.mo;

import cn.valririo.www.mo.Product;
import java.io.Serializable;

public class LabelPrintProduct implements Serializable {
    private static final long serialVersionUID = 1L;

    private int printNum;
    private boolean printed;
    private int status;
    /**
     * Only the one-argument constructor sets this from the product. setProduct does not update it,
     * so the two can differ afterwards.
     */
    private long uid;
    private Product product;

    public LabelPrintProduct() {
    }

    public int getPrintNum() {
        return printNum;
    }

    public void setPrintNum(int printNum) {
        this.printNum = printNum;
    }

    public boolean isPrinted() {
        return printed;
    }

    public void setPrinted(boolean printed) {
        this.printed = printed;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
    /**
     * Copies the product's uid into uid. A null product throws NullPointerException here. The
     * no-argument constructor leaves product null and uid 0.
     */
    public LabelPrintProduct(Product product) {
        this.product = product;
        // the row's print jobs and their status events carry this uid
        this.uid = product.getUid();
    }

}
