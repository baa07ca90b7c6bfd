/*
 * Holds the display and billing state of one restaurant table, including status objects,
 * BigDecimal amounts and several int state codes. Besides plain accessors it can be copied through
 * clone or deepCopy and sorted. compareTo orders tables by area uid, then table uid, then
 * splitName, so entries that share an area and uid sit next to each other and differ only by
 * splitName.
 */
package cn.valririo.www.vo;

import cn.valririo.www.hostclient.objects.DishesStatus;
import cn.valririo.www.hostclient.objects.TableStatus;
import java.io.Serializable;
import java.math.BigDecimal;

public class SdkRestaurantTable implements Serializable, Cloneable, Comparable<SdkRestaurantTable> {
    private static final long serialVersionUID = 1L;

    private BigDecimal amount;
    private AppointmentTableStatus appointmentTableStatus;
    private int cnt;
    private String combineMsg;
    private String datetime;
    private DishesStatus dishesStatus;
    /**
     * The getter is named getIsHost rather than isHost, so bean-style tools that derive names from
     * getters see a property called isHost; renaming the getter renames that property.
     */
    private boolean isHost;
    private String name;
    private String number;
    private int payFlag;
    private String paymentInfo;
    private String restaurantAreaName;
    /**
     * restaurantAreaUid and uid are the first two sort keys in compareTo; changing either on a
     * table already held in a sorted collection leaves that collection out of order.
     */
    private long restaurantAreaUid;
    private long sameId;
    private BigDecimal seatingFee;
    private int serviceState;
    private String showName;
    private int showState;
    private String splitName;
    private TableStatus tableStatus;
    private long uid;

    public SdkRestaurantTable() {
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public AppointmentTableStatus getAppointmentTableStatus() {
        return appointmentTableStatus;
    }

    public void setAppointmentTableStatus(AppointmentTableStatus appointmentTableStatus) {
        this.appointmentTableStatus = appointmentTableStatus;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public String getCombineMsg() {
        return combineMsg;
    }

    public void setCombineMsg(String combineMsg) {
        this.combineMsg = combineMsg;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public DishesStatus getDishesStatus() {
        return dishesStatus;
    }

    public void setDishesStatus(DishesStatus dishesStatus) {
        this.dishesStatus = dishesStatus;
    }

    public boolean getIsHost() {
        return isHost;
    }

    public void setIsHost(boolean isHost) {
        this.isHost = isHost;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getPayFlag() {
        return payFlag;
    }

    public void setPayFlag(int payFlag) {
        this.payFlag = payFlag;
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(String paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public String getRestaurantAreaName() {
        return restaurantAreaName;
    }

    public void setRestaurantAreaName(String restaurantAreaName) {
        this.restaurantAreaName = restaurantAreaName;
    }

    public long getRestaurantAreaUid() {
        return restaurantAreaUid;
    }

    public void setRestaurantAreaUid(long restaurantAreaUid) {
        this.restaurantAreaUid = restaurantAreaUid;
    }

    public long getSameId() {
        return sameId;
    }

    public void setSameId(long sameId) {
        this.sameId = sameId;
    }

    public BigDecimal getSeatingFee() {
        return seatingFee;
    }

    public void setSeatingFee(BigDecimal seatingFee) {
        this.seatingFee = seatingFee;
    }

    public int getServiceState() {
        return serviceState;
    }

    public void setServiceState(int serviceState) {
        this.serviceState = serviceState;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public int getShowState() {
        return showState;
    }

    public void setShowState(int showState) {
        this.showState = showState;
    }

    public String getSplitName() {
        return splitName;
    }

    public void setSplitName(String splitName) {
        this.splitName = splitName;
    }

    public TableStatus getTableStatus() {
        return tableStatus;
    }

    public void setTableStatus(TableStatus tableStatus) {
        this.tableStatus = tableStatus;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * A copy whose own lists are new lists holding the same elements; other fields are shared.
     */

    public SdkRestaurantTable deepCopy() {
        try {
            // Object.clone copies every field value as it is, so the copy refers to the same
            // BigDecimal, String and status objects as this table. Because the class implements
            // Cloneable, the catch can only run if that interface is removed, and it rethrows as
            // an unchecked AssertionError.
            SdkRestaurantTable copy = (SdkRestaurantTable) super.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Widens Object.clone to public with the narrower return type by delegating to deepCopy, so
     * both give the same copy. It still declares CloneNotSupportedException, which its callers
     * must catch or declare.
     */
    public SdkRestaurantTable clone() throws CloneNotSupportedException {
        return deepCopy();
    }

    /**
     * Natural order of a table list: by area, then by table uid; split copies of one table follow
     * it, ordered by split name (the table itself, with no split name, first).
     */
    @Override
    public int compareTo(SdkRestaurantTable other) {
        // Comparing with < rather than subtracting keeps the sign right for any two long values; a
        // subtraction cast to int could overflow and flip it.
        if (restaurantAreaUid != other.restaurantAreaUid) {
            return restaurantAreaUid < other.restaurantAreaUid ? -1 : 1;
        }
        if (uid != other.uid) {
            return uid < other.uid ? -1 : 1;
        }
        // Example: area 2, uid 7, splitName null against area 2, uid 7, splitName "A" returns -1;
        // two entries that both lack a split name return 0.
        if (splitName == null) {
            return other.splitName == null ? 0 : -1;
        }
        if (other.splitName == null) {
            return 1;
        }
        // Only area uid, uid and splitName count, so two distinct objects that match on those
        // three compare as 0 whatever their other fields hold, and a TreeSet keyed on this order
        // keeps only one. A null argument throws NullPointerException.
        return splitName.compareTo(other.splitName);
    }
}
