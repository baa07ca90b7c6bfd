/*
 * Hands out one process-wide Otto bus whose ThreadEnforcer.ANY allows posting and registering from
 * any thread.
 */
package cn.valririo.www.otto;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * 事件总线
 *
 */
public class BusProvider {

    private final static Bus BUS = new Bus(ThreadEnforcer.ANY);

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
