package cn.valririo.www.service.hang;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.log.Logger;
import app.print.receipt.PrintJob;
import app.print.wholesale.Printer;
import app.print.wholesale.SupportPrintType;

/**
 * Print dispatcher of the app.print printers (receipt, kitchen, label printers). A job handed to
 * it is offered to every registered printer together with a value: 0 for the default printers,
 * 1..3 or a printer uid for kitchen printers. A printer queues its own copy of the job only when it
 * registered that job class with that value (SupportPrintType). Each printer prints its queue on its
 * own thread; a job that fails is tried again up to MAX_RETRY times.
 */
public class BusService {

    /** Serial Port Profile: the UUID Bluetooth receipt printers listen on. */
    public static final UUID defaultUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int MAX_RETRY = 3;

    private static final long IDLE_DELAY_MS = 100;

    private static final long RETRY_DELAY_MS = 2000;

    private static final BusService INSTANCE = new BusService();

    private final List<Printer> printers = new CopyOnWriteArrayList<>();

    private final Map<Printer, Worker> workers = new IdentityHashMap<>();

    private final ExecutorService async = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "BusService-post");
        t.setDaemon(true);
        return t;
    });

    public static BusService getInstance() {
        return INSTANCE;
    }

    public static BusService getBus() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------- printers

    /** Adds the printer (once) and starts printing its queue. */
    public void registerPrinter(Printer printer) {
        if (printer == null) {
            return;
        }
        synchronized (workers) {
            if (workers.containsKey(printer)) {
                return;
            }
            printers.add(printer);
            Worker worker = new Worker(printer);
            workers.put(printer, worker);
            worker.start();
        }
    }

    /** Stops the printer's worker and closes it. */
    public void unregisterPrinter(Printer printer) {
        synchronized (workers) {
            Worker worker = workers.remove(printer);
            if (worker != null) {
                worker.quit();
            }
            printers.remove(printer);
        }
        if (printer != null) {
            try {
                printer.close();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public List<Printer> getPrinters() {
        return new ArrayList<>(printers);
    }

    /** Unregisters every printer. */
    public void clearPrinters() {
        for (Printer printer : new ArrayList<>(printers)) {
            unregisterPrinter(printer);
        }
    }

    // ---------------------------------------------------------------- support checks

    /** True when some printer takes this job class with this value. */
    public boolean isEnabled(SupportPrintType type) {
        for (Printer printer : printers) {
            if (printer.getJobKeys().contains(type)) {
                return true;
            }
        }
        return false;
    }

    public boolean isTypeSupported(SupportPrintType type) {
        return isEnabled(type);
    }

    public boolean isSupported(SupportPrintType type) {
        return isEnabled(type);
    }

    public boolean isPrintTypeEnabled(SupportPrintType type) {
        return isEnabled(type);
    }

    // ---------------------------------------------------------------- jobs

    /** Offers the job to the printers with value 0. */
    public void post(PrintJob job) {
        dispatch(job, 0L);
    }

    /** Offers the job to the printers that take it with this value (kitchen index, printer uid). */
    public void post(PrintJob job, long value) {
        dispatch(job, value);
    }

    /** Offers the job from a background thread, so the caller never waits on the printers. */
    public void postAsync(final PrintJob job) {
        async.execute(() -> dispatch(job, 0L));
    }

    public void addJob(PrintJob job) {
        dispatch(job, 0L);
    }

    public void addPrintJob(PrintJob job) {
        dispatch(job, 0L);
    }

    public void enqueue(PrintJob job) {
        dispatch(job, 0L);
    }

    public void submit(PrintJob job) {
        dispatch(job, 0L);
    }

    public void submitPrint(PrintJob job) {
        dispatch(job, 0L);
    }

    public void sendPrintTask(PrintJob job) {
        dispatch(job, 0L);
    }

    public void sendPrintJob(PrintJob job, long value) {
        dispatch(job, value);
    }

    public void postDispatcher(PrintJob job, long value) {
        dispatch(job, value);
    }

    public void submitToPrinter(PrintJob job, long value) {
        dispatch(job, value);
    }

    public void dispatch(PrintJob job, long value) {
        if (job == null) {
            return;
        }
        for (Printer printer : printers) {
            printer.queueCopy(job, value);
        }
    }

    // ---------------------------------------------------------------- workers

    private static class Worker extends Thread {
        private final Printer printer;

        private volatile boolean quit;

        Worker(Printer printer) {
            super("BusPrinter-" + printer.getClass().getSimpleName());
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
                PrintJob job;
                synchronized (printer.getJobQueue()) {
                    job = printer.getJobQueue().poll();
                }
                if (job == null) {
                    try {
                        Thread.sleep(IDLE_DELAY_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                boolean ok;
                try {
                    ok = printer.printJob(job);
                } catch (Exception e) {
                    Logger.logException(e);
                    ok = false;
                }
                if (!ok) {
                    if (job.getRetryTime() < MAX_RETRY) {
                        job.setRetryTime(job.getRetryTime() + 1);
                        try {
                            Thread.sleep(RETRY_DELAY_MS);
                        } catch (InterruptedException e) {
                            return;
                        }
                        synchronized (printer.getJobQueue()) {
                            printer.enqueue(job);
                        }
                    } else {
                        printer.notifyStatus(job, 4);
                    }
                }
            }
        }
    }
}
