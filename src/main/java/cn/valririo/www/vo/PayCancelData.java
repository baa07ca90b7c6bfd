package cn.valririo.www.vo;

import java.io.Serializable;

public class PayCancelData implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean payed;
    private PayResult payResult;

    public PayCancelData() {
    }

    public boolean isPayed() {
        return payed;
    }

    public void setPayed(boolean payed) {
        this.payed = payed;
    }

    public PayResult getPayResult() {
        return payResult;
    }

    public void setPayResult(PayResult payResult) {
        this.payResult = payResult;
    }
    /** What the payment platform reported for an order that was paid before it could be cancelled. */
    public static class PayResult implements Serializable {
        /** The pay method the order was paid with. */
        private String paymethod;

        public String getPaymethod() {
            return paymethod;
        }

        public void setPaymethod(String paymethod) {
            this.paymethod = paymethod;
        }
    }

}
