package cn.valririo.www.mo;

import java.io.Serializable;

public class OnlinePayExtParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private String orderRemark;
    private Integer payMethodCode;

    public OnlinePayExtParams() {
    }

    public String getOrderRemark() {
        return orderRemark;
    }

    public void setOrderRemark(String orderRemark) {
        this.orderRemark = orderRemark;
    }

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }
    /**
     * Extra parameters sent with an online payment: the order's remark, shown by the pay
     * platform, tagged with the pay method it goes to. An empty remark is not sent.
     */
    public void setOrderRemarkByPayMethodCode(String remark, Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
        this.orderRemark = (remark == null || remark.trim().isEmpty()) ? null : remark.trim();
    }

}
