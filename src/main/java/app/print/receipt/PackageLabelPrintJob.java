/*
 * Holds a product and a label layout mode for label printing. Label width, height, gap, margin and
 * the reverse-print flag come straight from the mode. The print count comes from the product.
 * toPrintStrings returns null, so the job carries layout and count data rather than text lines.
 */
package app.print.receipt;

import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.PackageLabelMode;

import app.print.wholesale.Printer;
import app.print.wholesale.ReceiptPrinterBase;

import java.util.List;

public class PackageLabelPrintJob extends ReceiptPrinterBase {
    private Product product;
    private PackageLabelMode labelMode;

    /**
     * Both arguments are stored as given; a null mode or product surfaces only when a getter that
     * reads it is called.
     */
    public PackageLabelPrintJob(Product product, PackageLabelMode labelMode) {
        this.product = product;
        this.labelMode = labelMode;
    }

    public PackageLabelMode getLabelMode() {
        return labelMode;
    }

    public int getPrintCount() {
        // Reads the count from the product each time, so changes to the product after construction
        // show here.
        return product.getPrintCnt();
    }

    @Override
    public int getLabelGap() {
        return labelMode.getGap();
    }

    @Override
    public int getLabelHeight() {
        return labelMode.getHeight();
    }

    @Override
    public int getLabelMargin() {
        return labelMode.getMargin();
    }

    @Override
    public int getLabelWidth() {
        return labelMode.getWidth();
    }

    @Override
    public boolean getReversePrint() {
        return labelMode.getReverse();
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        return null;
    }
}
