/*
 * Describes one customer pay method as a serializable, cloneable value and classifies it from its
 * name, code and payChannel. getDisplayName falls back through three sources, and
 * getIsShowInClient with its setter aliases showInClient. isOnlinePay checks the numeric code or
 * the open-pay prefix. Every provider check goes through providerIs, which first requires that
 * prefix and then searches the lowercased name and channel for keywords. deepCopy gives an
 * independent field-by-field copy.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCustomerPayMethod implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private String apiName;
    private Integer code;
    private String datetime;
    private String displayName;
    private long displayNameId;
    private int enable;
    private int isOem;
    private String name;
    private int orderNum;
    private String payChannel;
    private int showInClient;
    private String showName;
    private BigDecimal surcharge;
    private long uid;
    private Integer useForRecharge;

    public SdkCustomerPayMethod() {
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    /** The name shown for the method: the one set, else its string resource, else its name. */
    public String getDisplayName() {
        // Only a null displayName with a nonzero id reaches the resource lookup, and an empty but
        // non-null displayName is returned as is; the long id is narrowed to int, so only its low
        // 32 bits are used.
        if (displayName == null && displayNameId != 0) {
            return cn.valririo.www.app.ManagerApp.getInstance().getString((int) displayNameId);
        }
        // With displayNameId 0 and displayName null this returns name, which may itself be null.
        return displayName != null ? displayName : name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getDisplayNameId() {
        return displayNameId;
    }

    public void setDisplayNameId(long displayNameId) {
        this.displayNameId = displayNameId;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getIsOem() {
        return isOem;
    }

    public void setIsOem(int isOem) {
        this.isOem = isOem;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public int getShowInClient() {
        return showInClient;
    }

    public void setShowInClient(int showInClient) {
        this.showInClient = showInClient;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public BigDecimal getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(BigDecimal surcharge) {
        this.surcharge = surcharge;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Integer getUseForRecharge() {
        return useForRecharge;
    }

    public void setUseForRecharge(Integer useForRecharge) {
        this.useForRecharge = useForRecharge;
    }
    /** Prefix of the names of online pay methods served through the open-pay gateway. */
    public static final String GENERAL_OPEN_PAY_PREFIX = "pospalopenpay";

    /** The channel a member recharge or card sale from this terminal is recorded under. */
    public static String getRechargeChannelCode() {
        // A fixed value that depends on no instance or setting.
        return "android_phone";
    }

    /**
     * Alias of getShowInClient: both pairs read and write the same showInClient field, so a value
     * set through either is seen by both.
     */
    public int getIsShowInClient() {
        return showInClient;
    }

    public void setIsShowInClient(int isShowInClient) {
        this.showInClient = isShowInClient;
    }

    public boolean hasSurcharge() {
        // signum ignores scale, so 0 and 0.00 both count as no surcharge, while a negative amount
        // counts as one; null also means none.
        return surcharge != null && surcharge.signum() != 0;
    }

    /**
     * An online pay method of the open-pay gateway: its name is "pospalopenpay" or
     * "pospalopenpay.<provider>.<way>".
     */
    public boolean isGeneralOpenPay() {
        // A case-sensitive prefix test: a name with the prefix in upper case is not matched, and a
        // null name is never open pay.
        return name != null && name.startsWith(GENERAL_OPEN_PAY_PREFIX);
    }

    /** Paid online: WeChat (11) or Alipay (13) scanning, or any open-pay gateway method. */
    public boolean isOnlinePay() {
        // A null code is read as 0 so unboxing cannot throw; code 13 is then online whatever the
        // name, while code 5 is online only if the name has the open-pay prefix.
        int c = code == null ? 0 : code;
        return c == 11 || c == 13 || isGeneralOpenPay();
    }

    private boolean providerIs(String... keys) {
        // Every provider check is false for methods without the open-pay prefix, even if their
        // name or channel contains a key.
        if (!isGeneralOpenPay()) {
            return false;
        }
        // Name and channel are joined and lowercased so one search covers both, and the lowercase
        // keys then match case-insensitively; for example a prefixed name ending in ".lakala.scan"
        // with a null channel gives text ending in ".lakala.scan.", which contains "lakala", so
        // isLklPayScan is true.
        String lower = (name + "." + (payChannel == null ? "" : payChannel)).toLowerCase();
        for (String key : keys) {
            // Matching is by substring anywhere in the joined text, and the first key found ends
            // the search.
            if (lower.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /** 通联 (Allinpay) scanning. */
    public boolean isAllinPayScan() {
        return providerIs("allinpay");
    }

    /** 银联商务 (Chinaums) scanning. */
    public boolean isUmpPayScan() {
        return providerIs("ump", "chinaums");
    }

    /** 随行付 (Suixingfu) scanning. */
    public boolean isSxfPayScan() {
        return providerIs("sxf", "suixingfu");
    }

    /** 拉卡拉 (Lakala) scanning. */
    public boolean isLklPayScan() {
        return providerIs("lkl", "lakala");
    }

    /** 汇付 (Huifu) scanning. */
    public boolean isHuiFuPayScan() {
        return providerIs("huifu");
    }

    /** 富友 (Fuiou) scanning. */
    public boolean isFuiouScan() {
        return providerIs("fuiou");
    }

    /** 华侨银行 (OCBC) card sale. */
    public boolean isOCBCSale() {
        return providerIs("ocbcsale", "ocbc.sale");
    }

    /** 华侨银行 (OCBC) scanning. */
    public boolean isOCBCScan() {
        return providerIs("ocbcscan", "ocbc.scan");
    }

    /** WeChat face pay. */
    public boolean isWxFacePay() {
        return providerIs("wxface", "wechatface");
    }

    /** Alipay face pay. */
    public boolean isAlipayFacePay() {
        return providerIs("alipayface", "aliface");
    }

    /** A bank-card method of the gateway: the card must be swiped on the terminal. */
    public boolean needSwipingCard() {
        // Methods that isOCBCScan accepts are excluded even when the joined text also contains
        // "card" or "swip".
        return providerIs("card", "swip") && !isOCBCScan();
    }

    public SdkCustomerPayMethod deepCopy() {
        try {
            // Object.clone copies every field by value; the shared references are Strings, an
            // Integer and a BigDecimal, all immutable, so either object can be changed through
            // setters without affecting the other.
            return (SdkCustomerPayMethod) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable; the checked exception is turned
            // into an error rather than a null result.
            throw new AssertionError(e);
        }
    }

}
