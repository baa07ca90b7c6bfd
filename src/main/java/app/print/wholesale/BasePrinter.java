package app.print.wholesale;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

import app.log.Logger;
import app.print.receipt.PrintJob;

/**
 * Base of the printers that print over a byte stream (network port 9100, Bluetooth, USB). A job is
 * printed by turning it into lines (PrintJob.toPrintStrings), encoding them in the printer's
 * charset and writing them to the stream, followed by the paper feed and the cut (printData).
 * Subclasses say how the stream is opened: a network printer calls connectTo(ip), others override
 * connect()/initPrinter() and getOutputStream().
 */
public abstract class BasePrinter extends Printer {

    public static final int NET_PORT = 9100;

    protected Socket socket;

    protected OutputStream outputStream;

    protected InputStream inputStream;

    /** Address of a network printer. */
    protected String printerIpStr = "";

    /** Set when the last connect succeeded. */
    protected volatile boolean available;

    /** 1 network, 2 USB, 3 Bluetooth; 0 when not set. */
    protected int printerType;

    /** Helper object the printer was set up with (shared app state). */
    protected Object printHelper;

    /** Blank lines fed before the cut. */
    protected int feedLineCount = 3;

    /** Write error of the last feed and cut, null when it went through. */
    private IOException dataError;

    public BasePrinter() {
    }

    public BasePrinter(int printerType) {
        this.printerType = printerType;
    }

    // ---------------------------------------------------------------- connection

    /** One-time setup after construction. */
    public void init() {
    }

    /** Opens the stream; by default a network connection to printerIpStr. */
    public boolean connect() {
        if (printerIpStr != null && !printerIpStr.isEmpty()) {
            return connectTo(printerIpStr);
        }
        return false;
    }

    public boolean initPrinter() {
        return connect();
    }

    /** Connects to port 9100 of that address; reports the printer online (1) or offline (4). */
    public boolean connectTo(String ip) {
        releaseResources();
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(ip, NET_PORT), Math.max(1000, waitLongMs));
            socket = s;
            outputStream = s.getOutputStream();
            inputStream = s.getInputStream();
            available = true;
            reportDevice(1);
            return true;
        } catch (IOException e) {
            Logger.printChunked("printer " + ip + " not reachable: " + e.getMessage());
            available = false;
            reportDevice(4);
            return false;
        }
    }

    public boolean isReady() {
        return available;
    }

    public boolean isEnabled() {
        return isReady();
    }

    @Override
    public boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    protected OutputStream getOutputStream() {
        return outputStream;
    }

    protected InputStream getInputStream() {
        return inputStream;
    }

    @Override
    protected OutputStream openOutputStream() {
        OutputStream out = getOutputStream();
        if (out == null) {
            initPrinter();
            out = getOutputStream();
        }
        return out;
    }

    protected InputStream openInputStream() {
        return getInputStream();
    }

    /** Closes streams and socket. */
    public void releaseResources() {
        closeQuietly(outputStream);
        outputStream = null;
        closeQuietly(inputStream);
        inputStream = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
        available = false;
    }

    public void release() {
        releaseResources();
    }

    public void disconnect() {
        release();
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Drops what was buffered for the current job. */
    protected void clearBuffer() {
    }

    /** Puts the printer back to its default job types. */
    public void resetPrinter() {
    }

    // ---------------------------------------------------------------- names

    public String getPrinterName() {
        return getClass().getSimpleName();
    }

    public String getName() {
        return getPrinterName();
    }

    @Override
    public String getDeviceName() {
        return getName();
    }

    public int getFeedLineCount() {
        return feedLineCount;
    }

    public int getFeedLines() {
        return feedLineCount;
    }

    public void setFeedLineCount(int feedLineCount) {
        this.feedLineCount = feedLineCount;
    }

    // ---------------------------------------------------------------- printing

    protected void onStart() {
    }

    protected void onStop() {
    }

    /** End of a job: cut the paper. */
    protected void printData() {
        OutputStream out = getOutputStream();
        if (out == null) {
            return;
        }
        try {
            out.write(cutFullCommand);
        } catch (IOException e) {
            Logger.logException(e);
            dataError = e;
        }
    }

    /**
     * Prints the job: init, its lines in the printer's charset, the cut. Status 1 is reported while
     * printing, 2 when done, 4 when the printer cannot be reached.
     */
    public boolean printOrder(PrintJob job) throws PrinterException, IOException, InterruptedException {
        setCurrentJob(job);
        notifyStatus(job, 1);
        OutputStream out = openOutputStream();
        if (out == null) {
            notifyStatus(job, 4);
            throw new PrinterException("printer not connected: " + getName());
        }
        onStart();
        job.setMaxLineLen(maxLineLen);
        List<String> lines = job.toPrintStrings(this);
        out.write(initCommand);
        if (lines != null) {
            for (String line : lines) {
                if (line != null) {
                    out.write(line.getBytes(getCharsetName()));
                }
            }
        }
        dataError = null;
        printData();
        if (dataError != null) {
            throw dataError;
        }
        out.flush();
        onStop();
        notifyStatus(job, 2);
        // the printer takes the next job (the label screens queue the next label on this)
        reportReady();
        return true;
    }

    // ---------------------------------------------------------------- Printer

    @Override
    public void open() {
        initPrinter();
    }

    @Override
    public void close() {
        disconnect();
    }

    @Override
    protected boolean canWrite() {
        return getOutputStream() != null;
    }

    @Override
    public boolean printJob(PrintJob job) throws PrinterException, IOException, CloneNotSupportedException, InterruptedException {
        return printOrder(job);
    }
}
