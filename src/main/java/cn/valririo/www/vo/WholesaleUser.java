/*
 * Holds one user record: many int fields alongside name, tel, job number, a cashier password
 * string, and long uid and roleUid, each with a plain getter and setter. The int fields are flags
 * or codes whose values this class never checks, so any int can be stored, and 0 is what an unset
 * field reads.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class WholesaleUser implements Serializable {
    /**
     * The serial id is fixed at 1, so adding or removing fields does not stop Java serialization
     * from reading older streams; fields missing from a stream get their defaults.
     */
    private static final long serialVersionUID = 1L;

    private int bill;
    /**
     * The cashier password is an ordinary String that getCashierPassword returns as is, and
     * because the field is not transient it is written out whenever the object goes through Java
     * serialization.
     */
    private String cashierPassword;
    private int createOrder;
    private int customer;
    private int customerEdit;
    private int customerRepayment;
    /**
     * enable is an int rather than a boolean: the class gives its values no meaning and stores
     * negative or large ones unchanged.
     */
    private int enable;
    private String jobNumber;
    private String name;
    /**
     * pendingOrder, pendingOrderConfirm and pendingOrderEdit are three separate fields; setting
     * one changes neither of the others, so any rule tying them together has to be kept by the
     * caller.
     */
    private int pendingOrder;
    private int pendingOrderConfirm;
    private int pendingOrderEdit;
    /**
     * product, productEdit and productRead are likewise three independent ints with no check
     * between them.
     */
    private int product;
    private int productEdit;
    private int productRead;
    /**
     * roleUid and uid are longs that are independent of each other here; nothing links this user
     * to a role beyond the stored number.
     */
    private long roleUid;
    /**
     * The sale fields, from sale through saleWrite, are seven independent ints, and the class
     * keeps no rule such as a broader flag implying the narrower ones.
     */
    private int sale;
    private int saleCancel;
    private int saleEdit;
    private int saleRead;
    private int saleReceipt;
    private int saleSell;
    private int saleWrite;
    /**
     * setting, settingPrint and settingUser are also stored one by one, with no check between
     * them.
     */
    private int setting;
    private int settingPrint;
    private int settingUser;
    private String tel;
    private long uid;

    public WholesaleUser() {
    }

    /**
     * Each accessor below only reads or writes its own field, so a getter returns what the last
     * setter call stored, or the default of 0, null or 0L.
     */
    public int getBill() {
        return bill;
    }

    public void setBill(int bill) {
        this.bill = bill;
    }

    public String getCashierPassword() {
        return cashierPassword;
    }

    public void setCashierPassword(String cashierPassword) {
        this.cashierPassword = cashierPassword;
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

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public long getRoleUid() {
        return roleUid;
    }

    public void setRoleUid(long roleUid) {
        this.roleUid = roleUid;
    }

    public int getSale() {
        return sale;
    }

    public void setSale(int sale) {
        this.sale = sale;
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

    public int getSaleRead() {
        return saleRead;
    }

    public void setSaleRead(int saleRead) {
        this.saleRead = saleRead;
    }

    public int getSaleReceipt() {
        return saleReceipt;
    }

    public void setSaleReceipt(int saleReceipt) {
        this.saleReceipt = saleReceipt;
    }

    public int getSaleSell() {
        return saleSell;
    }

    public void setSaleSell(int saleSell) {
        this.saleSell = saleSell;
    }

    public int getSaleWrite() {
        return saleWrite;
    }

    public void setSaleWrite(int saleWrite) {
        this.saleWrite = saleWrite;
    }

    public int getSetting() {
        return setting;
    }

    public void setSetting(int setting) {
        this.setting = setting;
    }

    public int getSettingPrint() {
        return settingPrint;
    }

    public void setSettingPrint(int settingPrint) {
        this.settingPrint = settingPrint;
    }

    public int getSettingUser() {
        return settingUser;
    }

    public void setSettingUser(int settingUser) {
        this.settingUser = settingUser;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
