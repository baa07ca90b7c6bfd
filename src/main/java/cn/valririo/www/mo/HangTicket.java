/*
 * Hang-host job that carries an account, a hang action, a mark number and the SocketHangOrder to
 * hang. Its version type comes from HangJob's initializer.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class HangTicket extends HangJob {
    private static final long serialVersionUID = 1L;

    private String account;
    /**
     * HangJob defines HANGACTION_SINGLE, HANGACTION_COMBINE and HANGACTION_SPLIT as 0, 1 and 2 for
     * this field; unset, it reads 0.
     */
    private int hangAction;
    private String markNO;
    private SocketHangOrder sdkSocketOrder;

    /**
     * Unlike the other job classes this constructor leaves type at 0 until setType is called.
     */
    public HangTicket() {
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getHangAction() {
        return hangAction;
    }

    public void setHangAction(int hangAction) {
        this.hangAction = hangAction;
    }

    public String getMarkNO() {
        return markNO;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public SocketHangOrder getSdkSocketOrder() {
        return sdkSocketOrder;
    }

    public void setSdkSocketOrder(SocketHangOrder sdkSocketOrder) {
        this.sdkSocketOrder = sdkSocketOrder;
    }
}
