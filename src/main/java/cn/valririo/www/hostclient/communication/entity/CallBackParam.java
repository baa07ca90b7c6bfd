package cn.valririo.www.hostclient.communication.entity;

import java.util.List;

import app.checkout.sale.SaleState;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.selling.SellingData;

/**
 * What a table/hang-order action sent to the host remembers until the host answers: the action
 * type (ActionType.getType()), the tag of the screen that asked (so only that screen reacts), the
 * request object sent, and what is needed to finish the action locally when it succeeds (the sale
 * to print kitchen slips from, the order items, flags for modified orders, changed head count and
 * returned dishes).
 */
public class CallBackParam {

    private int actionType;

    private String actionTag;

    private Object actionObj;

    private SaleState sellingData;

    private SellingData legacySellingData;

    private List<PendingOrderItem> orderItems;

    private boolean orderModify;

    private boolean modifyPeopleCnt;

    private boolean refundDishes;

    public CallBackParam(int actionType, String actionTag) {
        this.actionType = actionType;
        this.actionTag = actionTag;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getActionTag() {
        return actionTag;
    }

    public void setActionTag(String actionTag) {
        this.actionTag = actionTag;
    }

    /** UTC date time the action was sent at (set by the socket client when it sends). */
    private String requestTimeStamp;

    public String getRequestTimeStamp() {
        return requestTimeStamp;
    }

    public void setRequestTimeStamp(String requestTimeStamp) {
        this.requestTimeStamp = requestTimeStamp;
    }

    /** The request that was sent (KaiTaiRequest, AddPendingOrderRequest, ...). */
    public Object getActionObj() {
        return actionObj;
    }

    public void setActionObj(Object actionObj) {
        this.actionObj = actionObj;
    }

    public SaleState getSellingData() {
        return sellingData;
    }

    public void setSellingData(SaleState sellingData) {
        this.sellingData = sellingData;
    }

    /** The sale when it comes from the older selling screens. */
    public void setSellingData(SellingData sellingData) {
        this.legacySellingData = sellingData;
    }

    public SellingData getLegacySellingData() {
        return legacySellingData;
    }

    public List<PendingOrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<PendingOrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public boolean isOrderModify() {
        return orderModify;
    }

    public void setOrderModify(boolean orderModify) {
        this.orderModify = orderModify;
    }

    public boolean isModifyPeopleCnt() {
        return modifyPeopleCnt;
    }

    public void setModifyPeopleCnt(boolean modifyPeopleCnt) {
        this.modifyPeopleCnt = modifyPeopleCnt;
    }

    public boolean isRefundDishes() {
        return refundDishes;
    }

    public void setRefundDishes(boolean refundDishes) {
        this.refundDishes = refundDishes;
    }
}
