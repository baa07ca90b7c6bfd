package cn.valririo.www.service.hardware;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import app.log.Logger;
import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.hardware.printer.BluetoothPrinter;
import cn.valririo.www.hardware.printer.PrintSupport;
import cn.valririo.www.hardware.receipt.PrintTemplate;

/**
 * Runs the printers of the cn.valririo.www.hardware.printer family (Bluetooth, network, cloud,
 * label). Each registered printer gets a worker thread that takes the templates from its queue and
 * prints them, retrying a failed template up to MAX_RETRY times. A template handed to the service
 * is offered to every printer; a printer keeps it only when it registered that template class for
 * that index (PrintSupport), index 0 being the default.
 */
public class HardwareService {

    /** Serial Port Profile: the UUID Bluetooth receipt printers listen on. */
    public static final UUID printerUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final UUID defaultUuid = printerUuid;

    public static final int MAX_RETRY = 3;

    private static final long RETRY_DELAY_MS = 2000;

    private static final long IDLE_DELAY_MS = 100;

    private static final HardwareService INSTANCE = new HardwareService();

    private final List<BasePrinter> printers = new CopyOnWriteArrayList<>();

    private final Map<BasePrinter, Worker> workers = new IdentityHashMap<>();

    private volatile boolean running = true;

    public static HardwareService getInstance() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------- printers

    /** Adds the printer (a printer equal by name replaces nothing and is ignored) and starts it. */
    public void registerPrinter(BasePrinter printer) {
        if (printer == null || printers.contains(printer)) {
            return;
        }
        printers.add(printer);
        if (running) {
            startWorker(printer);
        }
    }

    public void addPrinter(BasePrinter printer) {
        registerPrinter(printer);
    }

    /** The Bluetooth printer registered last, until it is unregistered; null when there is none. */
    private volatile BluetoothPrinter bluetoothPrinter;

    public void registerBluetoothPrinter(BluetoothPrinter printer) {
        registerPrinter(printer);
        BluetoothPrinter current = printer;
        for (BasePrinter registered : printers) {
            if (registered.equals(printer) && registered instanceof BluetoothPrinter) {
                current = (BluetoothPrinter) registered;
                break;
            }
        }
        bluetoothPrinter = current;
    }

    public BluetoothPrinter getBluetoothPrinter() {
        return bluetoothPrinter;
    }

    /** Removes every registered printer equal to this one (same name) and disconnects it. */
    public void unregisterPrinter(BasePrinter printer) {
        if (printer == null) {
            return;
        }
        for (BasePrinter registered : new ArrayList<>(printers)) {
            if (registered.equals(printer)) {
                if (registered == bluetoothPrinter) {
                    bluetoothPrinter = null;
                }
                printers.remove(registered);
                stopWorker(registered);
                try {
                    registered.disconnect();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    public void removePrinter(BasePrinter printer) {
        unregisterPrinter(printer);
    }

    public List<BasePrinter> getPrinters() {
        return new ArrayList<>(printers);
    }

    /** Starts the workers of every registered printer (after stop()). */
    public synchronized void start() {
        running = true;
        for (BasePrinter printer : printers) {
            startWorker(printer);
        }
    }

    /** Stops every worker and disconnects the printers; queued templates stay queued. */
    public synchronized void stop() {
        running = false;
        for (BasePrinter printer : printers) {
            stopWorker(printer);
            try {
                printer.disconnect();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /** True when a registered printer takes this template class at this index. */
    public boolean isDeviceReady(Class<? extends PrintTemplate> clazz, long index) {
        PrintSupport key = new PrintSupport(clazz, index);
        for (BasePrinter printer : printers) {
            if (printer.getJobKeys().contains(key)) {
                return true;
            }
        }
        return false;
    }

    /** True while a registered Bluetooth printer is printing on the shared socket. */
    public boolean isSocketInUse() {
        for (BasePrinter printer : printers) {
            if (printer instanceof BluetoothPrinter && printer.isBusy()) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- jobs

    /** Offers the template to every printer at index 0. */
    public void submit(PrintTemplate template) {
        dispatch(template, 0L);
    }

    public void addJob(PrintTemplate template) {
        dispatch(template, 0L);
    }

    public void addPrintJob(PrintTemplate template) {
        dispatch(template, 0L);
    }

    public void post(PrintTemplate template) {
        dispatch(template, 0L);
    }

    public void enqueue(PrintTemplate template) {
        dispatch(template, 0L);
    }

    public void execute(PrintTemplate template) {
        dispatch(template, 0L);
    }

    public void printTemplate(PrintTemplate template) {
        dispatch(template, 0L);
    }

    /** Offers a label or kitchen template to the printer registered for that index. */
    public void addLabelJob(PrintTemplate template, long index) {
        dispatch(template, index);
    }

    public void addJob(PrintTemplate template, long index) {
        dispatch(template, index);
    }

    private void dispatch(PrintTemplate template, long index) {
        if (template == null) {
            return;
        }
        for (BasePrinter printer : printers) {
            printer.submitJob(template, index);
        }
    }

    /**
     * Prints a test page on the network printer at that address (port 9100), on a background
     * thread.
     */
    public void sendTestPrint(final String ip, final int deviceType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(ip, 9100), 5000);
                    OutputStream out = socket.getOutputStream();
                    out.write(new byte[]{27, '@'});
                    String text = "Printer test / 打印测试\r\n" + ip + "\r\n\r\n\r\n";
                    out.write(text.getBytes(Charset.forName("GB18030")));
                    out.write(new byte[]{29, 'V', 0});
                    out.flush();
                } catch (Exception e) {
                    Logger.printChunked("test print to " + ip + " failed: " + e.getMessage());
                }
            }
        }, "TestPrint").start();
    }

    // ---------------------------------------------------------------- workers

    private void startWorker(BasePrinter printer) {
        synchronized (workers) {
            if (workers.containsKey(printer)) {
                return;
            }
            Worker worker = new Worker(printer);
            workers.put(printer, worker);
            worker.start();
        }
    }

    private void stopWorker(BasePrinter printer) {
        synchronized (workers) {
            Worker worker = workers.remove(printer);
            if (worker != null) {
                worker.quit();
            }
        }
    }

    /** Prints one printer's queue in order. */
    private static class Worker extends Thread {
        private final BasePrinter printer;

        private volatile boolean quit;

        Worker(BasePrinter printer) {
            super("Printer-" + printer.getClass().getSimpleName());
            this.printer = printer;
            setDaemon(true);
        }

        void quit() {
            quit = true;
            interrupt();
        }

        @Override
        public void run() {
            while (!quit) {
                PrintTemplate job = printer.getPendingJobs().poll();
                if (job == null) {
                    try {
                        Thread.sleep(IDLE_DELAY_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                printOne(job);
            }
        }

        private void printOne(PrintTemplate job) {
            printer.setCurrentJob(job);
            printer.setBusy(true);
            job.setStatus(PrintTemplate.STATUS_PRINTING);
            boolean ok;
            try {
                ok = printer.print(job);
            } catch (Exception e) {
                Logger.logException(e);
                ok = false;
            } finally {
                printer.setBusy(false);
            }
            if (ok) {
                job.setStatus(PrintTemplate.STATUS_PRINTED);
                return;
            }
            if (job.getRetryTime() < MAX_RETRY) {
                job.setRetryTime(job.getRetryTime() + 1);
                job.setRetryPrint(true);
                job.setStatus(PrintTemplate.STATUS_WATTING);
                try {
                    Thread.sleep(RETRY_DELAY_MS);
                } catch (InterruptedException e) {
                    quit = true;
                }
                printer.enqueue(job);
            } else {
                job.setStatus(PrintTemplate.STATUS_RESTING);
                printer.reportStatus(job, 4);
            }
        }
    }
}
