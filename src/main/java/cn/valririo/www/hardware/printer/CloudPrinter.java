/*
 * Prints through a brand API over the network instead of a local stream, which is why both stream
 * openers return null. print turns a PrintTemplate into lines, sorts each line by its embedded
 * markers and routes it to abstract hooks that subclasses implement. Whatever printBuffer holds
 * after every copy is rendered is then sent in one driver.print call. The type given to the
 * constructor sets the line width, the names and the supported job classes. On failure, the
 * asynchronous response callbacks flag the template for retry and set device type 4.
 */
package cn.valririo.www.hardware.printer;

import android.text.TextUtils;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hardware.printer.cloud.BrandApi;
import cn.valririo.www.hardware.printer.cloud.PrintCallback;
import cn.valririo.www.hardware.printer.cloud.PrinterFactory;
import cn.valririo.www.hardware.receipt.CashDrawerTask;
import cn.valririo.www.hardware.printer.receipt.CheckoutTemplate;
import cn.valririo.www.hardware.printer.receipt.DrawerCheckTemplate;
import cn.valririo.www.hardware.receipt.KitchenLabelItem;
import cn.valririo.www.hardware.receipt.KitchenReceipt;
import cn.valririo.www.hardware.printer.receipt.PaymentTemplate;
import cn.valririo.www.hardware.receipt.PrintTemplate;
import cn.valririo.www.hardware.receipt.ReceiptLabelItem;
import cn.valririo.www.hardware.receipt.SalesReceiptPrinter;
import cn.valririo.www.hardware.printer.receipt.SettlementTemplate;
import cn.valririo.www.hardware.printer.receipt.SkippedPrintJob;
import cn.valririo.www.hardware.printer.receipt.TableReceiptTemplate;
import cn.valririo.www.hardware.receipt.TicketLabelItem;
import cn.valririo.www.hardware.receipt.TicketPrintEvent;
import cn.valririo.www.hardware.receipt.UpgradePrintTask;
import app.log.Logger;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.SdkCloudPrinter;
import cn.valririo.www.res.R;
import app.json.JsonHelper;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkPrinterImage;
import cn.valririo.www.vo.cloudPrint.FeieResponse;
import cn.valririo.www.vo.cloudPrint.YlyPrintResponse;
import cn.valririo.www.vo.cloudPrint.YlyResponse;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.List;

/**
 * @ClassName: CloudPrinter.class
 * @Description: 小票机父类（接入飞蛾打印机和易联云打印机）
 */

public abstract class CloudPrinter extends CountablePrinter {
    /**
     * Picked by PrinterFactory from the cloud printer's brand. It is null when the printer was
     * built without a cloud printer.
     */
    protected BrandApi driver;
    protected boolean hasCloudPrinter;
    protected SdkCloudPrinter cloudPrinter;

    /**
     * Collects all output for one job. It is replaced at the start of each line-based print, so
     * copies of a job go out together and nothing from an earlier job is resent.
     */
    protected StringBuilder printBuffer;

    protected final String receiptPrinterName = "收银云小票机";
    protected final String tablePrinterName = "压桌单云小票机";
    protected final String deliveryPrinterName = "配送单云小票机";

    public SdkCloudPrinter getCloudPrinter() {
        return cloudPrinter;
    }

    /**
     * 初始化打印机类，统一操作所有小票机兼容多种打印机品牌，默认打印机型号
     *
     * @param type 打印机类型（收银，压单，配送）
     */
    public CloudPrinter(int type, SdkCloudPrinter cloudPrinter) {
        this.type = type;
        this.cloudPrinter = cloudPrinter;

        // index takes the cloud printer's uid so that getName can match it against the local user
        // printers. Without a cloud printer, index keeps its inherited value.
        hasCloudPrinter = cloudPrinter != null;

        if (hasCloudPrinter) {
            index = cloudPrinter.getUid();
        }

        driver = hasCloudPrinter ? PrinterFactory.INSTANCE.getBrandApi(cloudPrinter.getBrand()) : null;

        printBuffer = new StringBuilder();

        // Type 1 sets both columnCount, which is the number of lines per chunk in print, and a
        // width of 32 or 48 from the narrow setting. Type 2 sets only the width. Other types take
        // the paper width.
        if (type == 1) {
            this.columnCount = AppSettings.tablePrinterNarrow ? MAX_BUFFER_SIZE / 32 : MAX_BUFFER_SIZE / 42;
            this.lineWidth = AppSettings.tablePrinterNarrow ? 32 : 48;
        } else if (type == 2) {
            this.lineWidth = AppSettings.deliveryPrinterNarrow ? 32 : 48;
        } else {
            this.lineWidth = PaperUtils.getPaperWidth();
        }

        // Each printed copy ends with this many blank lines plus one more.
        this.extraFeedLines = 1;

        setBusy(true);
    }

    @Override
    public String getName() {
        if (type == 1) {
            return tablePrinterName;
        } else if (type == 2) {
            return deliveryPrinterName;
        }

        String printerName = null;
        for (LocalUserPrinter localPrinter : RamState.localUserPrinters) {
            if (localPrinter.getSyncUserPrinter().getUid() == index) {
                printerName = localPrinter.getSyncUserPrinter().getName();
                break;
            }
        }

        return printerName != null ? printerName : receiptPrinterName;
    }

    @Override
    public String getShowName() {
        // Returns localized labels from the app resources; there is no lookup by uid here.
        if (type == 1) {
            return ManagerApp.getInstance().getString(R.string.printer_name_table);
        } else if (type == 2) {
            return ManagerApp.getInstance().getString(R.string.printer_name_delivery);
        }

        return ManagerApp.getInstance().getString(R.string.printer_name_receipt);
    }

    @Override
    public void refreshSupportTypes() {
        // A type 2 printer adds a TicketPrintEvent support without clearing jobKeys first. Other
        // printers reset their supports only when there is no cloud printer or the uid is at most
        // 1000; higher uids keep their current keys.
        if (type == 2) {
            jobKeys.add(new PrintSupport(TicketPrintEvent.class, 0));
        } else if (cloudPrinter == null || cloudPrinter.getUid() <= 1000) {
            resetSupportTypes();
        }
    }

    @Override
    protected void resetSupportTypes() {
        // Table and delivery printers replace jobKeys with a single job class at index 0. Other
        // types use the parent's default set.
        if (type == 1) {
            jobKeys.clear();
            jobKeys.add(new PrintSupport(TableReceiptTemplate.class, 0));
        } else if (type == 2) {
            jobKeys.clear();
            jobKeys.add(new PrintSupport(TicketPrintEvent.class, 0));
        } else {
            super.resetSupportTypes();
        }
    }

    /**
     * 小票打印模板到打印机
     *
     * @param template 打印任务
     */
    @Override
    public boolean print(final PrintTemplate template) {
        // Status 1 is reported before anything else. If tryOpen fails, the device type and status
        // become 4 and the job returns false without building any lines.
        reportStatus(template, 1);

        if (!tryOpen()) {
            changeDeviceType(4);

            reportStatus(template, 4);
            return false;
        }

        Class cls = template.getClass();

        // A skipped job counts as done, so it returns true without printing.
        if (cls == SkippedPrintJob.class) {
            return true;
        }

        // Kitchen and label jobs bypass the line pipeline and go to printDirect. They return true
        // right away, without a result from the device.
        if (cls == KitchenLabelItem.class
                || cls == KitchenReceipt.class
                || cls == TicketLabelItem.class
                || cls == ReceiptLabelItem.class) {
            printDirect(template);
            return true;
        }

        printBuffer = new StringBuilder();

        List<String> printStrings = template.toPrintStrings(this);
        // timeout only serves as a flag. When it is switched to pingTimeout, the cash drawer is
        // opened before printing.
        int timeout = statusTimeout;

        // A checkout job opens the drawer unless it reports that the drawer should be skipped.
        if (cls == CheckoutTemplate.class && !((CheckoutTemplate) template).skipCashDrawer()) {
            timeout = pingTimeout;
        }

        if (cls == SalesReceiptPrinter.class) {
            SalesReceiptPrinter printer = (SalesReceiptPrinter) template;

            // For sales receipts whose type is not 3, the drawer opens when the payment text
            // contains face pay, cash, or the spaced form of cash.
            if (printer.getType() != 3) {
                String payTypeStrings = printer.getPaymentMethodStr(0);
                if (payTypeStrings.contains(ManagerApp.getInstance().getString(R.string.pay_face))
                        || payTypeStrings.contains(ManagerApp.getInstance().getString(R.string.pay_type_cash))
                        || payTypeStrings.contains(ManagerApp.getInstance().getString(R.string.pay_type_cash_space))
                        ) {
                    timeout = pingTimeout;
                }
            }
        } else if (cls == PaymentTemplate.class) {
            if (((PaymentTemplate) template).getPayType().equals(ManagerApp.getInstance().getString(R.string.pay_type_cash))) {
                timeout = pingTimeout;
            }
        } else if (cls == SettlementTemplate.class) {
            if (((SettlementTemplate) template).getPayType().equals(ManagerApp.getInstance().getString(R.string.pay_type_cash))) {
                timeout = pingTimeout;
            }
        } else if (cls == UpgradePrintTask.class) {
            if (((UpgradePrintTask) template).getPayType().equals(ManagerApp.getInstance().getString(R.string.pay_type_cash))) {
                timeout = pingTimeout;
            }
        } else if (cls == DrawerCheckTemplate.class) {
            // The drawer check job opens the drawer only when the current cashier holds the
            // open-drawer authority.
            if (RamState.hasCashierAuth(SdkCashierAuth.AUTHID_OPEN_DRAWN)) {
                timeout = pingTimeout;
            }
        }

        // A cash drawer task only opens the drawer. The lines it built above are not printed.
        if (cls == CashDrawerTask.class) {
            openCashDrawer();
            return true;
        }

        // A template that yields no lines is treated as a success.
        if (printStrings == null || printStrings.size() == 0) {
            Logger.debug("XXXXXX printStrings == null");
            return true;
        }

        // The listed receipt classes take their copy count from ticketCopies, table receipts take
        // tableReceiptCopies, and everything else prints once. A count of zero or less skips the
        // loop, so printBuffer stays empty and the method returns false.
        int printCount = 1;
        if (cls == SalesReceiptPrinter.class
                || cls == TicketPrintEvent.class
                || cls == PaymentTemplate.class
                || cls == SettlementTemplate.class
                || cls == UpgradePrintTask.class) {
            printCount = AppSettings.ticketCopies;
        } else if (cls == TableReceiptTemplate.class) {
            printCount = AppSettings.tableReceiptCopies;
        }

        // The drawer is opened once, before any copy, followed by a short pause before the output
        // is built. An interruption is only logged.
        if (timeout == pingTimeout) {
            openCashDrawer();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        for (int p = 0; p < printCount; p++) {
            if (p > 0) {
                beginNextCopy();
            }

            // The reprint header is added only when the first line does not already contain it.
            // The backup label on later copies follows the same rule, which stops headers from
            // stacking up.
            if (template.isRetryPrint()
                    && !printStrings.get(0).contains(ManagerApp.getInstance().getString(R.string.error_reprint))) {
                printCenteredText(ManagerApp.getInstance().getString(R.string.error_reprint));
            }

            if (p > 0
                    && !printStrings.get(0).contains(ManagerApp.getInstance().getString(R.string.receipt_backup))) {
                printCenteredText(ManagerApp.getInstance().getString(R.string.receipt_backup));
            }

            // Lines are handled in chunks of columnCount. For example, 25 lines with columnCount
            // 10 give the sublists [0,10), [10,20) and [20,25).
            int size = printStrings.size();
            for (int i = 0; i < size; i += columnCount) {
                int max = i + columnCount;
                List<String> subStrings;
                if (max >= size) {
                    subStrings = printStrings.subList(i, size);
                } else {
                    subStrings = printStrings.subList(i, max);
                }

                StringBuilder buffer = new StringBuilder(MAX_BUFFER_SIZE);
                Logger.debug("KKK MAX_BUFFER_SIZE = " + MAX_BUFFER_SIZE);

                for (String string : subStrings) {
                    Logger.debug("KKK string = " + string);
                    // A line wrapped in ####ABCD and DCBA#### plus lineEndText loses both markers
                    // and goes to printMarkedText.
                    if (string.startsWith("####ABCD") &&
                            string.endsWith("DCBA####" + lineEndText)) {
                        printText(buffer.toString());
                        String printString = string.replace("####ABCD", "").replace("DCBA####" + lineEndText, "");
                        printMarkedText(printString, 0, 0);

                        buffer.delete(0, buffer.length());
                    } else if (string.contains("#QR{") || string.contains("#QRC{")) {
                        printText(buffer.toString());

                        int start;
                        int frontLen;
                        // frontLen is the prefix length, so the content starts right after the
                        // brace. For example, "#QR{abc}" gives start 0, frontLen 4 and end 7, so
                        // the content is "abc". If the closing brace is missing or the braces are
                        // empty, nothing is printed for that line.
                        start = string.indexOf("#QR{");
                        if (start == -1) {
                            start = string.indexOf("#QRC{");
                            frontLen = 5;
                        } else {
                            frontLen = 4;
                        }

                        int end = string.indexOf("}", start);
                        if (end > start + frontLen) {
                            String contentQr = string.substring(start + frontLen, end);
                            if (!contentQr.equals("")) {
                                printQrCode(contentQr);
                            }

                            buffer.delete(0, buffer.length());
                            continue;
                        }
                    } else if (string.startsWith("##FEEDBACK##") &&
                            string.endsWith("##" + lineEndText)) {
                        printText(buffer.toString());
                        String printString = string.replace("##FEEDBACK##", "").replace("##" + lineEndText, "");
                        if (!printString.equals("")) {
                            printQrCode(printString);
                        }

                        buffer.delete(0, buffer.length());
                    } else if (string.contains("#IMG")) {
                        printText(buffer.toString());
                        SdkPrinterImage printerImage = null;

                        // The image tags are checked in order from 1 to 4, and the first one found
                        // is used. A line with no known tag, or one whose image lookup returns
                        // null, prints nothing.
                        if (string.contains("图片1")) {
                            printerImage = findPrinterImage("图片1");
                        } else if (string.contains("图片2")) {
                            printerImage = findPrinterImage("图片2");
                        } else if (string.contains("图片3")) {
                            printerImage = findPrinterImage("图片3");
                        } else if (string.contains("图片4")) {
                            printerImage = findPrinterImage("图片4");
                        }
                        if (printerImage != null) {
                            printImage(cls, printerImage, null, string);
                        }

                        buffer.delete(0, buffer.length());
                    } else if (string.contains("-#对齐") || string.contains("-#align")) {
                        printText(buffer.toString());

                        // The marker is removed and the text is printed centered, right-aligned or
                        // left-aligned. A line that has the alignment marker but no known
                        // direction is not printed.
                        if (string.contains("<居中>") || string.contains("<center>")) {
                            printCenteredText(string.replace("-#对齐<居中>", "").replace("-#align<center>", ""));
                        } else if (string.contains("<居右>") || string.contains("<right>")) {
                            printRightText(string.replace("-#对齐<居右>", "").replace("-#align<right>", ""));
                        } else if (string.contains("<居左>") || string.contains("<left>")) {
                            printText(string.replace("-#对齐<居左>", "").replace("-#align<left>", ""));
                        }

                        buffer.delete(0, buffer.length());
                    } else {
                        printText(string);
                    }
                }

                printText(buffer.toString());
            }

            // Each copy is closed with extraFeedLines blank lines plus one more, which makes two
            // with the constructor's value, and then printFinished is called.
            if (cls != KitchenOrder.class) {
                for (int j = 0; j < extraFeedLines; j++) {
                    printBuffer.append(getBlankLine());
                }
                printBuffer.append(getBlankLine());

                printFinished();
            }

            Logger.debug("YYYYY string = " + "QQQQQQ");
        }

        // The whole job goes out in one request. A result of true means the job was submitted, not
        // that it printed, because the outcome arrives later in the callback.
        if (printBuffer.length() > 0) {
            driver.print(cloudPrinter, printBuffer.toString(), new PrintCallback() {
                @Override
                public void onPrintResponse(String response) {
                    // The response is parsed according to the brand. For brand 1, a non-zero ret
                    // counts as a failure; for brand 2, an error other than "0" does. Responses
                    // from any other brand are ignored. On failure, the status resets to 0 and the
                    // template is flagged for retry.
                    switch (cloudPrinter.getBrand()) {
                        case 1: {
                            Type type = new TypeToken<FeieResponse<String>>() {
                            }.getType();
                            FeieResponse<String> feieResponse = JsonHelper.getGson().fromJson(response, type);
                            if (feieResponse.getRet() != 0) {
                                template.setStatus(0);
                                template.setRetryPrint(true);

                                changeDeviceType(4);
                            }
                            break;
                        }
                        case 2: {
                            Type type = new TypeToken<YlyResponse<YlyPrintResponse>>() {
                            }.getType();
                            YlyResponse<YlyPrintResponse> ylyResponse = JsonHelper.getGson().fromJson(response, type);
                            if (!"0".equals(ylyResponse.getError())) {
                                template.setStatus(0);
                                template.setRetryPrint(true);

                                changeDeviceType(4);
                            }
                            break;
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    template.setStatus(0);
                    template.setRetryPrint(true);

                    changeDeviceType(4);
                }
            });

            return true;
        } else {
            return false;
        }
    }

    /**
     * Converts one template line into output text. lineEndText becomes a blank line, the beep
     * marker is removed, and the cut marker becomes a separator line. A line with neither the
     * large font nor the bold-on marker passes through as is. A line that has either marker but no
     * boldOffText returns null.
     */
    protected String processTemplateLine(String line) {
        StringBuilder builder = new StringBuilder();
        String newStr = line.replace(lineEndText, getBlankLine());
        newStr = newStr.replace(beepText, "");
        newStr = newStr.replace(cutText, getSeparatorLine());
        if (!newStr.contains(largeFontText) && !newStr.contains(boldOnText)) {
            builder.append(newStr);
        } else if (newStr.contains(boldOffText)) {
            int largeFontStart = -1;
            if (newStr.contains(largeFontText)) {
                largeFontStart = newStr.indexOf(largeFontText);
            }

            int boldOnStart = -1;
            if (newStr.contains(boldOnText)) {
                boldOnStart = newStr.indexOf(boldOnText);
            }

            int boldOffStart = newStr.indexOf(boldOffText);
            // This is the length of the bold-off marker, used to skip past it after a formatted
            // segment.
            int boldOffEnd = boldOffText.length();

            // The large font marker wins when it comes first or when there is no bold-on marker.
            // Only the first marked segment is formatted; text before it is kept, and text after
            // it is trimmed and appended. For example, with markers L and OFF, "A L B OFF C"
            // becomes "A " plus formatLeftSegment(" B ") plus "C".
            if (largeFontStart != -1 && largeFontStart < boldOnStart || boldOnStart == -1) {
                if (largeFontStart < boldOffStart) {
                    if (largeFontStart > 0) {
                        builder.append(newStr.substring(0, largeFontStart));
                    }

                    builder.append(formatLeftSegment(newStr.substring(largeFontStart, boldOffStart)
                            .replace(largeFontText, "")));

                    newStr = newStr.substring(boldOffStart + boldOffEnd);
                }
            } else if (boldOnStart < boldOffStart) {
                if (boldOnStart > 0) {
                    builder.append(newStr.substring(0, boldOnStart));
                }

                builder.append(formatRightSegment(newStr.substring(boldOnStart, boldOffStart)
                        .replace(boldOnText, "")));

                newStr = newStr.substring(boldOffStart + boldOffEnd);
            }

            if (!TextUtils.isEmpty(newStr.trim())) {
                builder.append(newStr.trim());
            }
        } else {
            return null;
        }

        return builder.toString();
    }

    /**
     * These are the rendering hooks that print calls for each kind of line. A subclass supplies
     * the output for its printer.
     */
    protected abstract void printText(String text);

    protected abstract void printCenteredText(String text);

    protected abstract void printRightText(String text);

    protected abstract void printQrCode(String text);

    /**
     * Used for lineEndText conversion and for the feed lines that end each copy.
     */
    protected abstract String getBlankLine();

    protected abstract String getSeparatorLine();

    /**
     * Applied by processTemplateLine to large-font segments, while formatRightSegment handles
     * bold-on segments.
     */
    protected abstract String formatLeftSegment(String text);

    protected abstract String formatRightSegment(String text);

    @Override
    protected OutputStream openOutputStream() {
        return null;
    }

    @Override
    protected InputStream openInputStream() {
        return null;
    }
}
