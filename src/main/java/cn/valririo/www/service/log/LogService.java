package cn.valririo.www.service.log;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.log.Logger;
import cn.valririo.www.app.ManagerApp;

/**
 * The app's business log: each line is stamped with the time and appended, on one background
 * thread, to a file per day (files/log/yyyy-MM-dd.log under the app's private storage). These files
 * are what support collects when a payment or a ticket went wrong. Every line also goes to the
 * console through Logger. All the writing methods (log, write, writeLog, ...) do the same.
 */
public class LogService {

    private static final LogService INSTANCE = new LogService();

    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "LogService");
        thread.setDaemon(true);
        return thread;
    });

    private File logDir;

    public static LogService getInstance() {
        return INSTANCE;
    }

    /** Sets the directory the day files go to; by default files/log of the application. */
    public synchronized void setLogDir(File dir) {
        this.logDir = dir;
    }

    public synchronized File getLogDir() {
        if (logDir == null) {
            Context context = ManagerApp.getInstance();
            if (context == null) {
                return null;
            }
            logDir = new File(context.getFilesDir(), "log");
        }
        return logDir;
    }

    /** The file today's lines go to (it may not exist yet). */
    public File getTodayFile() {
        File dir = getLogDir();
        if (dir == null) {
            return null;
        }
        return new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".log");
    }

    public void log(String msg) {
        append(msg);
    }

    public void write(String msg) {
        append(msg);
    }

    public void writeLog(String msg) {
        append(msg);
    }

    public void saveLog(String msg) {
        append(msg);
    }

    public void addLog(String msg) {
        append(msg);
    }

    public void record(String msg) {
        append(msg);
    }

    public void debug(String msg) {
        append(msg);
    }

    public void info(String msg) {
        append(msg);
    }

    private void append(final String msg) {
        Logger.printChunked(msg);
        final String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + msg + "\n";
        writer.execute(() -> writeLine(line));
    }

    private void writeLine(String line) {
        File file = getTodayFile();
        if (file == null) {
            return;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), Charset.forName("UTF-8"))) {
            out.write(line);
        } catch (IOException e) {
            Logger.logException(e);
        }
    }

    /** Waits until every line handed in so far has been written (for tests and before upload). */
    public void flush() {
        try {
            writer.submit(() -> { }).get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
