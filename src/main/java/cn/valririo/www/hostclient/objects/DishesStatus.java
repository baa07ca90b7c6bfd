/*
 * Lists dish serving states, each with an int status, and maps ints back to constants through
 * getDishesStatus.
 */
package cn.valririo.www.hostclient.objects;

import com.google.gson.annotations.SerializedName;

/**
 * Gson writes each constant as its quoted digit, for example DelayedProduction as "1", and reads
 * those strings back.
 */
public enum DishesStatus {
    /**
     * 正常
     */
    @SerializedName("0")
    Normal(0),
    /**
     * 缓上
     */
    @SerializedName("1")
    DelayedProduction(1),
    /**
     * 急上
     */
    @SerializedName("2")
    UrgentProduction(2),
    /**
     * 制作中
     */
    @SerializedName("3")
    InProduction(3),
    /**
     * 已上
     */
    @SerializedName("4")
    ServeOfFood(4);

    DishesStatus(int status) {
        this.status = status;
    }

    int status;

    public int getStatus() {
        return status;
    }

    /**
     * Any value outside 1 to 4, such as -1 or 7, falls to Normal along with 0, so unknown codes
     * are never rejected.
     */
    public static DishesStatus getDishesStatus(int dishesStatus) {
        switch (dishesStatus) {
            case 1:
                return DelayedProduction;
            case 2:
                return UrgentProduction;
            case 3:
                return InProduction;
            case 4:
                return ServeOfFood;
            case 0:
            default:
                return Normal;
        }
    }
}
