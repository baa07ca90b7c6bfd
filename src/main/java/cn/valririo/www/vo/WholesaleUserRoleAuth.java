/*
 * Stores one role's permissions, keyed by roleUid, as one int field per feature, each with a plain
 * getter and setter. The class gives no meaning to the int values and checks none, so callers
 * decide which values grant access. Every field starts at 0 in a new instance. It is Serializable
 * so a role's whole permission set can be stored or passed in one piece.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure. Adding, removing
 * or renaming a field changes it, and earlier serialized instances then fail to deserialize.
 */
public class WholesaleUserRoleAuth implements Serializable {
    /**
     * A primitive long, so it reads 0 until a setter assigns a role.
     */
    private long roleUid;
    private int createOrder;//标准开单
    private int customer;//客户管理

    /**
     * The sub-permissions are separate fields. Nothing here ties them to the customer flag above,
     * so any combination can be stored.
     */
    private int customerEdit;//客户编辑
    private int customerRepayment;//客户还款
    private int product;//商品
    private int productEdit;//商品编辑
    private int productRead;//商品可见
    private int bill;//账单记录
    /**
     * sale and saleSell carry the same label in their comments but are distinct fields with their
     * own accessors.
     */
    private int sale;//销售
    private int saleRead;//销售可见
    private int saleCancel;//销售作废
    private int saleEdit;//销售编辑
    private int saleSell;//销售
    private int saleReceipt;//销售收款
    private int saleWrite;//销售抹零
    /**
     * The pending-order entries, like the customer and sale groups, keep the parent and its
     * sub-actions as independent ints.
     */
    private int pendingOrder;//线上待处理订单
    private int pendingOrderConfirm;//确认订单
    private int pendingOrderEdit;//修改订单
    /**
     * The setting group follows the same pattern: one parent int and two independent sub-entries.
     */
    private int setting;//设置
    private int settingUser;//用戶
    private int settingPrint;//打印


    /**
     * Returns the stored role key unchanged. It is 0 if setRoleUid was never called.
     */
    public long getRoleUid() {
        return roleUid;
    }

    public void setRoleUid(long roleUid) {
        this.roleUid = roleUid;
    }

    public int getCreateOrder() {
        return createOrder;
    }

    public void setCreateOrder(int createOrder) {
        this.createOrder = createOrder;
    }

    public int getCustomer() {
        return customer;
    }

    public void setCustomer(int customer) {
        this.customer = customer;
    }

    public int getCustomerEdit() {
        return customerEdit;
    }

    public void setCustomerEdit(int customerEdit) {
        this.customerEdit = customerEdit;
    }

    public int getCustomerRepayment() {
        return customerRepayment;
    }

    public void setCustomerRepayment(int customerRepayment) {
        this.customerRepayment = customerRepayment;
    }

    public int getProduct() {
        return product;
    }

    public void setProduct(int product) {
        this.product = product;
    }

    public int getProductEdit() {
        return productEdit;
    }

    public void setProductEdit(int productEdit) {
        this.productEdit = productEdit;
    }

    public int getProductRead() {
        return productRead;
    }

    public void setProductRead(int productRead) {
        this.productRead = productRead;
    }

    public int getBill() {
        return bill;
    }

    public void setBill(int bill) {
        this.bill = bill;
    }

    public int getSale() {
        return sale;
    }

    public void setSale(int sale) {
        this.sale = sale;
    }

    public int getSaleRead() {
        return saleRead;
    }

    public void setSaleRead(int saleRead) {
        this.saleRead = saleRead;
    }

    public int getSaleCancel() {
        return saleCancel;
    }

    public void setSaleCancel(int saleCancel) {
        this.saleCancel = saleCancel;
    }

    public int getSaleEdit() {
        return saleEdit;
    }

    public void setSaleEdit(int saleEdit) {
        this.saleEdit = saleEdit;
    }

    public int getSaleSell() {
        return saleSell;
    }

    public void setSaleSell(int saleSell) {
        this.saleSell = saleSell;
    }

    public int getSaleReceipt() {
        return saleReceipt;
    }

    public void setSaleReceipt(int saleReceipt) {
        this.saleReceipt = saleReceipt;
    }

    public int getSaleWrite() {
        return saleWrite;
    }

    public void setSaleWrite(int saleWrite) {
        this.saleWrite = saleWrite;
    }

    public int getPendingOrder() {
        return pendingOrder;
    }

    public void setPendingOrder(int pendingOrder) {
        this.pendingOrder = pendingOrder;
    }

    public int getPendingOrderConfirm() {
        return pendingOrderConfirm;
    }

    public void setPendingOrderConfirm(int pendingOrderConfirm) {
        this.pendingOrderConfirm = pendingOrderConfirm;
    }

    public int getPendingOrderEdit() {
        return pendingOrderEdit;
    }

    public void setPendingOrderEdit(int pendingOrderEdit) {
        this.pendingOrderEdit = pendingOrderEdit;
    }

    public int getSetting() {
        return setting;
    }

    public void setSetting(int setting) {
        this.setting = setting;
    }

    public int getSettingUser() {
        return settingUser;
    }

    public void setSettingUser(int settingUser) {
        this.settingUser = settingUser;
    }

    public int getSettingPrint() {
        return settingPrint;
    }

    /**
     * Stores the value exactly as given. No range is enforced for this or any other permission
     * setter.
     */
    public void setSettingPrint(int settingPrint) {
        this.settingPrint = settingPrint;
    }
}
