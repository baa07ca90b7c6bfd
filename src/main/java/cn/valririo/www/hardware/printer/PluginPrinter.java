/*
 * A cloud printer variant that renders receipts as tagged text in printBuffer rather than as
 * device commands. Aligned text, barcodes and QR codes are wrapped in tags, and blank and
 * separator lines are tags too. It counts as open and connected whenever hasCloudPrinter is set,
 * and disconnect and image printing do nothing.
 */
package cn.valririo.www.hardware.printer;

import cn.valririo.www.hardware.receipt.PrintTemplate;
import cn.valririo.www.mo.SdkCloudPrinter;
import cn.valririo.www.vo.SdkPrinterImage;

import java.io.OutputStream;

public class PluginPrinter extends CloudPrinter {
    private final String pluginTag = "<PLUGIN>";

    public PluginPrinter(int model, SdkCloudPrinter cloudPrinter) {
        super(model, cloudPrinter);
    }

    @Override
    protected boolean tryOpen() {
        return this.hasCloudPrinter;
    }

    @Override
    protected boolean isConnected() {
        return this.hasCloudPrinter;
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void printImage(Class<? extends PrintTemplate> clazz, SdkPrinterImage image, OutputStream outputStream, String productType) {
    }

    @Override
    protected void onPrintStart() {
        // Starts each buffer with the plugin marker and does not call the superclass method.
        this.printBuffer.append("<PLUGIN>");
    }

    /**
     * For example, a 15-character content goes in C tags, while 14 characters or fewer go in A
     * tags. moduleWidth and barHeight are not used.
     */
    @Override
    protected void printBarcode(String content, int moduleWidth, int barHeight) {
        // Longer contents use Code 128 set C
        if (content.length() > 14) {
            this.printBuffer.append("<BC128_C>").append(content).append("</BC128_C>");
        } else {
            this.printBuffer.append("<BC128_A>").append(content).append("</BC128_A>");
        }

        this.printBuffer.append(this.getBlankLine());
    }

    @Override
    protected void printQrCode(String content) {
        this.printBuffer.append("<QR>").append(content).append("</QR>").append(this.getBlankLine());
    }

    @Override
    protected void printCenteredText(String text) {
        // When processTemplateLine returns null, the line is skipped entirely, tags included.
        String s = this.processTemplateLine(text);
        if (s != null) {
            this.printBuffer.append("<C>").append(s).append("</C>");
        }

    }

    @Override
    protected void printText(String text) {
        text = this.processTemplateLine(text);
        if (text != null) {
            this.printBuffer.append(text);
        }

    }

    @Override
    protected void printRightText(String text) {
        text = this.processTemplateLine(text);
        if (text != null) {
            this.printBuffer.append("<RIGHT>").append(text).append("</RIGHT>");
        }

    }

    @Override
    protected String formatLeftSegment(String text) {
        // The left segment of a line is wrapped in B tags, and formatRightSegment wraps the right
        // segment in L tags.
        return "<B>" + text + "</B>";
    }

    @Override
    protected String formatRightSegment(String text) {
        return "<L>" + text + "</L>";
    }

    @Override
    protected String getBlankLine() {
        return "<BR>";
    }

    @Override
    protected String getSeparatorLine() {
        // The separator is emitted as the cut tag rather than as a line of characters.
        return "<CUT>";
    }
}
