package cn.valririo.www.service.common;

import cn.valririo.www.mo.HangOrderDel;
import cn.valririo.www.service.hang.HangSocketClient;

/**
 * Hang orders kept on the hang host: deleting them sends the delete job to the host through the
 * hang socket (queued, answered with a HangEvent of type 5).
 */
public final class HangOrderService {

    private HangOrderService() {
    }

    public static void delete(HangOrderDel del) {
        HangSocketClient.addJob(del);
    }

    /** Same as delete. */
    public static void deleteHangOrder(HangOrderDel del) {
        HangSocketClient.addJob(del);
    }
}
