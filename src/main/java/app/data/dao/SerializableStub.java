package app.data.dao;

import java.io.Serializable;

public class SerializableStub implements Serializable {

    private static final long serialVersionUID = -5214226247212182608L;

    /**
     * Throwing null raises a NullPointerException on every call.
     */
    public String getText() {
        throw null;
    }

    /** Fiscal invoice text to print under the receipt, when the sale has one. */
    private String fiscalContent;

    /** URL the fiscal invoice's QR code encodes. */
    private String fiscalQrcodeUrl;

    public String getFiscalContent() {
        return fiscalContent;
    }

    public void setFiscalContent(String fiscalContent) {
        this.fiscalContent = fiscalContent;
    }

    public String getFiscalQrcodeUrl() {
        return fiscalQrcodeUrl;
    }

    public void setFiscalQrcodeUrl(String fiscalQrcodeUrl) {
        this.fiscalQrcodeUrl = fiscalQrcodeUrl;
    }

    /** Same as getText: the print info is never built, so this also raises a NullPointerException. */
    public void build() {
        throw null;
    }
}
