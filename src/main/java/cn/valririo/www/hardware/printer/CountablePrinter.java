package cn.valririo.www.hardware.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import app.cart.CompressConfig;
import app.log.Logger;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.hardware.printer.receipt.SkippedPrintJob;
import cn.valririo.www.hardware.receipt.CashDrawerTask;
import cn.valririo.www.hardware.receipt.PrintTemplate;
import cn.valririo.www.hardware.receipt.SalesReceiptPrinter;
import cn.valririo.www.hardware.receipt.TicketPrintEvent;
import cn.valririo.www.hardware.printer.receipt.TemplateReceiptPrinter;
import cn.valririo.www.vo.SdkPrinterImage;

/**
 * A printer that prints templates line by line over a byte stream (ESC/POS): Bluetooth, USB,
 * network. print() lays each line of the template out through the protected printXxx methods,
 * which write ESC/POS bytes to openOutputStream(). Cloud printers override those methods to build
 * their vendor markup instead. It counts the templates it has printed.
 */
public abstract class CountablePrinter extends BasePrinter {

    protected static final int MAX_BUFFER_SIZE = 8192;

    private static final byte[] ALIGN_LEFT = {27, 'a', 0};
    private static final byte[] ALIGN_CENTER = {27, 'a', 1};
    private static final byte[] ALIGN_RIGHT = {27, 'a', 2};

    /** Printer role: 0 receipt, 1 table, 2 delivery. */
    protected int type;

    /** Blank lines fed after each copy, before the cut. */
    protected int extraFeedLines = 3;

    private int printedCount;

    /** Set when a write to the output stream fails during the current print. */
    private boolean writeFailed;

    /** Templates printed since the printer was created. */
    /** Blank lines fed after the text of a copy, before the cut. */
    public int getBlankLineCount() {
        return extraFeedLines;
    }

    public int getPrintedCount() {
        return printedCount;
    }

    /**
     * Prints the template: status 1 while printing, status 4 when the printer cannot be opened.
     * A CashDrawerTask only kicks the drawer; a SkippedPrintJob prints nothing.
     */
    @Override
    public boolean print(PrintTemplate template) throws PrinterException, IOException, InterruptedException {
        reportStatus(template, 1);
        if (!tryOpen()) {
            changeDeviceType(4);
            reportStatus(template, 4);
            return false;
        }
        Class<?> cls = template.getClass();
        if (cls == SkippedPrintJob.class) {
            return true;
        }
        if (cls == CashDrawerTask.class) {
            openCashDrawer();
            return true;
        }
        List<String> lines = template.toPrintStrings(this);
        if (lines == null || lines.isEmpty()) {
            return true;
        }
        int copies = 1;
        if (cls == SalesReceiptPrinter.class || cls == TemplateReceiptPrinter.class || cls == TicketPrintEvent.class) {
            copies = Math.max(1, AppSettings.ticketCopies);
        }
        writeFailed = false;
        onPrintStart();
        for (int copy = 0; copy < copies; copy++) {
            if (copy > 0) {
                beginNextCopy();
            }
            for (String line : lines) {
                printLine(template, line);
            }
            for (int i = 0; i < extraFeedLines; i++) {
                printText(getBlankLine());
            }
            write(cutCmd);
        }
        onPrintEnd();
        OutputStream out = openOutputStream();
        if (out != null) {
            out.flush();
        }
        if (writeFailed) {
            return false;
        }
        printedCount++;
        printFinished();
        return true;
    }

    /** One template line: QR codes ("#QR{...}"), aligned lines ("-#对齐<居中>"), or plain text. */
    protected void printLine(PrintTemplate template, String line) {
        int qr = line.indexOf("#QR{");
        int frontLen = 4;
        if (qr < 0) {
            qr = line.indexOf("#QRC{");
            frontLen = 5;
        }
        if (qr >= 0) {
            int end = line.indexOf('}', qr);
            if (end > qr + frontLen) {
                printQrCode(line.substring(qr + frontLen, end));
            }
            return;
        }
        if (line.contains("-#对齐") || line.contains("-#align")) {
            if (line.contains("<居中>") || line.contains("<center>")) {
                printCenteredText(line.replace("-#对齐<居中>", "").replace("-#align<center>", ""));
            } else if (line.contains("<居右>") || line.contains("<right>")) {
                printRightText(line.replace("-#对齐<居右>", "").replace("-#align<right>", ""));
            } else {
                printText(line.replace("-#对齐<居左>", "").replace("-#align<left>", ""));
            }
            return;
        }
        if (line.contains("#IMG")) {
            for (String name : new String[]{"图片1", "图片2", "图片3", "图片4"}) {
                if (line.contains(name)) {
                    SdkPrinterImage image = findPrinterImage(name);
                    if (image != null) {
                        printImage(template.getClass(), image, openOutputStream(), line);
                    }
                    break;
                }
            }
            return;
        }
        printText(line);
    }

    /** Label and kitchen items: their lines go out as they are, without layout. */
    protected void printDirect(PrintTemplate template) {
        List<String> lines = template.toPrintStrings(this);
        if (lines != null) {
            for (String line : lines) {
                writeText(line);
            }
        }
        printFinished();
    }

    protected void write(byte[] data) {
        OutputStream out = openOutputStream();
        if (out == null || data == null) {
            return;
        }
        try {
            out.write(data);
        } catch (IOException e) {
            writeFailed = true;
            Logger.logException(e);
        }
    }

    protected void writeText(String text) {
        if (text == null) {
            return;
        }
        try {
            write(text.getBytes(charset));
        } catch (UnsupportedEncodingException e) {
            write(text.getBytes());
        }
    }

    /** The line as this printer prints it, or null to skip it. */
    protected String processTemplateLine(String line) {
        return line;
    }

    protected void printText(String text) {
        String s = processTemplateLine(text);
        if (s != null && !s.isEmpty()) {
            writeText(s);
        }
    }

    protected void printCenteredText(String text) {
        String s = processTemplateLine(text);
        if (s == null) {
            return;
        }
        write(ALIGN_CENTER);
        writeText(s.endsWith(lineEndText) ? s : s + lineEndText);
        write(ALIGN_LEFT);
    }

    protected void printRightText(String text) {
        String s = processTemplateLine(text);
        if (s == null) {
            return;
        }
        write(ALIGN_RIGHT);
        writeText(s.endsWith(lineEndText) ? s : s + lineEndText);
        write(ALIGN_LEFT);
    }

    /** Text in large print, on its own line; the two numbers are extra left and top offsets. */
    protected void printMarkedText(String text, int x, int y) {
        for (int i = 0; i < y; i++) {
            writeText(lineEndText);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < x; i++) {
            sb.append(' ');
        }
        writeText(largeFontText + sb + text + boldOffText + lineEndText);
    }

    /** QR code (GS ( k, model 2, module size 6), centred. */
    protected void printQrCode(String content) {
        byte[] data;
        try {
            data = content.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            data = content.getBytes();
        }
        int len = data.length + 3;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ALIGN_CENTER, 0, ALIGN_CENTER.length);
        byte[] model = {29, '(', 'k', 4, 0, 49, 65, 50, 0};
        byte[] size = {29, '(', 'k', 3, 0, 49, 67, 6};
        byte[] level = {29, '(', 'k', 3, 0, 49, 69, 48};
        byte[] store = {29, '(', 'k', (byte) (len & 0xff), (byte) ((len >> 8) & 0xff), 49, 80, 48};
        byte[] print = {29, '(', 'k', 3, 0, 49, 81, 48};
        out.write(model, 0, model.length);
        out.write(size, 0, size.length);
        out.write(level, 0, level.length);
        out.write(store, 0, store.length);
        out.write(data, 0, data.length);
        out.write(print, 0, print.length);
        out.write(lineEndBytes, 0, lineEndBytes.length);
        out.write(ALIGN_LEFT, 0, ALIGN_LEFT.length);
        write(out.toByteArray());
    }

    /** CODE128 barcode with the text under it; moduleWidth is the bar module width. */
    protected void printBarcode(String content, int moduleWidth, int barHeight) {
        byte[] data = content.getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ALIGN_CENTER, 0, ALIGN_CENTER.length);
        byte[] hri = {29, 'H', 2};
        byte[] width = {29, 'w', (byte) Math.max(2, Math.min(moduleWidth, 6))};
        byte[] height = {29, 'h', (byte) Math.max(1, Math.min(barHeight, 255))};
        byte[] head = {29, 'k', 73, (byte) (data.length + 2), '{', 'B'};
        out.write(hri, 0, hri.length);
        out.write(width, 0, width.length);
        out.write(height, 0, height.length);
        out.write(head, 0, head.length);
        out.write(data, 0, data.length);
        out.write(lineEndBytes, 0, lineEndBytes.length);
        out.write(ALIGN_LEFT, 0, ALIGN_LEFT.length);
        write(out.toByteArray());
    }

    protected String formatLeftSegment(String text) {
        return largeFontText + text + boldOffText;
    }

    protected String formatRightSegment(String text) {
        return boldOnText + text + boldOffText;
    }

    protected String getBlankLine() {
        return lineEndText;
    }

    protected String getSeparatorLine() {
        return cutText;
    }

    /** Kicks the cash drawer connected to the printer. */
    protected void openCashDrawer() {
        write(drawerKickCmd);
    }

    /** Between two copies: cut the first off. */
    protected void beginNextCopy() {
        write(cutCmd);
        write(initCmd);
    }

    protected void onPrintStart() {
        write(initCmd);
    }

    protected void onPrintEnd() {
    }

    /** The printer image stored under that name (图片1 .. 图片4), or null. */
    protected SdkPrinterImage findPrinterImage(String name) {
        if (RamState.printerImages == null) {
            return null;
        }
        for (SdkPrinterImage image : RamState.printerImages) {
            if (name.equals(image.getImageName())) {
                return image;
            }
        }
        return null;
    }

    /**
     * Prints a downloaded printer image as an ESC/POS raster (GS v 0), black where the pixel is
     * darker than mid grey.
     */
    public void printImage(Class<? extends PrintTemplate> clazz, SdkPrinterImage image, OutputStream outputStream, String productType) {
        if (image == null || image.getImagePath() == null) {
            return;
        }
        File file = new File(CompressConfig.cacheDir + image.getImagePath());
        if (!file.exists()) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return;
        }
        int widthBytes = (bitmap.getWidth() + 7) / 8;
        int height = bitmap.getHeight();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = {29, 'v', '0', 0, (byte) (widthBytes & 0xff), (byte) ((widthBytes >> 8) & 0xff),
                (byte) (height & 0xff), (byte) ((height >> 8) & 0xff)};
        out.write(head, 0, head.length);
        for (int y = 0; y < height; y++) {
            for (int xb = 0; xb < widthBytes; xb++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xb * 8 + bit;
                    if (x < bitmap.getWidth()) {
                        int pixel = bitmap.getPixel(x, y);
                        int gray = (((pixel >> 16) & 0xff) + ((pixel >> 8) & 0xff) + (pixel & 0xff)) / 3;
                        if (gray < 128 && ((pixel >>> 24) & 0xff) > 0) {
                            b |= 0x80 >> bit;
                        }
                    }
                }
                out.write(b);
            }
        }
        byte[] data = out.toByteArray();
        try {
            OutputStream target = outputStream != null ? outputStream : openOutputStream();
            if (target != null) {
                target.write(data);
            }
        } catch (IOException e) {
            Logger.logException(e);
        }
    }

    /** Puts back the job types this printer takes by default: sales receipts and the drawer. */
    protected void resetSupportTypes() {
        jobKeys.clear();
        jobKeys.add(new PrintSupport(SalesReceiptPrinter.class, 0L));
        jobKeys.add(new PrintSupport(TemplateReceiptPrinter.class, 0L));
        jobKeys.add(new PrintSupport(CashDrawerTask.class, 0L));
    }

    public void refreshSupportTypes() {
        resetSupportTypes();
    }

    @Override
    public void finish() {
        resetSupportTypes();
    }
}
