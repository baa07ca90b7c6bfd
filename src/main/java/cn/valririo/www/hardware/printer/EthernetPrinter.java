/*
 * Sends print jobs to a network printer on port 9100 as one buffered block, then polls 4-byte
 * status replies to decide whether the job succeeded, should be retried, or failed. prepare
 * creates the ChunkBuffer and starts a background connect. print resets pendingChunks and opens
 * the streams, while getOutputStream hands out the ChunkBuffer, which appends every array written
 * to it to pendingChunks. printFinished merges those chunks, queries status, sends the data and
 * reads replies for up to three attempts, sharing retryTime with the reporting helpers. Only
 * ticket jobs have their stages saved through PrintHistoryDao, and their errors are also posted on
 * the event bus.
 */
package cn.valririo.www.hardware.printer;

import cn.valririo.www.database.PrintHistoryDao;
import cn.valririo.www.hardware.printer.receipt.KitchenOrder;
import cn.valririo.www.hardware.receipt.PrintJob;
import cn.valririo.www.hardware.receipt.PrintTemplate;
import cn.valririo.www.hardware.printer.receipt.TemplateWrapper;
import cn.valririo.www.hardware.receipt.TicketPrintStrategy;
import cn.valririo.www.http.HttpExecutor;
import app.log.Logger;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.PrintEvent;
import app.util.ByteUtil;
import app.util.DeviceUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EthernetPrinter extends NetworkPrinter {
    private static final byte[] EMPTY_BYTES = {};
    /**
     * Created in prepare and returned by getOutputStream; anything written to it lands in
     * pendingChunks, so prepare must run before output is produced.
     */
    private EthernetPrinter.ChunkBuffer chunkBuffer;
    /**
     * Replaced with a new list at the start of each print call, so chunks from an earlier job are
     * not resent; ChunkBuffer throws a NullPointerException if written before the first print.
     */
    private List<byte[]> pendingChunks;
    private final int maxRetries = 2;
    /**
     * Attempt counter for the current printFinished run: reset to 0 at its start, raised on each
     * failed attempt and saved with every status report. The retry loop runs while it is at most
     * 2, giving three attempts at most.
     */
    private int retryTime = 0;

    public EthernetPrinter(long waitTimeout) {
        super(waitTimeout);
    }

    @Override
    public boolean prepare() {
        // A fresh buffer each time. The empty-string check comes before isValid, so a blank
        // address never starts a connect.
        this.chunkBuffer = new ChunkBuffer();
        if (!this.ip.equals("") && DeviceUtil.isValid(this.ip)) {
            this.connect(this.ip);
        }

        try {
            // connect returns at once because its work runs on a new thread, so this blocks the
            // caller for waitTimeout milliseconds; prepare returns true whether or not the
            // connection succeeded.
            Thread.sleep(this.waitTimeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return true;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    @Override
    protected void connect(final String ip) {
        Logger.d(ip + "");
        // Runs on its own thread: closes any previous streams and socket, opens a socket to port
        // 9100 with keep-alive and a 10000 ms connect timeout, and sets connected to true on
        // success or false on any exception.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each close sits in its own try with a finally that nulls the field, so a
                    // failing close still clears the reference and the next resource is still
                    // closed.
                    if (EthernetPrinter.this.outputStream != null) {
                        try {
                            EthernetPrinter.this.outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            EthernetPrinter.this.outputStream = null;
                        }
                    }

                    if (EthernetPrinter.this.inputStream != null) {
                        try {
                            EthernetPrinter.this.inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            EthernetPrinter.this.inputStream = null;
                        }
                    }

                    if (EthernetPrinter.this.socket != null) {
                        try {
                            EthernetPrinter.this.socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            EthernetPrinter.this.socket = null;
                        }
                    }

                    // new Socket() returns an object, so the first pass goes straight to the
                    // connect branch and the break ends the loop; tryTime only counts down on the
                    // null branch.
                    int tryTime = 5;

                    while (true) {
                        if (tryTime > 0) {
                            EthernetPrinter.this.socket = new Socket();
                            if (EthernetPrinter.this.socket == null) {
                                try {
                                    Thread.sleep(20L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                --tryTime;
                                continue;
                            }
                        }

                        if (EthernetPrinter.this.socket != null) {
                            // Port 9100 is fixed here and in the address text built by
                            // onConnectError.
                            EthernetPrinter.this.socketAddress = new InetSocketAddress(ip, 9100);
                            EthernetPrinter.this.socket.setKeepAlive(true);
                            EthernetPrinter.this.socket.connect(EthernetPrinter.this.socketAddress, 10000);
                            EthernetPrinter.this.outputStream = EthernetPrinter.this.socket.getOutputStream();
                            EthernetPrinter.this.inputStream = EthernetPrinter.this.socket.getInputStream();
                            // Set only after both streams are obtained; a failing connect or
                            // stream call skips it and lands in a catch that sets false.
                            EthernetPrinter.this.connected = true;
                        } else {
                            EthernetPrinter.this.connected = false;
                        }
                        break;
                    }
                } catch (UnknownHostException e) {
                    Logger.e(e);
                    EthernetPrinter.this.connected = false;
                } catch (IOException e) {
                    Logger.e(e);
                    EthernetPrinter.this.connected = false;
                } catch (Exception e) {
                    Logger.e(e);
                    EthernetPrinter.this.connected = false;
                } finally {
                    // Streams and socket are closed again once the attempt finishes
                    if (EthernetPrinter.this.outputStream != null) {
                        try {
                            EthernetPrinter.this.outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            EthernetPrinter.this.outputStream = null;
                        }
                    }

                    if (EthernetPrinter.this.inputStream != null) {
                        try {
                            EthernetPrinter.this.inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            EthernetPrinter.this.inputStream = null;
                        }
                    }

                    if (EthernetPrinter.this.socket != null) {
                        try {
                            EthernetPrinter.this.socket.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            EthernetPrinter.this.socket = null;
                        }
                    }

                }

            }
        });
        thread.start();
    }

    /**
     * Returns the buffer rather than the socket stream, so output written through this method is
     * held in pendingChunks until printFinished sends it in one write.
     */
    @Override
    protected synchronized OutputStream getOutputStream() {
        return this.chunkBuffer;
    }

    /**
     * True for a TicketPrintStrategy, or for a TemplateWrapper whose template class is exactly
     * TicketPrintStrategy; a wrapper of a subclass does not match because the classes are compared
     * with ==. Only these jobs get status rows and bus events from the helpers below.
     */
    private boolean isKitchenJob(PrintTemplate job) {
        return job instanceof TicketPrintStrategy
                || (job instanceof TemplateWrapper
                    && ((TemplateWrapper) job).getTemplateClass() == TicketPrintStrategy.class);
    }

    public void submitTestPage() {
        // Runs on the HTTP executor so the caller is not blocked by printing; any exception from
        // print is only printed to the stack trace.
        HttpExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    EthernetPrinter.this.print(new KitchenOrder());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public boolean print(PrintTemplate template) throws BasePrinter.PrinterException, IOException, InterruptedException {
        // New list per job so ChunkBuffer collects only this template's bytes. If either real
        // stream is null, the job is reported as a connection error without printing. True is
        // returned in both cases, so callers learn the outcome only through the status reports.
        this.pendingChunks = new ArrayList<>();
        this.outputStream = super.getOutputStream();
        this.inputStream = this.openInputStream();
        if (this.outputStream != null && this.inputStream != null) {
            super.print(template);
        } else {
            this.onConnectError(template);
        }

        return true;
    }

    /**
     * Records status 3 with the printer address followed by :9100 as the message, and broadcasts
     * the same text.
     */
    private void onConnectError(PrintTemplate template) {
        Logger.i("", "connectError>>>>>>>>>>>>>", template.getUid());
        if (this.isKitchenJob(template)) {
            String kitchenIp = "" + this.getIp() + ":9100";
            this.reportStatus(template, 3, kitchenIp);
            this.broadcastError(template, kitchenIp);
        }
    }

    /**
     * onPrintSuccess, onPrinting and onRetryPrint record statuses 2, 1 and 4 with an empty message
     * and post nothing on the bus; the two error helpers use status 3 and also broadcast.
     */
    private void onPrintSuccess(PrintTemplate template) {
        if (this.isKitchenJob(template)) {
            Logger.i("", "printSuccess>>>>>>>>>>>>>", template.getUid());
            this.reportStatus(template, 2, "");
        }
    }

    private void onPrinting(PrintTemplate template) {
        if (this.isKitchenJob(template)) {
            Logger.i("", "printing>>>>>>>>>>>>>", template.getUid());
            this.reportStatus(template, 1, "");
        }
    }

    private void onRetryPrint(PrintTemplate template) {
        if (this.isKitchenJob(template)) {
            Logger.i("", "retryPrint>>>>>>>>>>>>>", template.getUid());
            this.reportStatus(template, 4, "");
        }
    }

    private void onPrintError(PrintTemplate template) {
        if (this.isKitchenJob(template)) {
            String error = "厨打失败, 打印过程中出错, 请检查打印机!";
            this.reportStatus(template, 3, error);
            this.broadcastError(template, error);
        }
    }

    /**
     * Builds a PrintJob with the template uid, the current retryTime, the given status and the
     * message, and passes it to PrintHistoryDao.update.
     */
    private void reportStatus(PrintTemplate template, int status, String errorMsg) {
        PrintJob job = new PrintJob();
        job.setUid(template.getUid());
        job.setRetryTime(this.retryTime);
        job.setStatus(status);
        job.setErrorMsg(errorMsg);
        PrintHistoryDao.getInstance().update(job);
    }

    /**
     * Posts a PrintEvent with type 1, status 4, the template, its class and the message on the
     * shared bus.
     */
    private void broadcastError(PrintTemplate template, String errorMsg) {
        PrintEvent busEvent = new PrintEvent();
        busEvent.setType(1);
        busEvent.setPrintJob(template);
        busEvent.setPrintErrorMsg(errorMsg);
        busEvent.setStatus(4);
        busEvent.setClazz(template.getClass());
        BusProvider.getInstance().post(busEvent);
    }

    @Override
    protected boolean printFinished() {
        Logger.d("chlll >>>>KitchenOrder write");
        // Reset per job so retries from an earlier template do not count.
        this.retryTime = 0;
        // With nothing buffered there is nothing to send, and the job is reported as a print
        // error.
        if (this.pendingChunks != null && this.pendingChunks.size() != 0) {
            byte[] input = this.mergeChunks();
            // type doubles as the outcome: true means the job is treated as printed, while false
            // sends the loop into another attempt and, after the last one, into onPrintError.
            boolean type = false;

            // Each pass is one attempt. Example: if the status-query write fails every time,
            // retryTime goes 0, 1, 2, 3, the loop ends with type false, retryTime is set to 2 and
            // onPrintError records the job.
            retryLoop:
            while (this.retryTime <= 2) {
                // Query the printer status before sending the data
                if (!this.writeRaw(EMPTY_BYTES)) {
                    Logger.d("chlll writeRaw XP_PRINTER_QUERY_STATUS fail");
                    ++this.retryTime;
                    continue;
                }

                // Replies are read as 4 bytes. readRaw accepts any non-negative count, so a
                // shorter reply leaves the rest of the array as it was.
                byte[] status = new byte[4];
                if (!this.readRaw(status)) {
                    ++this.retryTime;
                    continue;
                }

                Logger.i("", ByteUtil.toHexString(status));
                type = true;
                int keepChecking = 1;

                while (true) {
                    checkBlock:
                    {
                        if (keepChecking != 0) {
                            Logger.i("", ByteUtil.toHexString(status));
                            // Bit 6 of byte 3 set starts the wait path: replies are read until
                            // hasErrorStatus clears and the reply is not all zeros, then more
                            // query and read rounds follow before the data goes out. The shift
                            // acts on the sign-extended byte, but masking with 1 still yields bits
                            // 0 to 6 unchanged.
                            if ((status[3] >> 6 & 1) == 1) {
                                Logger.i("", ByteUtil.toHexString(status));

                                // Keep reading while the status reports an error or nothing was read
                                while (this.hasErrorStatus(status) || Arrays.equals(status, new byte[4])) {
                                    status = new byte[4];

                                    try {
                                        Logger.d("");
                                        if (this.inputStream.read(status) < 0) {
                                            throw new IOException("end of stream");
                                        }
                                        Logger.i("", ByteUtil.toHexString(status));
                                        continue;
                                    } catch (Exception e) {
                                        Logger.i("", e.getMessage());
                                        // A read timeout just repeats the read. Any other failure,
                                        // including end of stream, reports a connection error and
                                        // sets retryTime to 3, which also ends the retry loop
                                        // after this pass.
                                        if (e instanceof SocketTimeoutException) {
                                            continue;
                                        }

                                        this.onConnectError(this.currentJob);
                                        this.retryTime = 3;
                                        keepChecking = 0;
                                    }
                                    break;
                                }

                                // Any failed query or read, or the stream failure above, leaves
                                // the block while type is still true.
                                if (keepChecking == 0 || !this.writeRaw(new byte[0]) || !this.readRaw(status)) {
                                    break checkBlock;
                                }

                                Logger.i("", ByteUtil.toHexString(status));

                                // Reads until bit 6 of byte 3 is clear and bit 5 is set; a failed
                                // read stops both this loop and further checking.
                                while ((status[3] >> 6 & 1) != 0 || (status[3] >> 5 & 1) != 1) {
                                    if (!this.readRaw(status)) {
                                        keepChecking = 0;
                                        break;
                                    }
                                }

                                // Two more query-and-read rounds must succeed before the data is
                                // sent.
                                if (!this.writeRaw(new byte[0]) || !this.readRaw(status)
                                        || !this.writeRaw(new byte[0]) || !this.readRaw(status)) {
                                    break checkBlock;
                                }
                            }

                            // The merged job goes out in one write, and the replies that follow
                            // decide the result.
                            if (keepChecking != 0 && this.writeRaw(input)) {
                                status = new byte[4];
                                if (this.readRaw(status)) {
                                    // Allows up to six waits of 500 ms, about 3 seconds, while bit
                                    // 5 of byte 2 stays clear.
                                    int readRetries = 6;

                                    // An all-zero reply ends the loop with type unchanged. Bit 6
                                    // of byte 2 set reports printing and reads again. Bit 5 clear
                                    // waits and polls. Bit 5 set, or a failed read after bit 6,
                                    // ends with type false.
                                    while (!Arrays.equals(status, new byte[4])) {
                                        Logger.i("", ByteUtil.toHexString(status));
                                        if ((status[2] >> 6 & 1) == 1) {
                                            this.onPrinting(this.currentJob);
                                            status = new byte[4];
                                            if (this.readRaw(status)) {
                                                type = false;
                                                continue;
                                            }
                                        } else {
                                            if ((status[2] >> 5 & 1) == 0) {
                                                try {
                                                    try {
                                                        Thread.sleep(500L);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }

                                                    Logger.i("chllll inputStream.available() ====", this.inputStream.available());
                                                    // Reads only when bytes are waiting, so with nothing
                                                    // new the array keeps its last reply and the loop
                                                    // condition sees it again.
                                                    if (this.inputStream.available() > 0) {
                                                        this.inputStream.read(status);
                                                    }

                                                    --readRetries;
                                                    Logger.i("chllll >> retryReadTime==", readRetries);
                                                    // After six polls that leave the loop running, the
                                                    // job is taken as done.
                                                    if (readRetries == 0) {
                                                        type = true;
                                                        break;
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    Logger.d("chlll available IOException");
                                                    this.connected = false;
                                                    this.close();
                                                    // On an I/O error the connection is closed and the
                                                    // streams are reopened, and polling continues with
                                                    // type true.
                                                    this.outputStream = super.getOutputStream();
                                                    this.inputStream = this.openInputStream();
                                                }

                                                type = true;
                                                continue;
                                            }

                                            Logger.d("");
                                        }

                                        type = false;
                                        break;
                                    }

                                    Logger.i("", type);
                                    // A true outcome clears keepChecking, so the next inner pass
                                    // skips the block and leaves through the type check.
                                    if (type) {
                                        keepChecking = 0;
                                    }
                                    continue;
                                }
                            }
                        }
                    }

                    if (type) {
                        break;
                    }

                    // A false outcome counts as one failed attempt and is recorded as status 4
                    // before the next pass.
                    ++this.retryTime;
                    this.onRetryPrint(this.currentJob);
                    continue retryLoop;
                }
                break;
            }

            if (type) {
                // retryTime can exceed 2 here only as 3, from the stream-failure path; it is
                // lowered by one before the success report stores it.
                if (this.retryTime > 2) {
                    --this.retryTime;
                }

                this.onPrintSuccess(this.currentJob);
            } else {
                // Failure is stored with retryTime fixed at 2, whatever count ended the loop.
                this.retryTime = 2;
                this.onPrintError(this.currentJob);
            }

            // close runs after every job, and the next print call opens both streams again.
            this.close();
            Logger.d("KitchenOrder write end");
            return type;
        } else {
            this.onPrintError(this.currentJob);
            this.close();
            return false;
        }
    }

    /**
     * Works in two passes: sum the lengths, then copy each chunk after the previous one. Example:
     * chunks of 3 and 5 bytes give an 8-byte array, with the second chunk starting at offset 3. An
     * empty list yields a zero-length array.
     */
    private byte[] mergeChunks() {
        int index = 0;

        int length;
        for(length = 0; index < this.pendingChunks.size(); ++index) {
            length += this.pendingChunks.get(index).length;
        }

        byte[] data = new byte[length];
        int lastLen = 0;

        for(index = 0; index < this.pendingChunks.size(); ++index) {
            byte[] chunk = this.pendingChunks.get(index);
            System.arraycopy(chunk, 0, data, lastLen, chunk.length);
            lastLen += chunk.length;
        }

        return data;
    }

    /**
     * True when bit 5 of byte 0 is set, when bit 5 or bit 6 of byte 1 is set, or when byte 2 has
     * both bits 2 and 3 or both bits 0 and 1 set. Example: byte 2 = 0x0C sets bits 2 and 3 and
     * returns true, while 0x04 alone returns false.
     */
    private boolean hasErrorStatus(byte[] status) {
        boolean flag = (status[0] >> 5 & 1) == 1;
        if (flag) {
            return true;
        } else {
            flag = (status[1] >> 5 & 1) == 1;
            if (flag) {
                return true;
            } else {
                flag = (status[1] >> 6 & 1) == 1;
                if (flag) {
                    return true;
                } else {
                    boolean isOff = (status[2] >> 2 & 1) == 1 && (status[2] >> 3 & 1) == 1;
                    boolean isRelevant = (status[2] >> 1 & 1) == 1 && (status[2] >> 0 & 1) == 1;
                    return isOff || isRelevant;
                }
            }
        }
    }

    /**
     * Writes and flushes. On an I/O error it marks the printer disconnected, closes and reopens
     * both streams so the caller's next write or read uses fresh ones, and returns false. A null
     * stream or array returns false without writing.
     */
    private boolean writeRaw(byte[] input) {
        Logger.i("chlll writeRaw: ", ByteUtil.toHexString(input));
        if (this.outputStream != null && input != null) {
            try {
                this.outputStream.write(input);
                this.outputStream.flush();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                Logger.d("chlll writeRaw IOException");
                this.connected = false;
                this.close();
                this.outputStream = super.getOutputStream();
                this.inputStream = this.openInputStream();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * True for any read count of zero or more. False at end of stream, on a null stream or array,
     * or on an I/O error, which also triggers the same close and reopen as writeRaw.
     */
    private boolean readRaw(byte[] output) {
        Logger.i("", ByteUtil.toHexString(output));
        if (this.inputStream != null && output != null) {
            try {
                int res = this.inputStream.read(output);
                Logger.i("chlll readRaw res: ", res);
                return res >= 0;
            } catch (IOException e) {
                e.printStackTrace();
                Logger.d("chlll readRaw IOException");
                this.connected = false;
                this.close();
                this.outputStream = super.getOutputStream();
                this.inputStream = this.openInputStream();
                return false;
            }
        }

        return false;
    }

    /**
     * Collects output in memory instead of sending it; it writes into pendingChunks, so print must
     * have created that list first.
     */
    class ChunkBuffer extends OutputStream {
        /**
         * Single bytes are dropped; only array writes are kept.
         */
        @Override
        public void write(int oneByte) {
        }

        @Override
        public void write(byte[] buffer, int offset, int count) {
            Logger.i("", ByteUtil.toHexString(buffer));
            // Copies the given range, so the caller may reuse its buffer.
            EthernetPrinter.this.pendingChunks.add(Arrays.copyOfRange(buffer, offset, offset + count));
        }

        @Override
        public void write(byte[] buffer) {
            Logger.i("", ByteUtil.toHexString(buffer));
            // Stores the array itself, not a copy, so later changes the caller makes to it show up
            // in what printFinished sends.
            EthernetPrinter.this.pendingChunks.add(buffer);
        }
    }
}
