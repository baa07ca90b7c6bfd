/*
 * Prints labels on cloud label printers by turning a PrintTemplate into barcode, QR code, text and
 * bitmap output and sending it through the BrandApi chosen from the printer's brand. printLabel
 * takes one of three paths: package labels are drawn from their PackageLabelText list, price
 * labels with print type 0 from their PriceLabelPrintItem list, and all other templates from the
 * template's print strings, which "finish" lines split into separate labels. On that string path,
 * print type 1 renders each line to a bitmap and sends it at once, while other types send
 * labelBuffer at each "finish". Subclasses supply the device-specific drawing through the abstract
 * methods. Send failures come back through PrintCallback and mark the template for a retry.
 */
package cn.valririo.www.hardware.printer;

import app.util.NumberUtils;

import android.graphics.Bitmap;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import app.data.dao.CloudPrinterDao;
import cn.valririo.www.hardware.printer.cloud.BrandApi;
import cn.valririo.www.hardware.printer.cloud.PrintCallback;
import cn.valririo.www.hardware.printer.cloud.PrinterFactory;
import cn.valririo.www.hardware.receipt.KitchenLabelItem;
import cn.valririo.www.hardware.receipt.KitchenReceipt;
import cn.valririo.www.hardware.receipt.PackageLabelItem;
import cn.valririo.www.hardware.receipt.PrintTemplate;
import cn.valririo.www.hardware.receipt.ReceiptLabelItem;
import cn.valririo.www.hardware.receipt.TextLabelItem;
import cn.valririo.www.hardware.receipt.TicketLabelItem;
import cn.valririo.www.mo.SdkCloudPrinter;
import cn.valririo.www.resource.R;
import app.json.JsonHelper;
import app.util.ListUtils;
import app.util.StringUtil;
import cn.valririo.www.vo.PackageLabelText;
import cn.valririo.www.vo.PriceLabelPrintItem;
import cn.valririo.www.vo.cloudPrint.FeieResponse;
import cn.valririo.www.vo.cloudPrint.YlyPrintResponse;
import cn.valririo.www.vo.cloudPrint.YlyResponse;
import cn.valririo.www.vo.labelPrint.ReceiptLabelPrintItem;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.List;

public abstract class LabelPrinter extends BasePrinter2 {
    /**
     * Display name, read once from the app's string resources when the class is loaded.
     */
    protected static final String NAME = ManagerApp.getInstance().getString(R.string.printer_name_label);

    /**
     * True only when the constructor received a non-null printer; it decides whether index and
     * brandApi are set there.
     */
    protected boolean hasPrinter;
    protected SdkCloudPrinter printer;
    /**
     * Text for the current label: printLabel replaces it at the start of each job and after every
     * "finish" line, and sendLabelText sends its contents.
     */
    protected StringBuilder labelBuffer;
    /**
     * Chosen by PrinterFactory from the printer's brand; stays null when there is no printer.
     */
    protected BrandApi brandApi;

    public SdkCloudPrinter getPrinter() {
        return printer;
    }

    /**
     * Two instances are equal only when super.equals holds and the other instance's printer is
     * non-null and equals this one's, so two printer-less instances never compare equal here.
     */
    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            LabelPrinter labelPrinter = (LabelPrinter) obj;
            if (labelPrinter.getPrinter() != null) {
                return labelPrinter.getPrinter().equals(printer);
            }
        }

        return false;
    }

    /**
     * lineWidth scales the configured label width by 24/40 and rounds half up: a width of 40 gives
     * 24, 50 gives 30.5 and then 30, and 30 gives 18.
     */
    public LabelPrinter(SdkCloudPrinter printer) {
        this.printer = printer;
        lineCount = 0;
        lineWidth = (int) (AppSettings.labelWidth / 40.0f * 24 + 0.5);

        hasPrinter = printer != null;
        if (hasPrinter) {
            index = printer.getUid();
        }

        printUtil = new PrintUtil(this);
        PrinterFactory printFactory = PrinterFactory.INSTANCE;
        brandApi = hasPrinter ? printFactory.getBrandApi(printer.getBrand()) : null;
    }

    /**
     * Registers the templates this printer accepts, based on index, which the constructor takes
     * from the printer uid: 4 accepts only the price-label template, 3 accepts seven template
     * types, and any other value adds nothing.
     */
    @Override
    public void addPrintItems() {
        if (index == 4L) {
            printItems.add(new PrintSupport(cn.valririo.www.hardware.receipt.LabelPrinter.class, 0l));
        } else if (index == 3L) {
            printItems.add(new PrintSupport(TicketLabelItem.class, 0l));
            printItems.add(new PrintSupport(ReceiptLabelItem.class, 0l));
            printItems.add(new PrintSupport(KitchenReceipt.class, 0l));
            printItems.add(new PrintSupport(KitchenLabelItem.class, 0l));
            printItems.add(new PrintSupport(PackageLabelItem.class, 0l));
            printItems.add(new PrintSupport(cn.valririo.www.hardware.receipt.LabelPrinter.class, 0l));
            printItems.add(new PrintSupport(TextLabelItem.class, 0l));
        }
    }

    /**
     * Steps run in a fixed order: report status 1, check the connection, prepare the template,
     * build the print strings, report status 2, sync the label size, set reverse printing, draw
     * through one of the three paths, then finishPrint. The true return only means the job was
     * handed off, because send results arrive later through callbacks.
     */
    @Override
    public boolean printLabel(PrintTemplate template) throws UnsupportedEncodingException {
        reportStatus(template, 1);

        // A disconnected printer sets and reports status 4 and returns false before the template
        // is prepared.
        if (!isConnected()) {
            updateStatus(4);
            reportStatus(template, 4);
            return false;
        }

        template.prepare();

        List<String> printLines = template.toPrintStrings(this);
        boolean isPackageLabel = template instanceof PackageLabelItem;
        // An empty string list ends the job as a success before status 2 is reported and before
        // finishPrint runs. Package labels and price labels (receipt.LabelPrinter) skip this check because they print
        // from their own item lists, not from printLines.
        if (!isPackageLabel && !(template instanceof cn.valririo.www.hardware.receipt.LabelPrinter) && ListUtils.isEmpty(printLines)) {
            return true;
        }

        // Recomputed from the template's own width with the same formula as the constructor, so a
        // 60-wide template gives 36.5 and then 36.
        lineWidth = (int) (template.getLabelWidth() / 40.0f * 24 + 0.5);
        reportStatus(template, 2);
        labelBuffer = new StringBuilder();

        //update label size
        if (printer.getLabelWidth() != template.getLabelWidth() || printer.getLabelHeight() != template.getLabelHeight()) {
            printer.setLabelWidth(template.getLabelWidth());
            printer.setLabelHeight(template.getLabelHeight());
            CloudPrinterDao.getDao().update(printer);
            setLabelSize(template.getLabelWidth(), template.getLabelHeight());
        }

        setReversePrint(template.getReversePrint());

        // Package labels are drawn from their own text list, so printLines is ignored here.
        if (isPackageLabel) {
            PackageLabelItem packageLabelItem = (PackageLabelItem) template;
            List<PackageLabelText> packageLabelTexts = packageLabelItem.getLabelData().getPackageLabelTexts();
            for (PackageLabelText packageLabelText : packageLabelTexts) {
                String parameter = packageLabelText.getParameter();
                // A parameter is a barcode when it is wrapped in "BR###...###" or
                // "SCALE$$...$$SCALE". For example, "BR###6901234###" becomes "6901234" once the
                // markers are removed. Every occurrence of the markers is stripped, not only those
                // at the ends.
                if ((parameter.trim().startsWith("BR###") && parameter.endsWith("###")) || (parameter.trim().startsWith("SCALE$$") && parameter.endsWith("$$SCALE"))) {
                    String barcode = parameter.trim().replace("BR###", "").replace("###", "").replace("SCALE$$", "").replace("$$SCALE", "");
                    // Codes longer than 13 characters get type 1, so a 13-digit code gets 2 and a
                    // 14-digit code gets 1. The value is passed as printBarcode's cellWidth.
                    int codeType = barcode.length() > 13 ? 1 : 2;
                    printBarcode(barcode, NumberUtils.parseIntSafe(packageLabelText.getX()), NumberUtils.parseIntSafe(packageLabelText.getY()), codeType, packageLabelText.getHeight());
                    PackageLabelText codeText = packageLabelText.clone();
                    codeText.setParameter(barcode);
                    // The human-readable copy of the code goes just below the bars: at y 20 with
                    // height 40 it prints at y 61.
                    codeText.setY(String.valueOf(NumberUtils.parseIntSafe(packageLabelText.getY()) + codeText.getHeight() + 1));
                    printText(null, codeText);
                } else {
                    printText(null, packageLabelText);
                }
            }
        } else if ((template instanceof cn.valririo.www.hardware.receipt.LabelPrinter) && template.getPrintType() == 0) {
            cn.valririo.www.hardware.receipt.LabelPrinter labelPrinterItem = (cn.valririo.www.hardware.receipt.LabelPrinter) template;
            List<PriceLabelPrintItem> priceLabelPrintItems = labelPrinterItem.getPriceLabelItems();
            for (PriceLabelPrintItem priceLabelPrintItem : priceLabelPrintItems) {
                String text = priceLabelPrintItem.getText();

                // Only the "BR###" marker counts as a barcode here; "SCALE$$" is not checked on
                // price labels.
                if ((text.trim().startsWith("BR###") && text.endsWith("###"))) {
                    String barcode = text.trim().replace("BR###", "").replace("###", "");
                    int codeType = barcode.length() > 13 ? 1 : 2;

                    printBarcode(barcode, NumberUtils.parseIntSafe(priceLabelPrintItem.getX()), NumberUtils.parseIntSafe(priceLabelPrintItem.getY()), codeType, priceLabelPrintItem.getHeight());
                    PriceLabelPrintItem codeText = priceLabelPrintItem.clone();
                    codeText.setText(barcode);
                    codeText.setY(String.valueOf(NumberUtils.parseIntSafe(priceLabelPrintItem.getY()) + priceLabelPrintItem.getHeight() + 1));
                    printText(null, codeText);
                } else {
                    printText(null, priceLabelPrintItem);
                }
            }
        } else {
            int currentY = AppSettings.labelStartY;
            int size = printLines.size();
            // Lines are consumed in order. The string "finish" ends one label: it flushes
            // labelBuffer and restarts Y at AppSettings.labelStartY, so every label starts from the
            // same top offset.
            for (int startIndex = 0; startIndex < size; startIndex++) {
                String line = printLines.get(startIndex);
                if (line.equals("finish")) {
                    // With print type 1, each line has already been sent as a bitmap, so "finish"
                    // only resets the buffer and Y.
                    if (template.getPrintType() != 1) {
                        sendLabelText(template);
                    }

                    labelBuffer = new StringBuilder();
                    currentY = AppSettings.labelStartY;
                } else {
                    // Print type 1 treats each line as a whole label image built by renderBitmap
                    // from the template's width and height.
                    if (template.getPrintType() == 1) {
                        // Only the first line of a KitchenReceipt gets a tag. Receipt mode 1 and
                        // mode 8 each append their own string, and any other mode leaves the line
                        // unchanged.
                        if ((template instanceof KitchenReceipt) && startIndex == 0) {
                            KitchenReceipt kitchenReceiptItem = (KitchenReceipt) template;
                            int kitchenType = kitchenReceiptItem.getReceiptMode();

                            String addTag = null;

                            if (kitchenType == 1) {
                                //退货
                                addTag = ManagerApp.getInstance().getString(R.string.kitchen_receipt_return);
                            } else if (kitchenType == 8) {
                                //补料
                                addTag = ManagerApp.getInstance().getString(R.string.kitchen_receipt_reprint);
                            }

                            if (addTag != null) {
                                // The line must be a JSON array of ReceiptLabelPrintItem with at
                                // least one element, because element 0 is changed and the array is
                                // serialized back into line.
                                ReceiptLabelPrintItem[] receiptLabelPrintItems = JsonHelper.getGson().fromJson(line, ReceiptLabelPrintItem[].class);
                                receiptLabelPrintItems[0].setShowText(receiptLabelPrintItems[0].getShowText() + addTag);
                                line = JsonHelper.getGson().toJson(receiptLabelPrintItems);
                            }
                        }

                        Bitmap bitmap = renderBitmap(line, template.getLabelWidth(), template.getLabelHeight());

                        // When renderBitmap returns null, the line is skipped without marking a
                        // failure.
                        if (bitmap != null) {
                            printBitmap(template, bitmap);
                        }
                    } else {
                        // Barcode lines are drawn at the running Y, and the X margin comes from
                        // StringUtil.countChars.
                        if (line.trim().startsWith("BR###") && line.endsWith("###")) {
                            int charCount = StringUtil.countChars(line);
                            String barcode = line.trim().replace("BR###", "").replace("###", "");

                            // charCount scales the left margin by 12. For example, a count of 3
                            // gives x = 36, and 0 falls back to 10.
                            int xPos = charCount > 0 ? charCount * 12 : 10;//条码左右留点空

                            int barcodeScale;
                            // The scale depends on the global AppSettings.labelWidth, not the
                            // template's width: a width of 30 gives 1, and any other width gives
                            // 2. The same value is passed as both cellWidth and h.
                            if (AppSettings.labelWidth == 30) {
                                barcodeScale = 1;
                            } else {
                                barcodeScale = 2;
                            }

                            printBarcode(barcode, xPos, currentY, barcodeScale, barcodeScale);
                            // Each barcode line moves the next line down by a fixed 50 dots.
                            currentY += 50;
                        } else if (line.trim().startsWith("#QRC{") && line.endsWith("}")) {
                            int charCount = StringUtil.countChars(line);
                            String barcode = line.trim().replace("#QRC{", "").replace("}", "");
                            int xPos = charCount > 0 ? charCount * 12 : 10;//条码左右留点空
                            // QR lines use the text between "#QRC{" and "}" and the same margin
                            // rule as barcodes.
                            printQrCode(barcode, xPos, currentY);
                            // Each QR code moves the next line down by a fixed 100 dots.
                            currentY += 100;
                        } else {
                            // Lines without an alignment marker keep the configured
                            // AppSettings.labelAlignOffset.
                            int align = AppSettings.labelAlignOffset;
                            if (line.contains("-#对齐") || line.contains("-#align")) {
                                // The "[% %]" and "[[ ]]" markers are removed only from the copy
                                // used to measure the offset. line keeps them for printText.
                                boolean wrap = line.contains("[%");
                                boolean repeat = line.contains("[[");

                                if (line.contains("<居中>") || line.contains("<center>")) {
                                    line = line.replace("-#对齐<居中>", "").replace("-#align<center>", "");
                                    String measuredText = line;
                                    if (wrap) {
                                        measuredText = measuredText.replace("[%", "").replace("%]", "");
                                    }
                                    if (repeat) {
                                        measuredText = measuredText.replace("[[", "").replace("]]", "");
                                    }

                                    // Centre uses mode 1, and its result is divided by 8 with
                                    // integer division, so an offset of 100 becomes 12.
                                    align = alignedOffset(measuredText, 1, wrap) / 8;
                                } else if (line.contains("<居右>") || line.contains("<right>")) {
                                    line = line.replace("-#对齐<居右>", "").replace("-#align<right>", "");
                                    String measuredText = line;
                                    if (wrap) {
                                        measuredText = measuredText.replace("[%", "").replace("%]", "");
                                    }
                                    if (repeat) {
                                        measuredText = measuredText.replace("[[", "").replace("]]", "");
                                    }

                                    // Right uses mode 2 and is divided by 8 in the same way as
                                    // centre.
                                    align = alignedOffset(measuredText, 2, wrap) / 8;
                                } else if (line.contains("<居左>") || line.contains("<left>")) {
                                    line = line.replace("-#对齐<居左>", "").replace("-#align<left>", "");
                                    String measuredText = line;
                                    if (wrap) {
                                        measuredText = measuredText.replace("[%", "").replace("%]", "");
                                    }
                                    if (repeat) {
                                        measuredText = measuredText.replace("[[", "").replace("]]", "");
                                    }

                                    // Left uses mode 0, and unlike centre and right its result is
                                    // not divided by 8.
                                    align = alignedOffset(measuredText, 0, wrap);
                                }
                            }


                            // printText returns the height it drew, so a text line advances Y by
                            // its own rendered height instead of a fixed step.
                            int renderHeight = printText(null, line, align, currentY);
                            currentY += renderHeight;
                        }
                    }
                }
            }
        }

        // finishPrint runs once per job after whichever path was taken. It is reached only when
        // the job was not ended earlier by the disconnect or empty-list checks.
        finishPrint();

        return true;
    }

    /**
     * Sends the text collected in labelBuffer for one label. The outcome reaches the template only
     * through the callback and does not affect printLabel's return value.
     */
    private void sendLabelText(PrintTemplate template) {
        brandApi.sendText(printer, labelBuffer.toString(), new PrintCallback() {
            @Override
            public void onPrintResponse(String response) {
                // Brand 1 responses are read as FeieResponse and brand 2 responses as YlyResponse.
                // Any other brand value is not checked, so its response never marks a failure.
                switch (printer.getBrand()) {
                    case 1: {
                        Type type = new TypeToken<FeieResponse<String>>() {
                        }.getType();
                        FeieResponse feieResponse = JsonHelper.getGson().fromJson(response, type);
                        // A non-zero ret counts as a failure: the template's status is reset to 0
                        // and flagged for retry, and the printer status becomes 4.
                        if (feieResponse.getRet() != 0) {
                            template.setStatus(0);
                            template.setRetryPrint(true);
                            updateStatus(4);
                        }
                    }
                    break;
                    case 2: {
                        Type type = new TypeToken<YlyResponse<YlyPrintResponse>>() {
                        }.getType();
                        YlyResponse yleResponse = JsonHelper.getGson().fromJson(response, type);
                        String error = yleResponse.getError();
                        // The error field must be exactly the string "0"; anything else, null
                        // included, is handled as a failure.
                        if (!"0".equals(error)) {
                            template.setStatus(0);
                            template.setRetryPrint(true);
                            updateStatus(4);
                        }
                    }
                    break;
                }
            }

            // A network error is handled the same way as a rejected response: the template is
            // flagged for retry and the printer status becomes 4.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                template.setStatus(0);
                template.setRetryPrint(true);
                updateStatus(4);
            }
        });
    }

    /**
     * Sends one rendered label image through brandApi, and reads the response with the same
     * brand-specific checks and retry marking as sendLabelText.
     */
    private void printBitmap(PrintTemplate template, final Bitmap bitmap) {
        brandApi.sendBitmap(printer, bitmap, new PrintCallback() {
            @Override
            public void onPrintResponse(String response) {
                switch (printer.getBrand()) {
                    case 1: {
                        Type type = new TypeToken<FeieResponse<String>>() {
                        }.getType();
                        FeieResponse feieResponse = JsonHelper.getGson().fromJson(response, type);
                        if (feieResponse.getRet() != 0) {
                            template.setStatus(0);
                            template.setRetryPrint(true);
                            updateStatus(4);
                        }
                    }
                    break;
                    case 2: {
                        Type type = new TypeToken<YlyResponse<YlyPrintResponse>>() {
                        }.getType();
                        YlyResponse yleResponse = JsonHelper.getGson().fromJson(response, type);
                        String error = yleResponse.getError();
                        if (!"0".equals(error)) {
                            template.setStatus(0);
                            template.setRetryPrint(true);
                            updateStatus(4);
                        }
                    }
                    break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                template.setStatus(0);
                template.setRetryPrint(true);
                updateStatus(4);
            }
        });
    }

    /**
     * Called on every job with the template's reverse-print setting, before anything is drawn.
     */
    protected abstract void setReversePrint(boolean reversePrint);

    /**
     * Called only when the template's size differs from the size stored for the printer.
     */
    protected abstract void setLabelSize(int labelWidth, int labelHeight);

    protected abstract void printQrCode(String barcode, int xPos, int yPos);

    /**
     * cellWidth receives the length-based code type from the item paths and the width-based scale
     * from the string path. h receives the item height on the item paths and the same scale on the
     * string path.
     */
    protected abstract void printBarcode(String content, int x, int y, int cellWidth, int h);

    @Override
    protected InputStream getInputStream() {
        return null;
    }

    @Override
    protected OutputStream getOutputStream() {
        return null;
    }
}
