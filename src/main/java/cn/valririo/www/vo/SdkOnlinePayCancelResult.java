/*
 * Carries one boolean, payed, as the result of an online pay cancel request.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkOnlinePayCancelResult implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to false until set.
     */
    private boolean payed;

    public SdkOnlinePayCancelResult() {
    }

    public boolean isPayed() {
        return payed;
    }

    public void setPayed(boolean payed) {
        this.payed = payed;
    }
}
