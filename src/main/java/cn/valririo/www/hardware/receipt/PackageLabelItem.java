package cn.valririo.www.hardware.receipt;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.PackageLabelMode;
import cn.valririo.www.vo.PackageLabelText;

/**
 * A package label of a product: the label mode (size, gap, margin, reverse) and its texts, each
 * placed at its own position; a text "BR###code###" or "SCALE$$code$$SCALE" is printed as a
 * barcode. The placeholders of the texts are filled from the product when the label is prepared.
 */
public class PackageLabelItem extends LabelPrintTemplate {

    /** The label as it is printed: its mode and its positioned texts. */
    public static class LabelData {
        private final PackageLabelMode labelMode;
        private final List<PackageLabelText> packageLabelTexts;

        public LabelData(PackageLabelMode labelMode, List<PackageLabelText> packageLabelTexts) {
            this.labelMode = labelMode;
            this.packageLabelTexts = packageLabelTexts;
        }

        public PackageLabelMode getLabelMode() {
            return labelMode;
        }

        public List<PackageLabelText> getPackageLabelTexts() {
            return packageLabelTexts;
        }
    }

    private final Product product;

    private final PackageLabelMode labelMode;

    private final List<PackageLabelText> templateTexts;

    private LabelData labelData;

    public PackageLabelItem(Product product, PackageLabelMode labelMode, List<PackageLabelText> texts) {
        this.product = product;
        this.labelMode = labelMode;
        this.templateTexts = texts == null ? new ArrayList<PackageLabelText>() : texts;
        if (product != null) {
            this.cnt = Math.max(product.getPrintCnt(), 1);
        }
        init();
    }

    /** Fills the product's values into copies of the texts. */
    @Override
    public void prepare() {
        List<PackageLabelText> filled = new ArrayList<>(templateTexts.size());
        for (PackageLabelText text : templateTexts) {
            PackageLabelText copy = text.clone();
            String value = copy.getParameter();
            if (value != null && product != null) {
                value = productReplace(product, value);
                if (product.getSdkProduct() != null) {
                    value = sdkProductReplace(product.getSdkProduct(), value);
                }
                copy.setParameter(value);
            }
            filled.add(copy);
        }
        labelData = new LabelData(labelMode, filled);
    }

    public LabelData getLabelData() {
        if (labelData == null) {
            prepare();
        }
        return labelData;
    }

    public Product getProduct() {
        return product;
    }

    @Override
    public int getLabelWidth() {
        return labelMode != null ? labelMode.getWidth() : super.getLabelWidth();
    }

    @Override
    public int getLabelHeight() {
        return labelMode != null ? labelMode.getHeight() : super.getLabelHeight();
    }

    @Override
    public int getLabelGap() {
        return labelMode != null ? labelMode.getGap() : super.getLabelGap();
    }

    @Override
    public int getLabelMargin() {
        return labelMode != null ? labelMode.getMargin() : super.getLabelMargin();
    }

    @Override
    public boolean getReversePrint() {
        return labelMode != null ? labelMode.getReverse() : super.getReversePrint();
    }

    /** The texts are printed at their positions, not as lines. */
    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        return new ArrayList<>();
    }
}
