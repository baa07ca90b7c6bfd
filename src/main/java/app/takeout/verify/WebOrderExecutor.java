/*
 * Process-wide holder of a single queue of pending web orders, which it hands to a WebOrderWorker
 * thread. enqueue adds to the shared queue, start replaces the worker, and stop shuts the worker
 * down and drops queued orders. The queue outlives each worker, so orders queued before a restart
 * are picked up by the new one.
 */
package app.takeout.verify;

import app.log.Logger;
import app.util.ListUtils;

import cn.valririo.www.vo.ProductOrderAndItems;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class WebOrderExecutor {
    private final LinkedBlockingQueue<ProductOrderAndItems> pendingOrders = new LinkedBlockingQueue<>();
    private WebOrderWorker worker;

    /**
     * Holder idiom: the instance is created on the first getInstance call, once, by JVM class
     * initialization.
     */
    private static class InstanceHolder {
        private static final WebOrderExecutor instance = new WebOrderExecutor();
    }
    private WebOrderExecutor() {
    }
    public static WebOrderExecutor getInstance() {
        return InstanceHolder.instance;
    }
    public void enqueue(List<ProductOrderAndItems> orders){
        // Null or empty lists are ignored.
        if(ListUtils.isNotEmpty(orders)){
            pendingOrders.addAll(orders);
        }
    }
    public void start(){
        Logger.error("chl", "WebOrderAutoExecutor STart");
        // Stopping the old worker first keeps a single consumer and keeps any orders enqueued before
        // this call.
        if (worker != null) {
            worker.shutdown();
        }
        worker = new WebOrderWorker(pendingOrders);
        worker.start();
    }
    public void stop(){
        Logger.error("chl", "WebOrderAutoExecutor Stop");
        if (worker != null) {
            worker.shutdown();
        }
        // Orders not yet taken are discarded; an order already being processed runs on until the
        // worker returns to its loop check.
        pendingOrders.clear();
    }
}
