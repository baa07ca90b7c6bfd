/*
 * Holds one lazily created manager that polls a PortDevice on a daemon thread and posts what it
 * reads on the event bus. The constructor keeps the reader only if it reports a non-null name and
 * is ready; otherwise reader is null and start launches nothing. The thread loops while running is
 * set, and stop clears running and the singleton.
 */
package device.card;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;

import app.log.Logger;
import device.api.PortDevice;

public class ICCardManager {

    private static ICCardManager instance;
    private PortDevice reader;
    private boolean running;         //是否正在读卡
    private Thread readerThread;      //读卡线程

    private ICCardManager() {
        reader = new EmptyICCardReader();
        if (reader.getName() == null) {
            reader = null;
        } else if (!reader.isReady()) {
            reader = null;
        }

    }

    public static synchronized ICCardManager getInstance() {
        if (instance == null) {
            instance = new ICCardManager();
        }

        return instance;
    }

    /**
     *打开读卡线程
     */
    public void start() {
        if (reader != null) {
            // running is set before the thread starts so the loop's first check passes.
            running = true;

            readerThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    while (running) {
                        Logger.printChunked("ICCardReader isRunning = " + running);

                        // Data is read only on passes where the device reports busy.
                        if (reader.isBusy()) {
                            byte[] bytes = reader.readData();
                            if (bytes != null && bytes.length > 0) {
                                // Spaces are stripped and letters uppercased, e.g. the bytes of
                                // "ab 12 cd" become "AB12CD"; bytes decode with the platform
                                // default charset.
                                String data = new String(bytes).replace(" ", "").toUpperCase();
                                Logger.printChunked("ICCardReader data = " + data);

                                InputEvent event = new InputEvent();
                                event.setType(1);
                                event.setData(data);

                                BusProvider.getInstance().post(event);//发送读卡事件
                            }
                        }

                        //每300ms检测一次
                        try {
                            // An interrupt is only logged and the loop goes on; only clearing
                            // running ends it.
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (reader != null) {
                        reader.open();
                        reader = null;
                    }
                }
            });
            readerThread.setDaemon(true);
            readerThread.start();
        }
    }

    /**
     *关闭读卡线程
     */
    public void stop() {
        running = false;
        // Clearing instance makes a later getInstance build a new manager and reader rather than
        // reuse this stopped one.
        instance = null;
    }

}
