/*
 * Serializable record of one payment against a pending order: method (name, numeric code,
 * caption), amount, change, order numbers, payment and user ids, and creation time. Both amounts
 * start at zero, and every other field keeps its Java default until set. Accessors are plain
 * pass-throughs, so callers must keep related fields consistent.
 */
package cn.valririo.www.hostclient.objects;

import java.io.Serializable;
import java.math.BigDecimal;

public class PendingOrderPayment implements Serializable {

    /**
     * Fixed serial id, so stored instances still deserialize while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 892289441618375810L;

    private long Uid;
    private long PendingOrderUid;
    //ID
    private long Id;
    /**
     * PayMethod, PayMethodCode and PayMethodCaption are set independently, and nothing here keeps
     * the three in agreement.
     */
    private String PayMethod;
    private int PayMethodCode;
    private String PayMethodCaption;
    /**
     * BigDecimal keeps money exact rather than using binary floating point; scale and rounding are
     * whatever the caller supplies.
     */
    private BigDecimal Amount;
    private BigDecimal ChangeAmount;
    private String OtherDatas;
    private String LocalOrderNo;
    private String ExtenalOrderNo;
    private String Code;
    private String PaymentId;
    /**
     * Kept as a plain string; no date format is parsed or checked here.
     */
    private String CreatedDateTime;
    /**
     * UserId is an int, while the other identifiers in this class are long.
     */
    private int UserId;

    /**
     * Amounts start at BigDecimal.ZERO, so a fresh payment can be summed without null checks. The
     * setters accept null, so this holds only until a setter passes null.
     */
    public PendingOrderPayment() {
        Amount = BigDecimal.ZERO;
        ChangeAmount = BigDecimal.ZERO;
    }

    public BigDecimal getAmount() {
        return Amount;
    }

    public BigDecimal getChangeAmount() {
        return ChangeAmount;
    }

    public String getCode() {
        return Code;
    }

    public String getCreatedDateTime() {
        return CreatedDateTime;
    }

    public String getExtenalOrderNo() {
        return ExtenalOrderNo;
    }

    public long getId() {
        return Id;
    }

    public String getLocalOrderNo() {
        return LocalOrderNo;
    }

    public String getOtherDatas() {
        return OtherDatas;
    }

    public String getPayMethod() {
        return PayMethod;
    }

    public String getPayMethodCaption() {
        return PayMethodCaption;
    }

    public int getPayMethodCode() {
        return PayMethodCode;
    }

    public String getPaymentId() {
        return PaymentId;
    }

    public long getPendingOrderUid() {
        return PendingOrderUid;
    }

    public long getUid() {
        return Uid;
    }

    public int getUserId() {
        return UserId;
    }

    public void setAmount(BigDecimal amount) {
        Amount = amount;
    }

    public void setChangeAmount(BigDecimal changeAmount) {
        ChangeAmount = changeAmount;
    }

    public void setCode(String code) {
        Code = code;
    }

    public void setCreatedDateTime(String createdDateTime) {
        CreatedDateTime = createdDateTime;
    }

    public void setExtenalOrderNo(String extenalOrderNo) {
        ExtenalOrderNo = extenalOrderNo;
    }

    public void setId(long id) {
        Id = id;
    }

    public void setLocalOrderNo(String localOrderNo) {
        LocalOrderNo = localOrderNo;
    }

    public void setOtherDatas(String otherDatas) {
        OtherDatas = otherDatas;
    }

    public void setPayMethod(String payMethod) {
        PayMethod = payMethod;
    }

    public void setPayMethodCaption(String payMethodCaption) {
        PayMethodCaption = payMethodCaption;
    }

    public void setPayMethodCode(int payMethodCode) {
        PayMethodCode = payMethodCode;
    }

    public void setPaymentId(String paymentId) {
        PaymentId = paymentId;
    }

    public void setPendingOrderUid(long pendingOrderUid) {
        PendingOrderUid = pendingOrderUid;
    }

    public void setUid(long uid) {
        Uid = uid;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }
}
