/*
 * Base for scale drivers that publish readings as ScaleEvent objects on the shared BusProvider
 * bus. sendStatus posts a type-2 event that carries only a status and a zero weight. sendWeight
 * posts a type-1 event with weight, tare and status. Subclasses supply resetScale.
 */
package scale.event;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ScaleEvent;

import java.math.BigDecimal;

/**
 * 电子秤事件发布抽象类
 */

public abstract class ScaleEventSender {
    public abstract void resetScale();

    /**
     * 发送状态信息
     */
    protected void sendStatus(int status) {
        ScaleEvent scaleEvent = new ScaleEvent();
        scaleEvent.setType(2);
        scaleEvent.setStatus(status);
        scaleEvent.setWeight(BigDecimal.ZERO);

        BusProvider.getInstance().post(scaleEvent);
    }

    /**
     * 发送重量信息
     */
    protected void sendWeight(BigDecimal weight, BigDecimal tare, int status) {
        ScaleEvent scaleEvent = new ScaleEvent();
        scaleEvent.setType(1);
        scaleEvent.setWeight(weight);
        scaleEvent.setTare(tare);
        scaleEvent.setStatus(status);

        BusProvider.getInstance().post(scaleEvent);
    }
}
