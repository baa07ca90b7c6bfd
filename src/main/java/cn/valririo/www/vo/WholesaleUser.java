package cn.valririo.www.vo;

import java.io.Serializable;

public class WholesaleUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String bill;
    private String cashierPassword;
    private int createOrder;
    private String customer;
    private String customerEdit;
    private String customerRepayment;
    private int enable;
    private String jobNumber;
    private String name;
    private int pendingOrder;
    private String pendingOrderConfirm;
    private String pendingOrderEdit;
    private String product;
    private String productEdit;
    private String productRead;
    private long roleUid;
    private String sale;
    private String saleCancel;
    private String saleEdit;
    private String saleRead;
    private String saleReceipt;
    private String saleSell;
    private String saleWrite;
    private String setting;
    private String settingPrint;
    private String settingUser;
    private String tel;
    private long uid;

    public WholesaleUser() {
    }

    public String getBill() {
        return bill;
    }

    public void setBill(String bill) {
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

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getCustomerEdit() {
        return customerEdit;
    }

    public void setCustomerEdit(String customerEdit) {
        this.customerEdit = customerEdit;
    }

    public String getCustomerRepayment() {
        return customerRepayment;
    }

    public void setCustomerRepayment(String customerRepayment) {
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

    public String getPendingOrderConfirm() {
        return pendingOrderConfirm;
    }

    public void setPendingOrderConfirm(String pendingOrderConfirm) {
        this.pendingOrderConfirm = pendingOrderConfirm;
    }

    public String getPendingOrderEdit() {
        return pendingOrderEdit;
    }

    public void setPendingOrderEdit(String pendingOrderEdit) {
        this.pendingOrderEdit = pendingOrderEdit;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getProductEdit() {
        return productEdit;
    }

    public void setProductEdit(String productEdit) {
        this.productEdit = productEdit;
    }

    public String getProductRead() {
        return productRead;
    }

    public void setProductRead(String productRead) {
        this.productRead = productRead;
    }

    public long getRoleUid() {
        return roleUid;
    }

    public void setRoleUid(long roleUid) {
        this.roleUid = roleUid;
    }

    public String getSale() {
        return sale;
    }

    public void setSale(String sale) {
        this.sale = sale;
    }

    public String getSaleCancel() {
        return saleCancel;
    }

    public void setSaleCancel(String saleCancel) {
        this.saleCancel = saleCancel;
    }

    public String getSaleEdit() {
        return saleEdit;
    }

    public void setSaleEdit(String saleEdit) {
        this.saleEdit = saleEdit;
    }

    public String getSaleRead() {
        return saleRead;
    }

    public void setSaleRead(String saleRead) {
        this.saleRead = saleRead;
    }

    public String getSaleReceipt() {
        return saleReceipt;
    }

    public void setSaleReceipt(String saleReceipt) {
        this.saleReceipt = saleReceipt;
    }

    public String getSaleSell() {
        return saleSell;
    }

    public void setSaleSell(String saleSell) {
        this.saleSell = saleSell;
    }

    public String getSaleWrite() {
        return saleWrite;
    }

    public void setSaleWrite(String saleWrite) {
        this.saleWrite = saleWrite;
    }

    public String getSetting() {
        return setting;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }

    public String getSettingPrint() {
        return settingPrint;
    }

    public void setSettingPrint(String settingPrint) {
        this.settingPrint = settingPrint;
    }

    public String getSettingUser() {
        return settingUser;
    }

    public void setSettingUser(String settingUser) {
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
