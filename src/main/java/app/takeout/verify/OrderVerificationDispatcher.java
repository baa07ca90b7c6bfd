/*
 * Holds one process-wide order queue and at most one worker reference, with the instance created
 * lazily through the holder class. startWorker stops any previous worker and clears the queue
 * before starting a new worker that consumes the same queue.
 */
package app.takeout.verify;

import app.log.Logger;

import cn.valririo.www.vo.ProductOrderAndItems;

import java.util.concurrent.LinkedBlockingQueue;

public class OrderVerificationDispatcher {
    private final LinkedBlockingQueue<ProductOrderAndItems> orderQueue = new LinkedBlockingQueue<>();

    private OrderVerificationWorker worker;

    private static class InstanceHolder {
        private static final OrderVerificationDispatcher INSTANCE = new OrderVerificationDispatcher();
    }

    public static OrderVerificationDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private OrderVerificationDispatcher() {

    }

    public void startWorker() {
        Logger.error("dev","WebOrderVerificationAutoDispatcher STart");
        // Stopping first shuts down the old worker and empties the queue, so orders still waiting
        // at restart are dropped.
        stopWorker();
        worker = new OrderVerificationWorker(orderQueue);
        worker.start();
    }

    /**
     * 停止自动变更网络订单状态
     */
    public void stopWorker() {
        Logger.error("dev","WebOrderVerificationAutoDispatcher Stop");
        if (worker != null) {
            worker.shutdown();
        }
        orderQueue.clear();
    }

}
