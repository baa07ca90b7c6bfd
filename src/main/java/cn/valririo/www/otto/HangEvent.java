/*
 * A mutable holder that a hang-order reply is copied into field by field through setters and then
 * read by whoever receives it; nothing checks that the fields fit together, so a receiver should
 * look at type and result before trusting the rest.
 */
package cn.valririo.www.otto;

import cn.valririo.www.vo.HangPaymentInfo;

import java.util.List;

/**
 * Reply of the hang-order (pending receipt) host: type is the request kind, result its result code
 * (112233 success, 112255 failure), msg the host's message.
 */
public class HangEvent {

    private int type;
    private int result;
    private int versionType;
    private String msg;
    private String markNO;
    /**
     * The uids are plain longs, so a field left unset reads as 0 rather than null, and a receiver
     * cannot tell an unset uid from a uid of 0.
     */
    private long hangOrderUid;
    private long hangOrderItemUid;
    private long sameId;
    /**
     * Null until set; setDeleteReceiptUids keeps the caller's list itself, so later changes to
     * that list show through this event.
     */
    private List<Long> deleteReceiptUids;
    private String tag;
    /** Payment taken for a hang order (type 8): which order, how and how much was paid. */
    private HangPaymentInfo hangPaymentInfo;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Compare with the two codes in the class comment; an event never given a result reads 0,
     * which is neither of them.
     */
    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getVersionType() {
        return versionType;
    }

    public void setVersionType(int versionType) {
        this.versionType = versionType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMarkNO() {
        return markNO;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public long getHangOrderUid() {
        return hangOrderUid;
    }

    public void setHangOrderUid(long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public long getHangOrderItemUid() {
        return hangOrderItemUid;
    }

    public void setHangOrderItemUid(long hangOrderItemUid) {
        this.hangOrderItemUid = hangOrderItemUid;
    }

    public long getSameId() {
        return sameId;
    }

    public void setSameId(long sameId) {
        this.sameId = sameId;
    }

    public List<Long> getDeleteReceiptUids() {
        return deleteReceiptUids;
    }

    public void setDeleteReceiptUids(List<Long> deleteReceiptUids) {
        this.deleteReceiptUids = deleteReceiptUids;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public HangPaymentInfo getHangPaymentInfo() {
        return hangPaymentInfo;
    }

    public void setHangPaymentInfo(HangPaymentInfo hangPaymentInfo) {
        this.hangPaymentInfo = hangPaymentInfo;
    }
}
