/*
 * Keeps one shared queue of web orders and the single worker thread that drains it. start()
 * replaces any running worker with a fresh one on the same queue. stop() tells the current worker
 * to quit and throws away orders still waiting.
 */
package cn.valririo.www.weborder;

import app.log.Logger;
import cn.valririo.www.vo.ProductOrderAndItems;

import java.util.concurrent.LinkedBlockingQueue;

public class WebOrderVerificationAutoDispatcher {
    private final LinkedBlockingQueue<ProductOrderAndItems> orderQueue;
    private WebOrderVerifyThread worker;

    private WebOrderVerificationAutoDispatcher() {
        orderQueue = new LinkedBlockingQueue<>();
    }

    public static WebOrderVerificationAutoDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 启动工作线程
     */
    public void start() {
        Logger.log("chl", "WebOrderVerificationAutoDispatcher STart");
        // Stopping first quits any earlier worker and empties the queue, so the new worker begins
        // with no leftover orders.
        stop();
        worker = new WebOrderVerifyThread(orderQueue);
        worker.start();
    }

    public void stop() {
        Logger.log("chl", "WebOrderVerificationAutoDispatcher Stop");
        if (worker != null) {
            worker.quit();
        }
        orderQueue.clear();
    }

    private static class InstanceHolder {
        private static final WebOrderVerificationAutoDispatcher INSTANCE = new WebOrderVerificationAutoDispatcher();
    }
}
