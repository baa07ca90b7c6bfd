/*
 * Serializable delivery detail of a takeout order: an int status and an array of
 * LogisticsOrderDistributionInfo entries.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class TakeoutDeliverOrderDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private int status;
    /**
     * The array is stored and returned as the same reference, so editing it through the getter
     * changes this object; null until set.
     */
    private LogisticsOrderDistributionInfo[] distributionInfos;

    public TakeoutDeliverOrderDetail() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public LogisticsOrderDistributionInfo[] getDistributionInfos() {
        return distributionInfos;
    }

    public void setDistributionInfos(LogisticsOrderDistributionInfo[] distributionInfos) {
        this.distributionInfos = distributionInfos;
    }
}
