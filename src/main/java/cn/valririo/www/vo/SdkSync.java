/*
 * Bundles a sync entry's numeric ids, int flags, a datetime string, a JSON string and a key with
 * two optional SdkUser objects for the from and to sides, as a serializable, cloneable bean. State
 * moves only through setters and getters. Nothing ties the id fields to the SdkUser objects. The
 * clone override returns the narrower SdkSync type, so callers need no cast.
 */
package cn.valririo.www.vo;

import cn.valririo.www.vo.SdkUser;
import java.io.Serializable;

public class SdkSync implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * confirmed and hasSent are int flags that read 0 on a new object; the class puts no range on
     * either.
     */
    private int confirmed;
    private String datetime;
    private long fromUserId;
    private int hasSent;
    private int id;
    /**
     * Raw JSON text kept as a String; nothing here parses or validates it, so malformed text is
     * stored as given.
     */
    private String json;
    private String key;
    private String remarks;
    /**
     * A plain String, separate from the toSdkUser and fromSdkUser objects below; setting one does
     * not change the others.
     */
    private String sdkUser;
    private long stockFlowId;
    private int syncTypeNumber;
    private long toUserId;
    private long uid;
    /**
     * An int, whereas fromUserId and toUserId are long, so a value past Integer.MAX_VALUE cannot
     * be stored here.
     */
    private int userId;
    /**
     * Both SdkUser references start null and are never derived from fromUserId or toUserId by this
     * class; keeping them in step is left to the caller.
     */
    private SdkUser toSdkUser;
    private SdkUser fromSdkUser;

    public SdkSync() {
    }

    public SdkSync(long uid) {
        this.uid = uid;
    }

    public int getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(int confirmed) {
        this.confirmed = confirmed;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public int getHasSent() {
        return hasSent;
    }

    public void setHasSent(int hasSent) {
        this.hasSent = hasSent;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getSdkUser() {
        return sdkUser;
    }

    public void setSdkUser(String sdkUser) {
        this.sdkUser = sdkUser;
    }

    public long getStockFlowId() {
        return stockFlowId;
    }

    public void setStockFlowId(long stockFlowId) {
        this.stockFlowId = stockFlowId;
    }

    public int getSyncTypeNumber() {
        return syncTypeNumber;
    }

    public void setSyncTypeNumber(int syncTypeNumber) {
        this.syncTypeNumber = syncTypeNumber;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public SdkUser getToSdkUser() {
        return toSdkUser;
    }

    public void setToSdkUser(SdkUser toSdkUser) {
        this.toSdkUser = toSdkUser;
    }

    public SdkUser getFromSdkUser() {
        return fromSdkUser;
    }

    public void setFromSdkUser(SdkUser fromSdkUser) {
        this.fromSdkUser = fromSdkUser;
    }

    /**
     * A shallow copy: fields are shared.
     */
    @Override
    public SdkSync clone() throws CloneNotSupportedException {
        // Because the class implements Cloneable, Object.clone succeeds and the declared
        // CloneNotSupportedException is not thrown for SdkSync itself; callers still have to catch
        // or declare it because of the signature.
        return (SdkSync) super.clone();
    }
}
