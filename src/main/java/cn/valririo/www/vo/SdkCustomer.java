/*
 * A serializable, cloneable customer record: identity, contact and profile strings, a category uid
 * and category object, an extension object, an archive map, credit and arrears amounts, and money,
 * point and discount values that start at ZERO, ZERO and 100. Both constructors, the empty one and
 * the one that sets only the uid, run the field initializers, so those three defaults hold either
 * way. clone makes a shallow copy, so the extension object, category object and archive map are
 * shared between a customer and its clone.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.checkout.discount3.Discount;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;

public class SdkCustomer implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private String address;
    private BigDecimal amountInArrear;
    private String birthday;
    private String createdDate;
    /**
     * credit is an int that defaults to 0, while creditLimit is a BigDecimal that starts null.
     */
    private int credit;
    private BigDecimal creditLimit;
    /**
     * Kept beside the sdkCustomerCategory object; the two are set separately, and nothing here
     * keeps them matching.
     */
    private long customerCategoryUid;
    private String email;
    private int enable;
    /**
     * The dates (birthday, createdDate, expiryDate) are strings, so they are neither parsed nor
     * checked here.
     */
    private String expiryDate;
    private SdkCustomerExt extInfo;
    private String name;
    private String number;
    /**
     * A plain String that getPassword returns as it is; clone copies the reference too.
     */
    private String password;
    private String photoPath;
    private String qq;
    private String remarks;
    private SdkCustomerCategory sdkCustomerCategory;
    /**
     * A boxed Short, so null can mean no value was given.
     */
    private Short sex;
    private String tel;
    private long uid;
    /**
     * The map is stored and returned by reference, and a clone shares the same map, so putting
     * entries through one customer changes the other.
     */
    private Map<String,String> customerArchives;
    private long guiderUid;

    public SdkCustomer() {
    }

    /**
     * Sets uid only; the field initializers for discount, money and point still run first, so
     * those keep their defaults.
     */
    public SdkCustomer(long uid) {
        this.uid = uid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public BigDecimal getAmountInArrear() {
        return amountInArrear;
    }

    public void setAmountInArrear(BigDecimal amountInArrear) {
        this.amountInArrear = amountInArrear;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public BigDecimal getCreditLimit() {
        return creditLimit;
    }

    public void setCreditLimit(BigDecimal creditLimit) {
        this.creditLimit = creditLimit;
    }

    public long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public void setCustomerCategoryUid(long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public SdkCustomerExt getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(SdkCustomerExt extInfo) {
        this.extInfo = extInfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public SdkCustomerCategory getSdkCustomerCategory() {
        return sdkCustomerCategory;
    }

    public void setSdkCustomerCategory(SdkCustomerCategory sdkCustomerCategory) {
        this.sdkCustomerCategory = sdkCustomerCategory;
    }

    public Short getSex() {
        return sex;
    }

    public void setSex(Short sex) {
        this.sex = sex;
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

    public Map<String,String> getCustomerArchives() {
        return customerArchives;
    }

    public void setCustomerArchives(Map<String,String> customerArchives) {
        this.customerArchives = customerArchives;
    }

    public long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(long guiderUid) {
        this.guiderUid = guiderUid;
    }

    /**
     * A copy whose own lists are new lists holding the same elements; other fields are shared.
     */
    @Override

    public SdkCustomer clone() throws CloneNotSupportedException {
        // Object.clone copies each field value: primitives are duplicated, while extInfo,
        // sdkCustomerCategory and customerArchives end up shared between the original and the
        // copy.
        return (SdkCustomer) super.clone();
    }
    /** Discount in percent; 100 means full price. */
    private BigDecimal discount = new BigDecimal(100);
    /**
     * money and point start at BigDecimal.ZERO, so their getters return zero, not null, until a
     * setter stores something else.
     */
    private BigDecimal money = BigDecimal.ZERO;
    private BigDecimal point = BigDecimal.ZERO;

    public BigDecimal getDiscount() {
        return discount;
    }

    /**
     * There is no range check: any BigDecimal, or null, replaces the default of 100.
     */
    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public BigDecimal getPoint() {
        return point;
    }

    public void setPoint(BigDecimal point) {
        this.point = point;
    }

}
