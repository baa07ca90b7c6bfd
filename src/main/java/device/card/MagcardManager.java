/*
 * Lazily created singleton that reads track 1 of a magnetic-stripe reader on a daemon thread and
 * posts each non-empty read as a type 5 InputEvent with spaces removed. The constructor drops the
 * reader when it reports no name. The thread calls isReady, goes on only if isBusy is true, then
 * polls every 300 ms until reading is cleared or reader becomes null. stopRead clears reading,
 * closes the reader and drops it and the singleton, so a later getInstance starts from a new
 * reader.
 */
package device.card;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;

import app.log.Logger;
import device.api.ExtendedPortDevice;

public class MagcardManager {

    private static MagcardManager instance;
    private ExtendedPortDevice reader;
    private boolean reading;//是否正在读卡
    private Thread readerThread;//读卡线程

    private MagcardManager() {
        if (reader == null) {
            reader = new EmptyMagcardReader();//如果等于null则用空实现
        }

        if (reader.getName() == null) {//如果名称等于null则把reader赋为null
            reader = null;
        }
    }

    public static synchronized MagcardManager getInstance() {
        if (instance == null) {
            instance = new MagcardManager();
        }
        Logger.printChunked("MagcardManager = " + instance);

        return instance;
    }

    /**
     * 打开读卡线程，开始读卡
     */
    public void startRead() {


        if (reader == null) {
            return;
        }

        readerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // stopRead nulls reader, so this catches a stop that ran before the thread began.
                if (reader == null) {
                    return;
                }

                // Because reading is set here rather than in startRead, a stopRead that ran first
                // is caught by the reader checks, not by this flag.
                reading = true;

                Logger.printChunked("XXXXXX MagcardManager openDevice start");
                // The result of isReady is not checked; the isBusy test below decides whether
                // reading goes on.
                reader.isReady();
                Logger.printChunked("XXXXXX MagcardManager openDevice end");

                if (!reader.isBusy()) {
                    Logger.printChunked("XXXXXX MagcardManager hasInited = false");
                    return;
                }

                Logger.printChunked("XXXXXX MagcardManager readTrack start");
                while (true) {

                    if (!reading) {//检测是否停止读卡
                        break;
                    }

                    // reader is checked on each pass because stopRead can null it from another
                    // thread; that case ends the loop.
                    if (reader != null) {
                        byte[] data = reader.readData(1);
                        Logger.printChunked("XXXXXX MagcardManager readTrack = "+data);
                        if (data != null && data.length > 0) {
                            Logger.printChunked("MagcardManager readTrack(1).len = " + data.length);

                            String account = new String(data);
                            Logger.printChunked("MagcardManager data = " + account);
                            // Unlike the IC card path, the text keeps its letter case.
                            account = account.replace(" ", "");
                            InputEvent event = new InputEvent();
                            event.setType(5);
                            event.setData(account);
                            BusProvider.getInstance().post(event);
                        }

                        //每300ms读取一次
                        try {
                            // The 300 ms pause follows every read, empty or not; an interrupt is
                            // only logged.
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        reading = false;
                        break;
                    }
                }

                Logger.printChunked("XXXXXX MagcardManager read stop");
            }
        });
        readerThread.setDaemon(true);
        readerThread.start();
    }

    /**
     * 停止读卡线程，调用close方法关闭设备
     */
    public void stopRead() {
        Logger.printChunked("XXXXXX MagcardManager stopRead");
        reading = false;
        if (reader != null) {
            reader.close();
            reader.open();
        }
        // Dropping reader also ends a running loop at its next reader check.
        reader = null;
        instance = null;
    }
}
