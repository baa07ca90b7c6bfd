package cn.valririo.www.hardware.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import app.json.JsonHelper;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.hardware.receipt.PrintTemplate;
import cn.valririo.www.vo.PackageLabelText;
import cn.valririo.www.vo.PriceLabelPrintItem;
import cn.valririo.www.vo.labelPrint.ReceiptLabelPrintItem;

/**
 * Base of the label printers. A label printer takes the label templates its subclass lists in
 * addPrintItems (asked once, when the service first looks at its keys) and prints each one with
 * printLabel: text and codes are placed at dot positions (8 dots per millimetre) on a label of
 * the template's size, then finishPrint sends the label. The subclass speaks the printer's
 * language (printText at a position, barcodes, QR codes, label size) and sends it through its
 * streams or its cloud service.
 */
public abstract class BasePrinter2 extends BasePrinter {

    /** Dots per millimetre of a 203 dpi label printer. */
    public static final int DOTS_PER_MM = 8;

    /** Width in dots of a full-width (CJK) character in the normal font; ASCII is half. */
    public static final int CHAR_DOTS = 24;

    protected int lineCount;

    protected PrintUtil printUtil;

    /** The templates this printer takes: the same list as the service's job keys. */
    protected final List<PrintSupport> printItems = jobKeys;

    private boolean printItemsAdded;

    /** Lists the label templates (PrintSupport keys) this printer takes. */
    public abstract void addPrintItems();

    /** Prints one label template; false when it could not be printed. */
    public abstract boolean printLabel(PrintTemplate template) throws UnsupportedEncodingException;

    protected abstract InputStream getInputStream();

    protected abstract OutputStream getOutputStream();

    /** Puts text at (x, y) in dots; returns the height in dots that the text took. */
    protected abstract int printText(String font, String text, int x, int y);

    /** Ends the current label and sends it. */
    protected abstract void finishPrint();

    @Override
    public synchronized List<PrintSupport> getJobKeys() {
        if (!printItemsAdded) {
            printItemsAdded = true;
            addPrintItems();
        }
        return super.getJobKeys();
    }

    @Override
    public boolean print(PrintTemplate template) throws PrinterException, IOException, InterruptedException {
        setCurrentJob(template);
        return printLabel(template);
    }

    /** Reports the printer's state (1 connected, 4 failed ...) like changeDeviceType. */
    public void updateStatus(int status) {
        changeDeviceType(status);
    }

    @Override
    protected InputStream openInputStream() {
        return getInputStream();
    }

    @Override
    protected OutputStream openOutputStream() {
        return getOutputStream();
    }

    /** A text of a package label at its own position. */
    public int printText(String font, PackageLabelText text) {
        return printText(font, text.getParameter(), toInt(text.getX()), toInt(text.getY()));
    }

    /** A text of a price label at its own position. */
    public int printText(String font, PriceLabelPrintItem item) {
        return printText(font, item.getText(), toInt(item.getX()), toInt(item.getY()));
    }

    /** A number given as a number or as its text; 0 when it is neither. */
    protected static int toInt(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return (int) Float.parseFloat(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Width of text in dots: full-width characters CHAR_DOTS, others half; doubled when large. */
    protected int textWidth(String text, boolean large) {
        int dots = 0;
        for (int i = 0; i < text.length(); i++) {
            dots += text.charAt(i) < 0x80 ? CHAR_DOTS / 2 : CHAR_DOTS;
        }
        return large ? dots * 2 : dots;
    }

    /**
     * The x position in dots that aligns text on the current label: 0 left, 1 centre, 2 right.
     */
    protected int alignedOffset(String text, int align, boolean large) {
        int labelMm = currentJob != null ? currentJob.getLabelWidth() : AppSettings.labelWidth;
        int free = labelMm * DOTS_PER_MM - textWidth(text == null ? "" : text, large);
        if (free < 0) {
            free = 0;
        }
        if (align == 1) {
            return free / 2;
        } else if (align == 2) {
            return free;
        }
        return 0;
    }

    /**
     * Draws a picture label: the JSON array of ReceiptLabelPrintItem (one text line each, top to
     * bottom) on a white bitmap of the label's size in dots. Null when the JSON holds no items.
     */
    protected Bitmap renderBitmap(String json, int labelWidthMm, int labelHeightMm) {
        ReceiptLabelPrintItem[] items;
        try {
            items = JsonHelper.getGson().fromJson(json, ReceiptLabelPrintItem[].class);
        } catch (Exception e) {
            return null;
        }
        if (items == null || items.length == 0) {
            return null;
        }
        int w = Math.max(labelWidthMm, 1) * DOTS_PER_MM;
        int h = Math.max(labelHeightMm, 1) * DOTS_PER_MM;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(CHAR_DOTS);
        int y = CHAR_DOTS;
        for (ReceiptLabelPrintItem item : items) {
            if (item == null || item.getShowText() == null) {
                continue;
            }
            canvas.drawText(item.getShowText(), DOTS_PER_MM, y, paint);
            y += CHAR_DOTS + 4;
        }
        return bitmap;
    }
}
