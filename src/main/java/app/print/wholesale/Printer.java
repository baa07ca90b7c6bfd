/*
 * Base for receipt printers: holds the command bytes and their string forms that receipt layouts
 * splice into text, a queue of print jobs, and the job types this printer accepts. queueCopy
 * checks a job against those types, clones it and sets the clone's line width before queueing it.
 * Subclasses supply the connection, the output stream and printJob itself. Status changes of
 * traced jobs and device changes are posted on the shared event bus, and repeats are held back by
 * remembering the last event and the last reported type and name.
 */
package app.print.wholesale;

import app.log.Logger;
import app.print.receipt.PrintJob;
import app.util.DeviceUtil;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.PrintEvent;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public abstract class Printer {
    public static int bufferSize = 8192;
    /**
     * Computed once when the class loads, from the values current at that time: 8192/32 = 256 for
     * a "58mm" paper width, otherwise 8192/42, which integer division makes 195. Changing
     * bufferSize or the paper setting later does not update it.
     */
    public static int charsPerLine = AppSettings.paperWidth.equals("58mm") ? bufferSize / 32 : bufferSize / 42;
    public static byte[] cashDrawerCommand = new byte[]{27, 'p', 0, (byte) 0x7f, (byte) 0xFF};

    public static class PrinterException extends Exception {
        private static final long serialVersionUID = 702519727800277016L;

        public PrinterException(String s) {
            super(s);
        }

        @Override
        public boolean equals(Object o) {
            if (o == null)
                return false;
            // Only an exact PrinterException is compared by message, so two instances built with
            // the same text are equal; subclasses and other types fall back to Object identity.
            if (o.getClass() == PrinterException.class)
                return getMessage().equals(((PrinterException) o).getMessage());
            else
                return super.equals(o);
        }
    }

    public static final byte[] realtimeStatusCommand = {16, 4, (byte) 0x01};

    protected int waitShortMs = 1111, waitLongMs = 2222;
    protected int waitMs = 300;

    public byte[] textStyleLarge = new byte[]{28, '!', 12, 27, '!', 48};
    /**
     * The string form lets layouts concatenate the command into text lines; it is decoded from the
     * bytes above with the platform default charset.
     */
    public String textStyleLargeStr = new String(textStyleLarge);
    public byte[] textStyleMedium = new byte[]{28, '!', 8, 27, '!', 16};
    public String textStyleMediumStr = new String(textStyleMedium);
    public byte[] textStyleNormal = new byte[]{28, '!', 0, 27, '!', 0};
    public String textStyleNormalStr = new String(textStyleNormal);
    public byte[] initCommand = new byte[]{27, '@'};
    public byte[] lineSpacingDefault = new byte[]{27, '2'};    //打印行间距恢复默认
    public byte[] newlineBytes = new byte[]{13, 10};
    public String newlineString = new String(newlineBytes);
    public byte[] cutFullCommand = new byte[]{29, 'V', 0};
    public byte[] cutPartialCommand = new byte[]{29, 'V', 49, 0};
    public String cutFullString = new String(cutFullCommand);
    public byte[] feedCommand = new byte[]{27, 'B', 4, 1};
    public String feedCommandString = new String(feedCommand);

    // Names the receipt layouts use for the strings above. Line end: newlineString.
    public String newLine = newlineString;
    public String newLineString = newlineString;
    public String newline = newlineString;
    public String lineEnd = newlineString;
    public String lineBreak = newlineString;
    public String lineSeparator = newlineString;
    // Template "[[" ... "]]": double size.
    public String styleStart = textStyleLargeStr;
    public String largeStart = textStyleLargeStr;
    public String enlargeStart = textStyleLargeStr;
    public String boldStart = textStyleLargeStr;
    public String startBold = textStyleLargeStr;
    public String bracketFontStart = textStyleLargeStr;
    // Template "[%" ... "%]": medium size.
    public String altStyleStart = textStyleMediumStr;
    public String emphasisStart = textStyleMediumStr;
    public String startItalics = textStyleMediumStr;
    public String percentFontStart = textStyleMediumStr;
    // Back to normal size.
    public String styleEnd = textStyleNormalStr;
    public String formatEnd = textStyleNormalStr;
    public String fontEnd = textStyleNormalStr;
    public String endFormat = textStyleNormalStr;
    // Whole-receipt commands as strings: reset before, full cut after.
    public String prefixCommand = new String(initCommand);
    public String cutCommand = cutFullString;

    protected PrintJob currentJob;
    protected int maxLineLen = 42;
    protected int lastStatus = -1;
    protected long timeout = 0;
    protected long index;
    /**
     * Jobs wait here in arrival order. The capacity of 8 only sizes the first array, and the deque
     * grows as needed. queueCopy and enqueue fill it, and getJobQueue hands out the live queue.
     */
    protected Queue<PrintJob> jobQueue = new ArrayDeque<PrintJob>(8);
    /**
     * addJobKey keeps these unique by SupportPrintType equality, and queueCopy accepts a job only
     * when an equal key is present.
     */
    protected List<SupportPrintType> jobKeys = new ArrayList<SupportPrintType>();    // 定义自己可以处理的任务

    protected int deviceType = -1;
    protected String showName = "";
    protected String charsetName = "GB18030";

    /**
     * 设置当前任务
     *
     * @param currentJob
     */
    public void setCurrentJob(PrintJob currentJob) {
        this.currentJob = currentJob;
    }

    /**
     * 设置打印超时时间
     *
     * @param timeout
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * 设置打印机行中可以容纳的字符数
     *
     * @param maxLineLen 行的字符数
     */
    public void setMaxLineLen(int maxLineLen) {
        this.maxLineLen = maxLineLen;
    }

    /**
     * 添加当前打印机可以处理的任务
     *
     * @param st
     */
    public void addJobKey(SupportPrintType st) {
        if (!jobKeys.contains(st)) {
            this.jobKeys.add(st);
        }
    }

    public void clearJobKeys() {
        this.jobKeys.clear();
    }

    protected boolean reportReady() {
        // report ready
        notifyStatus(currentJob, 3);
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Printer)) {
            return false;
        } else {
            Printer target = (Printer) o;
            // Printers are equal when getDeviceName returns equal strings, whatever their
            // subclass.
            return getDeviceName().equals(target.getDeviceName());
        }
    }

    public String getCharsetName() {
        return charsetName;
    }

    /**
     * 返回打印机上一次上报的状态
     *
     * @return
     */
    public int getLastStatus() {
        return lastStatus;
    }

    /**
     * 返回当前正在执行的打印任务
     *
     * @return
     */
    public PrintJob getCurrentJob() {
        return currentJob;
    }

    /**
     * 返回打印机的打印索引
     *
     * @return
     */
    public long getIndex() {
        return index;
    }

    /**
     * 返回打印机的超时时间
     *
     * @return
     */
    public long getTimeout() {
        return timeout;
    }

    /**
     * 返回行容纳的字符数
     *
     * @return
     */
    public int getMaxLineLen() {
        return maxLineLen;
    }

    /**
     * 返回所有的任务
     *
     * @return
     */
    public Queue<PrintJob> getJobQueue() {
        return jobQueue;
    }

    /**
     * 返回打印机显示名称
     *
     * @return
     */
    public String getDisplayName() {
        return getDeviceName();
    }

    /**
     * 获取当前打印机支持的打印类型
     *
     * @return
     */
    public List<SupportPrintType> getJobKeys() {
        return jobKeys;
    }

    /**
     * 队列拷贝
     *
     * @param job
     */
    public void queueCopy(PrintJob job, long copyCnt) {
        // The lookup relies on SupportPrintType equality over the job class and copy count built
        // here. When no equal key is present, the job is dropped without any log or error.
        SupportPrintType st = new SupportPrintType(job.getClass(), copyCnt);
        if (jobKeys.contains(st)) {
            Logger.printChunked("jobComing add: printer = " + getClass() + ", job = " + job);
            // Each printer queues its own clone and gives it its own line width, so several
            // printers can lay out the same job at different widths. When clone returns null,
            // nothing is queued.
            PrintJob copy = job.clone();
            if (copy != null) {
                copy.setMaxLineLen(maxLineLen);      // 设置最大行长度
                jobQueue.offer(copy);
            }
        }
    }

    public void enqueue(PrintJob job) {
        // Unlike queueCopy, there is no key check, no clone and no line width change: the job
        // object itself is queued.
        jobQueue.offer(job);
    }

    /**
     * 通知打印状态
     *
     * @param job
     * @param status
     */
    public void notifyStatus(PrintJob job, int status) {
        if (job != null && job.isHaveToTrace()) {
            // Only the single most recent event is kept. A repeated status for one job is held
            // back only while no other job's event came in between, and a different status for the
            // same job is always posted.
            PrintEvent last = lastEvent;
            if (last != null && last.getUid() == job.getUid()) {
                // 同一任务的相同状态不重复上报
                if (last.getStatus() == status) {
                    return;
                }
            }

            PrintEvent pe = new PrintEvent();
            pe.setUid(job.getUid());
            pe.setClazz(job.getClass());
            pe.setQty(job.getCnt());
            pe.setStatus(status);

            // The event is recorded before it is posted, so a bus subscriber that calls back into
            // notifyStatus with the same job and status is held back.
            lastEvent = pe;
            BusProvider.getInstance().post(pe);
        }
    }

    private PrintEvent lastEvent;

    public void reportDevice(int type) {
        // deviceType starts at -1 and showName starts empty, so the first report passes unless it
        // matches both of those values.
        if (deviceType == type && showName.equals(getDisplayName())) {
            return;
        }
        String d = DeviceUtil.getDeviceModel();
        Logger.log("chl", ">>>>>>>>>>>>>>model ==== " + d);
        // For that one app name on either board model, the method returns before deviceType and
        // showName are updated. Every later call therefore repeats this check, and nothing is
        // posted.
        if (AppSettings.appName.equals("sunmi") && ("rk3368".equalsIgnoreCase(d) || "rk3288".equalsIgnoreCase(d))) {
            return;
        }
        deviceType = type;
        DeviceEvent de = new DeviceEvent();
        de.setDevice(0);
        de.setDeviceName(getDeviceName());
        de.setType(type);
        // The long index is cast to int, so only its low 32 bits reach the event.
        de.setIndex((int) index);
        showName = getDisplayName();
        de.setShowName(showName);

        // Global state is updated before the event is posted, so subscribers that read RamState
        // see the new device.
        RamState.updateNetStatus(de);
        BusProvider.getInstance().post(de);
    }

    public void onConnect() {

    }

    protected void onDisconnect() {

    }

    protected boolean isReady() {
        return true;
    }

    public abstract void open();

    public abstract String getDeviceName();

    // 获取流式IO
    protected abstract OutputStream openOutputStream();

    protected int getPaddingLength() {
        return 0;
    }

    public boolean supportsRealtimeStatus() {
        return false;
    }

    public abstract void close();

    protected abstract boolean isConnected();

    protected abstract boolean canWrite();

    public abstract boolean printJob(PrintJob job) throws PrinterException, IOException, CloneNotSupportedException, InterruptedException;

}
