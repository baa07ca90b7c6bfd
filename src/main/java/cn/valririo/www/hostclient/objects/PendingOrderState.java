/*
 * Lifecycle states of a pending order, each carrying an int code. With Gson, @SerializedName
 * writes and reads each constant as its code in string form, for example Paid as "2".
 * getPendingOrderState maps an int back to a constant, falling back to Unknown.
 */
package cn.valririo.www.hostclient.objects;

import com.google.gson.annotations.SerializedName;

/**
 * 待支付订单状态
 */
public enum PendingOrderState {
    /**
     * 未知，默认
     */
    @SerializedName("-1")
    Unknown(-1),

    /**
     * 未支付
     */
    @SerializedName("0")
    Unpaid(0),

    /**
     * 正在支付
     */
    @SerializedName("1")
    Paying(1),

    /**
     * 支付完成
     */
    @SerializedName("2")
    Paid(2),

    /**
     * Carries code 3 and sits between Paid and Finish.
     */
    @SerializedName("3")
    Modify(3),

    /**
     * 完成
     */
    @SerializedName("4")
    Finish(4),
    ;

    PendingOrderState(int state) {
        this.state = state;
    }

    /**
     * Package-private and not final, so code in this package can change a constant's code at
     * runtime.
     */
    int state;

    public int getState() {
        return state;
    }

    /**
     * Only 0 to 4 match a case. For example, 3 returns Modify, while 7 or -1 skip every case and
     * reach the Unknown return below.
     */
    public static PendingOrderState getPendingOrderState(int state) {
        switch (state) {
            //未支付
            case 0:
                return Unpaid;

            //正在支付
            case 1:
                return Paying;

            //支付完成
            case 2:
                return Paid;

            case 3:
                return Modify;

            //完成
            case 4:
                return Finish;
        }

        return Unknown;
    }

}
