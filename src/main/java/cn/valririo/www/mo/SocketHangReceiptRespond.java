/*
 * Serializable reply about hung orders: a string status and message, an int type and versionType,
 * an account, and the uids of an affected order and item. It can also carry whole SocketHangOrder
 * lists, a list of receipt uids to delete, and two maps keyed by Long that group orders or table
 * uids. Each field is plain data behind a getter and setter.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SocketHangReceiptRespond implements Serializable {
    private static final long serialVersionUID = 1L;

    private String account;
    private List<Long> deleteReceiptUids;
    private long hangOrderItemUid;
    private long hangOrderUid;
    private String markNO;
    private String message;
    /**
     * Groups SocketHangOrder lists under Long keys; nothing here checks that a key matches the
     * sameId of the orders under it, so whoever builds the map must keep them consistent.
     */
    private Map<Long,List<SocketHangOrder>> sameIdMap;
    private List<SocketHangOrder> socketHangOrders;
    /**
     * A String here, unlike the int status fields of other classes in this package, so comparisons
     * need equals rather than ==.
     */
    private String status;
    /**
     * The setter stores the caller's map itself, not a copy, and the field is null until set.
     */
    private Map<Long,List<Long>> tableUidMap;
    private int type;
    private int versionType;

    public SocketHangReceiptRespond() {
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public List<Long> getDeleteReceiptUids() {
        return deleteReceiptUids;
    }

    public void setDeleteReceiptUids(List<Long> deleteReceiptUids) {
        this.deleteReceiptUids = deleteReceiptUids;
    }

    public long getHangOrderItemUid() {
        return hangOrderItemUid;
    }

    public void setHangOrderItemUid(long hangOrderItemUid) {
        this.hangOrderItemUid = hangOrderItemUid;
    }

    public long getHangOrderUid() {
        return hangOrderUid;
    }

    public void setHangOrderUid(long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public String getMarkNO() {
        return markNO;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<Long,List<SocketHangOrder>> getSameIdMap() {
        return sameIdMap;
    }

    public void setSameIdMap(Map<Long,List<SocketHangOrder>> sameIdMap) {
        this.sameIdMap = sameIdMap;
    }

    public List<SocketHangOrder> getSocketHangOrders() {
        return socketHangOrders;
    }

    public void setSocketHangOrders(List<SocketHangOrder> socketHangOrders) {
        this.socketHangOrders = socketHangOrders;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Map<Long,List<Long>> getTableUidMap() {
        return tableUidMap;
    }

    public void setTableUidMap(Map<Long,List<Long>> tableUidMap) {
        this.tableUidMap = tableUidMap;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVersionType() {
        return versionType;
    }

    public void setVersionType(int versionType) {
        this.versionType = versionType;
    }
}
