package app.print.receipt;

import app.print.wholesale.Printer;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One thing to print (a receipt, a label, a kitchen ticket ...). A job turns itself into the lines
 * to send with {@link #toPrintStrings(Printer)}, laid out for that printer's line length. Printers
 * accept a job by its class and copy count (SupportPrintType) and queue their own clone of it.
 * A job whose haveToTrace flag is set has its print status reported on the bus (PrintEvent).
 */
public abstract class PrintJob implements Cloneable {

    private static final AtomicLong UID_SOURCE = new AtomicLong(System.currentTimeMillis());

    /** The printer this job is being laid out for; set by toPrintStrings. */
    protected Printer printer;

    /** Characters per line of the target paper (32 for 58 mm, 42/48 for 80 mm). */
    protected int maxLineLen = 32;

    protected long uid = UID_SOURCE.incrementAndGet();

    protected int cnt = 1;

    private boolean haveToTrace;

    private int status;

    private int retryTime;

    private String errorMsg;

    public abstract List<String> toPrintStrings(Printer printer);

    /** Resource text used on receipts. */
    public String getResourceString(int resId) {
        return ManagerApp.getInstance().getString(resId);
    }

    public String getResourceString(int resId, Object... formatArgs) {
        return ManagerApp.getInstance().getString(resId, formatArgs);
    }

    /** The name printers and the print history know this job by (its class name by default). */
    /** Label defaults (size and gap from the settings); label jobs return their own values. */
    public int getLabelWidth() {
        return AppSettings.labelWidth;
    }

    public int getLabelHeight() {
        return AppSettings.labelHeight;
    }

    public int getLabelGap() {
        return AppSettings.labelGap;
    }

    public int getLabelMargin() {
        return 1;
    }

    public boolean getReversePrint() {
        return AppSettings.reversePrint;
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public int getMaxLineLen() {
        return maxLineLen;
    }

    public void setMaxLineLen(int maxLineLen) {
        this.maxLineLen = maxLineLen;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /** Copies to print. */
    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public boolean isHaveToTrace() {
        return haveToTrace;
    }

    public void setHaveToTrace(boolean haveToTrace) {
        this.haveToTrace = haveToTrace;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRetryTime() {
        return retryTime;
    }

    public void setRetryTime(int retryTime) {
        this.retryTime = retryTime;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * A shallow copy that keeps the uid, so status reports of every printer's copy refer to the
     * same job. Returns null if the job cannot be copied.
     */
    @Override
    public PrintJob clone() {
        try {
            return (PrintJob) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
