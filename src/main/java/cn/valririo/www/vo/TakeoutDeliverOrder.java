/*
 * Serializable holder of one value, the name of the logistics platform for a takeout delivery,
 * kept as a String that is null until set.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class TakeoutDeliverOrder implements Serializable {
    private static final long serialVersionUID = 1L;

    private String logisticsPlatform;

    public TakeoutDeliverOrder() {
    }

    public String getLogisticsPlatform() {
        return logisticsPlatform;
    }

    public void setLogisticsPlatform(String logisticsPlatform) {
        this.logisticsPlatform = logisticsPlatform;
    }
}
