/*
 * Extends NotifyMessage with a list of NotifyData kept in detailData, which is returned and
 * replaced by reference without a copy and is null until set.
 */
package cn.valririo.www.vo.notification;

import cn.valririo.network.entity.NotifyMessage;
import java.io.Serializable;
import java.util.List;

public class NotifyMessageDetail extends NotifyMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<NotifyData> detailData;

    public NotifyMessageDetail() {
    }

    public List<NotifyData> getDetailData() {
        return detailData;
    }

    public void setDetailData(List<NotifyData> detailData) {
        this.detailData = detailData;
    }
}
