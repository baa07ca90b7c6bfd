package cn.valririo.www.otto;

import com.d.b.b_2;
import com.d.b.i;

/**
 * 事件总线
 *
 */
public class BusProvider {

    /**
     * Built once at class load, and every getInstance() caller shares this one instance.
     */
    private final static b_2 BUS = new b_2(i.bSE);

    public static b_2 getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
