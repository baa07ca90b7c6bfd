/*
 * Holds a single showText string, read and written through its getter and setter; it stays null
 * until set.
 */
package cn.valririo.www.vo.labelPrint;

import java.io.Serializable;

public class ReceiptLabelPrintItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String showText;

    public ReceiptLabelPrintItem() {
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }
}
