/*
 * Represents one permission grant linking a cashier to an `SdkAuth` with an enable flag and
 * timestamps. The class also holds the `AUTHID_*` constants that `SdkCashier.hasAuth` compares
 * against `getSdkAuth().getUid()` of each grant. A cashier keeps a list of these grants, and each
 * grant points back to its cashier, so the two objects reference each other. Both types are
 * `Serializable`, and Java serialization handles the cycle by writing each object once.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * 收银员权限
 */

public class SdkCashierAuth implements Serializable {
    /**
     * The permission constants below are `static`, so they are never part of an instance's
     * serialized form; the `transient` modifier on them changes nothing.
     */
    private static final long serialVersionUID = -3367716821390403931L;
    /**
     * 无权限
     */
    public static final transient long AUTHID_NONE = -1L;

    /**
     * This value is identical to `AUTHID_ACCOUNT_EXCHANGE`, so a `hasAuth` check for either id is
     * answered by the same grant.
     */
    public static final transient long AUTHID_DISCARD = 1369619075620445801L;


    /**
     * 数据审核
     */
    public static final transient long AUTHID_AUDIT = 1369619075620180713L;

    /**
     * 系统设置
     */
    public static final transient long AUTHID_SYSTEM_SETTING = 222220L;


    /**
     * 结账设置
     */
    public static final transient long AUTHID_CHECKOUT = 222221L;

    /**
     * 最低折扣限制
     */
    public static final transient long AUTHID_LOWEST_DISCOUNT = 222222L;

    /**
     * 最低价限制
     */
    public static final transient long AUTHID_LOWEST_PRICE = 222223L;

    /**
     * 会员编辑
     */
    public static final transient long AUTHID_CUSTOMER_EDIT = 1369619075620716937L;

    /**
     * 禁用无码商品
     */
    public static final transient long AUTHID_FORBID_NO_CODE = 1369635735297559806L;

    /**
     * 禁用会员添加
     */
    public static final transient long AUTHID_FORBID_CUSTOMER_ADD = 1369619075620716938L;


    /**
     * Like every id here, this is matched by exact equality with an `SdkAuth` uid; no range or
     * prefix logic applies.
     */
    public static final transient long AUTHID_ENTER_YUN = 1369619075620833381L;


    /**
     * 查看历史
     */
    public static final transient long AUTHID_CHECK_HISTORY = 1369619075620456481L;

    /**
     * 禁用日结功能
     */
    public static final transient long AUTHID_FORBID_DAILY_STATEMENT = 1356752338915953766L;

    /**
     * 交接明细
     */
    public static final transient long AUTHID_HANDOVER_DEATIL = 1369619075620681065L;

    /**
     * When a cashier has no grant for this id or any other, `hasAuth` returns false; the only
     * exception is `AUTHID_FLOW_IN_COMMIT`, which is allowed by default.
     */
    public static final transient long AUTHID_EXTEND_PASS_PRODUCT = 1359303148917950927L;


    public static final transient long AUTHID_REFUND_PASS_PRODUCT = 1369619075620298463L;


    /**
     * 盲盘交接
     */
    public static final transient long AUTHID_BLIND_HANDOVER = 1382324675028873891L;


    public static final transient long AUTHID_FORBID_DISCARD = 1401955886445701772L;


    /**
     * 锁屏
     */
    public static final transient long AUTHID_LOCK_SCREEN = 1356752382464682543L;


    /**
     * 修改商品价格
     */
    public static final transient long AUTHID_MODIFY_PRODUCT_PRICE = 1356752322002306705L;

    /**
     * 修改商品折扣
     */
    public static final transient long AUTHID_MODIFY_PRODUCT_DST = 1356752328991462543L;

    /**
     * 修改单据价格
     */
    public static final transient long AUTHID_MODIFY_RECEIPT_PRICE = 1356752337446494220L;

    /**
     * 修改单据折扣
     */
    public static final transient long AUTHID_MODIFY_RECEIPT_DST = 1356752344715408820L;

    /**
     * 查看商品进货价
     */
    public static final transient long AUTHID_SHOW_PRODUCT_BUYPRICE = 1376879633495704861L;

    /**
     * 商品退货权限
     */
    public static final transient long AUTHID_PRODUCT_RETURN = 1382324675028800625L;

    /**
     * 库存盘点
     */
    public static final transient long AUTHID_STOCK_CHECK = 1393235705915497972L;

    /**
     * 修改商品
     */
    public static final transient long AUTHID_UDPDATE_PRODUCT = 1393235727077015344L;

    /**
     * 修改商品库存
     */
    public static final transient long AUTHID_EDIT_PRODUCT_STOCK = 1369619075620503731L;


    /**
     * 商品收货权限
     */
    public static final transient long AUTHID_FLOW_IN = 1356752396878970742L;

    /**
     * 提交收货
     */
    public static final transient long AUTHID_FLOW_IN_COMMIT = 1393235742745002816L;

    /**
     * 商品请货权限
     */
    public static final transient long AUTHID_FLOW_REQUEST = 1393235742745002815L;

    /**
     * 商品调货权限
     */
    public static final transient long AUTHID_FLOW_OUT = 1369620170904171735L;

    /**
     * 修改货流价格
     */
    public static final transient long AUTHID_EDIT_FLOW_PRICE = 1350603183915852799L;

    /**
     * 打开钱箱
     */
    public static final transient long AUTHID_OPEN_DRAWN = 1356752315528154852L;

    /**
     * 禁止修改会员分类
     */
    public static final transient long AUTHID_FORBID_EDIT_CUSTOMER_CATEGORY = 1565232655475777109L;

    /**
     * 批发模式
     */
    public static final transient long AUTHID_MODE_WHOLESALE = 1356752375023624497L;

    /**
     * 删除单据
     */
    public static final transient long AUTHID_DEL_RECEIPT = 1377242648924369935L;

    /**
     * 重打小票
     */
    public static final transient long AUTHID_REPRINT_RECEIPT = 1369619075620792870L;

	/**
     * 删除挂单
     */
    public static final transient long AUTHID_DEL_HANGE_RECEIPT = 1383290484018525230L;

    /**
     * 盘点不生成单据
     */
    public static final transient long AUTHID_CHECK_NOT_COMMIT = 1473430314500210940L;

    /**
     * 禁用商品赠送
     */
    public static final transient long AUTHID_FORBID_PRODUCT_GIFT = 1473430314500210927L;

    /**
     * 查看连锁库存
     */
    public static final transient long AUTHID_CHECK_CHAIN_STOCK = 1369619075620859455L;

    /**
     * 显示出货价
     */
    public static final transient long AUTHID_SHOW_OUT_PRICE = 1487215197754462327L;

    public static final transient long AUTHID_NO_CARD_SEARCH = 1369619075620577562L;

    /**
     * Shares its value with `AUTHID_DISCARD`, so enabling or disabling one grant affects both
     * checks.
     */
    public static final transient long AUTHID_ACCOUNT_EXCHANGE = 1369619075620445801L;

    public static final transient long AUTHID_NEGATIVE_REVERSE = 1546936769524765052L;

    public static final transient long AUTHID_CARD2CA_RECHARGE = 1546936744130384099L;

    /**
     * 会员充值
     */
    public static final transient long AUTHID_CUSTOMER_RECHARGE = 1376285462371437378L;

    /**
     * 网单售后
     */
    public static final transient long AUTHID_WEB_ORDER_AFTER_SALE = 1599132058682344916L;

    /**
     * 出库退货
     */
    public static final transient long AUTHID_FLOW_OUT_REFUND_OUT = 1592378149779266915L;

    // 属性
    private long uid;

    /**
     * A back-reference to the owning cashier. Together with that cashier's grant list it forms a
     * reference cycle, so code that walks both directions must not recurse blindly.
     */
    private SdkCashier sdkCashier;

    /**
     * Must be non-null for any grant placed in a cashier's list, because `hasAuth` calls
     * `getUid()` on it without a null check.
     */
    private SdkAuth sdkAuth;

    /**
     * Only the value 1 grants the permission in `hasAuth`; 0 or any other value denies it.
     */
    private int enable;

    private String createdDatetime;

    private String updatedDatetime;

    /**
     * Leaves `sdkAuth` null, so this grant must get `setSdkAuth` before it joins a cashier's list.
     * Otherwise `hasAuth` throws when it reaches this entry.
     */
    public SdkCashierAuth(long uid) {
        this.uid = uid;
    }

    public SdkCashierAuth(long uid, SdkCashier sdkCashier, SdkAuth sdkAuth, int enable, String createdDatetime, String updatedDatetime) {
        this.uid = uid;
        this.sdkCashier = sdkCashier;
        this.sdkAuth = sdkAuth;
        this.enable = enable;
        this.createdDatetime = createdDatetime;
        this.updatedDatetime = updatedDatetime;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public int getEnable() {
        return enable;
    }

    public SdkAuth getSdkAuth() {
        return sdkAuth;
    }

    public SdkCashier getSdkCashier() {
        return sdkCashier;
    }

    public long getUid() {
        return uid;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setSdkAuth(SdkAuth sdkAuth) {
        this.sdkAuth = sdkAuth;
    }

    public void setSdkCashier(SdkCashier sdkCashier) {
        this.sdkCashier = sdkCashier;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }
}
