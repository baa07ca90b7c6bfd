/*
 * Notice posted on the event bus that some data or screen needs refreshing: an int type code names
 * what changed, and the object carries the matching payload. That payload can be uid lists with a
 * delete flag, product, category, option or self-service order lists, a text, an Android Intent, a
 * scale product, an order with its items, or an appointment. Handlers branch on getType and read
 * only the fields that code fills. References that are not set stay null, and isDelete stays
 * false.
 */
package cn.valririo.www.otto;

import android.content.Intent;

import cn.garravan.valririo.sync.entity.SyncProductOption;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;

import java.util.List;

/**
 * Codes are plain ints listed out of order, and nothing here checks them for uniqueness, so a new
 * code has to be checked against every constant below.
 */
public class RefreshEvent {
    // 接收领域配置信息
    public static transient final int TYPE_AREA_DOMAIN_CONFIG = 26;
    /**
     * The transient modifier has no effect on static fields, since serialization never writes
     * them. Value 45 is also used by TYPE_UPDATE_PRODUCT_ORDER_REFUND_RESULT, so comparing getType
     * with either constant matches both.
     */
    public static transient final int TYPE_CONNECT_HOST_FAIL = 45;      // 访问不上主机
    public static transient final int TYPE_SCALE_PRODUCT = 44;

    public static transient final int TYPE_UPDATE_PRODUCT_ORDER_REFUND_RESULT = 45;     // 网络订单退款结果通知
    public static transient final int TYPE_STORE_NOTIFICATION = 42;     // 刷新门店公告
    public static transient final int TYPE_HOLILAND_MESSAGE_COMING = 47;
    public static transient final int TYPE_HOLILAND_WEB_SOCKET_CLOSE = 48;
    public static transient final int TYPE_HOLILAND_WEB_SOCKET_EXCEPTION = 49;
    public static transient final int TYPE_HOLILAND_WEB_SOCKET_OPEN = 50;

    public static transient final int TYPE_UPDATE_TFLITE = 41;

    /**
     * Value 50 is also TYPE_HOLILAND_WEB_SOCKET_OPEN.
     */
    public static transient final int TYPE_PET_TYPE = 50;

    public static transient final int TYPE_PASS_PRODUCT = 51;

    public static transient final int TYPE_APPOINT_ORDER_SYNC = 52;

    /**
     * The values 46 and 47 are also TYPE_NEW_WHOLESALE_WEB_ORDER and TYPE_HOLILAND_MESSAGE_COMING,
     * so checks against these codes match both names.
     */
    public static transient final int TYPE_SELF_ORDER_AUTO_HANG_FAIL = 46;
    public static transient final int TYPE_SELF_ORDER_AUTO_HANG_SUCCESS = 47;

    /**
     * 101 lies well outside the 10 to 52 span used by the other codes.
     */
    public static transient final int TYPE_BRAND = 101;

    public static transient final int TYPE_NEW_WHOLESALE_WEB_ORDER = 46;
    public static transient final int TYPE_CTG_ADD = 27;
    public static transient final int TYPE_DELIVER_GOODS_SELECT = 39;
    public static transient final int TYPE_DELIVER_TYPE_SELECT = 40;
    public static transient final int TYPE_DELIVER_CANCELED = 37;
    public static transient final int TYPE_DELIVER_COMPLETE = 38;
    public static transient final int TYPE_DELIVER_PACKAGE = 43;
    public static transient final int TYPE_AD_DOWNLOAD_OK = 29;
    public static transient final int TYPE_REFRESH_ALL_TAB = 30;
    public static transient final int TYPE_REFRESH_TYPE_SETTING = 31;
    public static transient final int TYPE_REFRESH_SELF_ORDER = 32;
    public static transient final int TYPE_REFRESH_SELF_ORDER_HANG = 33;
    public static transient final int TYPE_REFRESH_SETTING = 34;
    public static transient final int TYPE_CALL_NUMBER = 35;
    public static transient final int TYPE_PLAY_SYSTEM_BROADCAST = 36;

    /**
     * Each value from here down to TYPE_USER_OPTION is used by only one constant.
     */
    public static transient final int TYPE_AD = 28;
    public static transient final int TYPE_CATE = 20;
    public static transient final int TYPE_PRODUCT = 11;
    public static transient final int TYPE_COMBO = 12;
    public static transient final int TYPE_GUIDER = 13;

    public static transient final int TYPE_CTG_OPTION = 17;
    public static transient final int TYPE_CUSTOMER_PAYMETHOD = 18;
    public static transient final int TYPE_SELL_CACULATED = 21;

    public static transient final int TYPE_CASHIER = 15;
    public static final transient int TYPE_CTG = 10;

    public static transient final int TYPE_TAG = 14;

    public static transient final int TYPE_PRODUCT_OPTION = 16;
    public static transient final int TYPE_MAIN_SHOWED = 19;
    public static transient final int TYPE_MODE_TYPE = 24;
    public static transient final int TYPE_TABLE = 25;

    // 更新背景图
    public static transient final int TYPE_BG_IMAGE = 23;
    public static final transient int TYPE_USER_OPTION = 22;
    public static final String INTENT_ID = "id";

    // 是否彻底删除
    private boolean isDelete = false;
    /**
     * Uids of the affected records; null until setUids is called.
     */
    private List<Long> uids;
    // 事件类型
    private int type;

    /**
     * The payload lists stay null unless a sender sets them.
     */
    private List<SdkProduct> sdkProducts;
    private List<SdkCategory> sdkCategories;


    private List<SyncProductOption> syncProductOptions;

    private List<SyncSelfServiceOrder> syncSelfServiceOrders;

    private String content;
    /**
     * An Android Intent stored by reference, so later changes made by the sender are seen by
     * handlers.
     */
    private Intent data;
    /**
     * Scale product, a single Product rather than a list, unlike the product payload above.
     */
    private Product scaleProduct;
    /**
     * A single order with its items and a single appointment, each null until set.
     */
    private ProductOrderAndItems productOrderAndItems;
    private Appointment appointment;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Long> getUids() {
        return uids;
    }

    public void setUids(List<Long> uids) {
        this.uids = uids;
    }

    /**
     * Reads the isDelete flag, which is false unless setIsDelete(true) was called.
     */
    public boolean getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public List<SdkProduct> getSdkProducts() {
        return sdkProducts;
    }

    public void setSdkProducts(List<SdkProduct> sdkProducts) {
        this.sdkProducts = sdkProducts;
    }

    public List<SdkCategory> getSdkCategories() {
        return sdkCategories;
    }

    public void setSdkCategories(List<SdkCategory> sdkCategories) {
        this.sdkCategories = sdkCategories;
    }

    public List<SyncProductOption> getSyncProductOptions() {
        return syncProductOptions;
    }

    public void setSyncProductOptions(List<SyncProductOption> syncProductOptions) {
        this.syncProductOptions = syncProductOptions;
    }

    public List<SyncSelfServiceOrder> getSyncSelfServiceOrders() {
        return syncSelfServiceOrders;
    }

    public void setSyncSelfServiceOrders(List<SyncSelfServiceOrder> syncSelfServiceOrders) {
        this.syncSelfServiceOrders = syncSelfServiceOrders;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Intent getData() {
        return data;
    }

    public void setData(Intent data) {
        this.data = data;
    }

    public Product getScaleProduct() {
        return scaleProduct;
    }

    public void setScaleProduct(Product scaleProduct) {
        this.scaleProduct = scaleProduct;
    }

    public ProductOrderAndItems getProductOrderAndItems() {
        return productOrderAndItems;
    }

    public void setProductOrderAndItems(ProductOrderAndItems productOrderAndItems) {
        this.productOrderAndItems = productOrderAndItems;
    }

    public Appointment getAppointment() {
        return appointment;
    }

    public void setAppointment(Appointment appointment) {
        this.appointment = appointment;
    }
}
