/*
 * Base class for receipt printers. It holds printer command bytes with string copies for layouts,
 * a queue of pending print templates, and a list of job keys that decides which templates this
 * printer accepts. submitJob checks the key, stamps ticket templates with a uid, writes a history
 * row for Ethernet printers, and queues a clone. Subclasses supply the connection, the streams and
 * the printing. changeDeviceType and reportStatus post state changes on the event bus. At class
 * load the static block replaces the buffer size and column count with values taken from
 * AppSettings.
 */
package cn.valririo.www.hardware.printer;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.PrintHistoryDao;
import cn.valririo.www.hardware.receipt.PrintJob;
import cn.valririo.www.hardware.receipt.PrintTemplate;
import cn.valririo.www.hardware.receipt.TicketPrintStrategy;
import app.log.Logger;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.PrintEvent;
import app.util.DeviceUtil;
import app.util.DateUtil;
import app.json.JsonHelper;
import app.util.NumberUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class BasePrinter {
    /**
     * Shared by every printer and overwritten by updateBufferSizes in the static block, so 8192
     * only holds until class initialisation finishes.
     */
    public static int printBufferSize = 8192;
    public static int columnCount = 20;
    public static byte[] drawerKickCmd = new byte[]{27, 112, 0, 127, (byte) 255};
    public static final byte[] statusCmd;
    public static final byte[] realtimeStatus1;
    public static final byte[] realtimeStatus2;
    public static final byte[] realtimeStatus3;
    public static final byte[] realtimeStatus4;
    protected PrintTemplate currentJob;
    /**
     * The last event that reportStatus posted on this instance, kept so that a repeat with the
     * same uid and status can be dropped.
     */
    private PrintEvent lastPrintEvent;
    /**
     * Passed to DeviceEvent after an int cast, so only values within int range arrive intact.
     */
    protected long index;
    protected int pingTimeout;
    protected int statusTimeout;
    protected int waitTimeout;
    /**
     * Each String twin below is built once in the constructor with new String(byte[]), which uses
     * the platform default charset rather than the charset field. Assigning a new array later
     * leaves its twin unchanged.
     */
    public byte[] largeFontCmd;
    public String largeFontText;
    public byte[] boldOnCmd;
    public String boldOnText;
    public byte[] boldOffCmd;
    public String boldOffText;
    public byte[] initCmd;
    public byte[] escSetupCmd;
    public byte[] lineEndBytes;
    public String lineEndText;
    public byte[] cutCmd;
    public byte[] partialCutCmd;
    public String cutText;
    public byte[] beepCmd;
    public String beepText;
    public byte[] openDrawerCmd;
    /**
     * Characters per line for the repeated-character lines, and copied into each queued clone by
     * submitJob. Subclasses may replace the default of 42.
     */
    protected int lineWidth;
    protected int printerType;
    protected long uid;
    private boolean busy;
    /**
     * A concurrent queue, so jobs can be offered and polled from different threads without
     * locking. getPendingJobs hands out the live queue itself.
     */
    protected Queue<PrintTemplate> pendingJobs;
    /**
     * Membership is decided by List.contains and therefore by PrintSupport.equals. addJobKey keeps
     * duplicates out.
     */
    protected List<PrintSupport> jobKeys;
    protected int deviceType;
    protected String showName;
    protected String charset;

    public BasePrinter() {
        this.pingTimeout = 1111;
        this.statusTimeout = 2222;
        this.waitTimeout = 300;
        this.largeFontCmd = new byte[]{28, 33, 12, 27, 33, 48};
        this.largeFontText = new String(this.largeFontCmd);
        this.boldOnCmd = new byte[]{28, 33, 8, 27, 33, 16};
        this.boldOnText = new String(this.boldOnCmd);
        this.boldOffCmd = new byte[]{28, 33, 0, 27, 33, 0};
        this.boldOffText = new String(this.boldOffCmd);
        this.initCmd = new byte[]{27, 64};
        this.escSetupCmd = new byte[]{27, 50};
        this.lineEndBytes = new byte[]{13, 10};
        this.lineEndText = new String(this.lineEndBytes);
        this.cutCmd = new byte[]{29, 86, 0};
        this.partialCutCmd = new byte[]{29, 86, 49, 0};
        this.cutText = new String(this.cutCmd);
        this.beepCmd = new byte[]{27, 66, 4, 1};
        this.beepText = new String(this.beepCmd);
        this.openDrawerCmd = new byte[]{29, 12};
        this.lineWidth = 42;
        this.printerType = -1;
        this.uid = 0L;
        this.busy = false;
        this.pendingJobs = new ConcurrentLinkedQueue();
        this.jobKeys = new ArrayList();
        this.deviceType = -1;
        this.showName = "";
        this.charset = "GB18030";
        // These six fields are declared after the constructor and have no initialisers, so the
        // values assigned here are the ones they keep.
        this.LF = this.lineEndText;
        this.lineEnd = this.lineEndText;
        this.blankLine = this.lineEndText;
        this.DH_STR = this.largeFontText;
        this.DHDW_STR = this.boldOnText;
        this.CLR_HW_STR = this.boldOffText;
    }

    // Names the receipt layouts use for the strings above: line end, "[[" large, "[%" medium,
    // back to normal.
    public String LF;
    public String lineEnd;
    public String blankLine;
    public String DH_STR;
    public String DHDW_STR;
    public String CLR_HW_STR;

    private String repeatToWidth(char c) {
        // For a width of 42 this gives 42 copies of c followed by the line end, and the +2
        // capacity leaves room for the two line-end characters. A width of 0 yields only the line
        // end.
        StringBuilder sb = new StringBuilder(this.lineWidth + 2);
        for (int i = 0; i < this.lineWidth; i++) {
            sb.append(c);
        }
        return sb.append(this.lineEndText).toString();
    }

    /** A line of '-' across the paper. */
    public String getSeparator() {
        return repeatToWidth('-');
    }

    /** A line of '.' across the paper. */
    public String getDottedLine() {
        return repeatToWidth('.');
    }

    /** A line of '=' across the paper. */
    public String getDoubleLine() {
        return repeatToWidth('=');
    }

    /** The paper cut. */
    public String getCutLine() {
        return this.cutText;
    }

    public long getUid2() {
        return this.uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Queue<PrintTemplate> getPendingJobs() {
        return this.pendingJobs;
    }

    public PrintTemplate getCurrentJob() {
        return this.currentJob;
    }

    public void setCurrentJob(PrintTemplate currentJob) {
        this.currentJob = currentJob;
    }

    public String getShowName() {
        // Delegates to getName, so the showName check in changeDeviceType compares the cached name
        // with the current name.
        return this.getName();
    }

    public void submitJob(final PrintTemplate template, final long uid) {
        // The key pairs the template's runtime class with uid. A template whose key was never
        // registered through addJobKey is dropped with no log and no error.
        PrintSupport key = new PrintSupport(template.getClass(), uid);
        if (this.jobKeys.contains(key)) {
            Logger.log("jobComing add: printer = " + this.getClass() + ", job = " + template);
            // assignUid changes the caller's template before it is cloned, so the clone and its
            // history row carry the new uid. Submitting one non-retry template to two printers
            // therefore gives each clone a different generated uid.
            this.assignUid(template, uid);
            PrintTemplate clone = template.clone();
            this.saveRecord(clone, uid);
            clone.setMaxLineLen(this.lineWidth);
            this.pendingJobs.offer(clone);
        }

    }

    public void assignUid(PrintTemplate template, long uid) {
        // Only ticket templates that are not retries get a fresh generated uid, and the passed uid
        // is stored as their index. Retries keep the uid they already carry.
        if (template instanceof TicketPrintStrategy && !template.isRetryPrint()) {
            template.setUid(NumberUtils.generateUid());
            template.setIndex(uid);
        }

    }

    public void saveRecord(PrintTemplate template, long index) {
        // A history row is written only for a ticket template with a positive index on an
        // EthernetPrinter. Every other case skips it.
        if (template instanceof TicketPrintStrategy && index > 0L && this instanceof EthernetPrinter) {
            PrintJob printJob = new PrintJob();
            printJob.setUid(template.getUid());
            printJob.setPrintType(3);
            printJob.setPrintStatus(0);
            printJob.setDatetime(DateUtil.getDateTimeStr());
            // The stored content is the template's print strings rendered with this printer and
            // serialised to JSON. In submitJob this happens before the clone's maximum line length
            // is set.
            printJob.setContent(JsonHelper.getGson().toJson(template.toPrintStrings(this)));
            printJob.setPrintAbstract(template.getPrintAbstract());

            // The first local user printer whose synced uid equals index supplies the printer
            // JSON. If none matches, that field stays unset and the row is still inserted.
            for (LocalUserPrinter userPrinter : RamState.localUserPrinters) {
                if (userPrinter.getSyncUserPrinter().getUid() == index) {
                    printJob.setPrinterJson(JsonHelper.getGson().toJson(userPrinter));
                    break;
                }
            }

            PrintHistoryDao.getInstance().insert(printJob);
        }

    }

    public void enqueue(PrintTemplate template) {
        // Queues the template as it is, with no key check, uid stamping, clone, history row or
        // line length.
        this.pendingJobs.offer(template);
    }

    public List<PrintSupport> getJobKeys() {
        return this.jobKeys;
    }

    public void addJobKey(PrintSupport printSupport) {
        if (!this.jobKeys.contains(printSupport)) {
            this.jobKeys.add(printSupport);
        }

    }

    public void clearJobKeys() {
        this.jobKeys.clear();
    }

    public void changeDeviceType(int type) {
        // Posts only when the type or the name has changed, so repeated calls with the same state
        // are silent.
        if (this.deviceType != type || !this.showName.equals(this.getShowName())) {
            String model = DeviceUtil.getDeviceModel();
            Logger.logTag("chl", ">>>>>>>>>>>>>>model ==== " + model);
            // Sunmi devices on these boards do not report printer state changes
            if (!AppSettings.appName.equals("sunmi") || !"rk3368".equalsIgnoreCase(model) && !"rk3288".equalsIgnoreCase(model)) {
                this.deviceType = type;
                DeviceEvent deviceEvent = new DeviceEvent();
                deviceEvent.setDevice(0);
                deviceEvent.setDeviceName(this.getName());
                deviceEvent.setType(type);
                deviceEvent.setIndex((int) this.index);
                this.showName = this.getShowName();
                deviceEvent.setShowName(this.showName);
                RamState.updateNetStatus(deviceEvent);
                BusProvider.getInstance().post(deviceEvent);
            }
        }

    }

    @Override
    public boolean equals(Object o) {
        // Printers compare by getName alone, even across subclasses. Every BluetoothPrinter
        // returns the same static name, so all of its instances are equal.
        if (o != null && o instanceof BasePrinter) {
            BasePrinter target = (BasePrinter) o;
            return this.getName().equals(target.getName());
        } else {
            return false;
        }
    }

    public int getPrinterType() {
        return this.printerType;
    }

    public long getIndex() {
        return this.index;
    }

    public int getLineWidth() {
        return this.lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public String getCharset() {
        return this.charset;
    }

    protected boolean printFinished() {
        // Reports status 3 for currentJob and always returns true. With no current job,
        // reportStatus does nothing.
        this.reportStatus(this.currentJob, 3);
        return true;
    }

    public void reportStatus(PrintTemplate job, int status) {
        if (job != null && job.isHaveToTrace()) {
            PrintEvent printEvent;
            // A repeat of the last posted uid and status is dropped: statuses 1, 1, 3 for one job
            // post only 1 and 3. A different job or a different status replaces lastPrintEvent.
            if (this.lastPrintEvent != null && this.lastPrintEvent.getUid() == job.getUid() && this.lastPrintEvent.getStatus() == status) {
                printEvent = null;
            } else {
                printEvent = new PrintEvent();
                printEvent.setUid(job.getUid());
                printEvent.setClazz(job.getClass());
                printEvent.setQty(job.getCnt());
                printEvent.setStatus(status);
                this.lastPrintEvent = printEvent;
            }

            if (printEvent != null) {
                BusProvider.getInstance().post(printEvent);
            }

        }
    }

    // Recomputes the buffer size and column count from the configured paper width
    public static void updateBufferSizes() {
        // Uses integer arithmetic. For example, printBufferKb 8 gives 8192. For 58mm that is
        // 8192/32 = 256 and columnCount = 128 - 4 = 124. For any other width it is 8192/42 = 195
        // and columnCount = 97 - 4 = 93.
        printBufferSize = AppSettings.printBufferKb * 1024;
        int lines;
        if (AppSettings.paperWidth.equals("58mm")) {
            lines = printBufferSize / 32;
        } else {
            lines = printBufferSize / 42;
        }

        columnCount = lines / 2 - 4;
    }

    public boolean isBusy() {
        return this.busy;
    }

    public void setBusy(boolean bool) {
        this.busy = bool;
    }

    protected abstract boolean tryOpen();

    public abstract void disconnect();

    public abstract boolean print(PrintTemplate receiptData) throws BasePrinter.PrinterException, IOException, InterruptedException;

    public abstract void finish();

    public abstract String getName();

    protected abstract InputStream openInputStream();

    protected abstract OutputStream openOutputStream();

    /**
     * Defaults for subclasses to override: no status check, status 0, prepare succeeds, reset does
     * nothing, and a reconnect is needed.
     */
    public boolean supportsStatusCheck() {
        return false;
    }

    protected int getStatus() {
        return 0;
    }

    protected abstract boolean isConnected();

    public boolean prepare() {
        return true;
    }

    protected void onReset() {
    }

    public void shutdown() {
    }

    protected boolean needsReconnect() {
        return true;
    }

    static {
        // Runs after the field initializers, so the 8192 and 20 defaults are replaced at class
        // load. AppSettings.paperWidth must be non-null by then.
        updateBufferSizes();
        statusCmd = new byte[]{27, 118};
        realtimeStatus1 = new byte[]{16, 4, 1};
        realtimeStatus2 = new byte[]{16, 4, 2};
        realtimeStatus3 = new byte[]{16, 4, 3};
        realtimeStatus4 = new byte[]{16, 4, 4};
    }

    public static class PrinterException extends Exception {
        private static final long serialVersionUID = 702519727800277016L;

        public PrinterException(String message) {
            super(message);
        }

        @Override
        public boolean equals(Object o) {
            // Only an exact PrinterException is compared by message, which must be non-null. Any
            // other object, subclasses included, falls back to identity.
            if (o != null && o.getClass() == PrinterException.class) {
                return this.getMessage().equals(((PrinterException) o).getMessage());
            } else {
                return super.equals(o);
            }
        }
    }
}
