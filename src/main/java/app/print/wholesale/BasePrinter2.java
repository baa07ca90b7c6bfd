package app.print.wholesale;

import java.io.IOException;

import app.print.receipt.PrintJob;

/**
 * Base of the network printers configured by address (ipAddress) that print one job per
 * connection. A subclass registers its default receipt type with jobKeys.add(...).
 */
public abstract class BasePrinter2 extends BasePrinter {

    protected String ipAddress = "";

    /** Set once the printer answered. */
    protected volatile boolean ready;

    public BasePrinter2(int printContent) {
        super(printContent);
    }

    /** Connects to that address and remembers it. */
    public boolean connect(String ip) {
        ipAddress = ip;
        ready = connectTo(ip);
        return ready;
    }

    @Override
    public boolean connect() {
        return ipAddress != null && !ipAddress.isEmpty() && connect(ipAddress);
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    public boolean print(PrintJob job) throws PrinterException, IOException, InterruptedException {
        return printOrder(job);
    }

    @Override
    public boolean printJob(PrintJob job) throws PrinterException, IOException, CloneNotSupportedException, InterruptedException {
        return print(job);
    }
}
