/*
 * Holds a user's account record as downloaded: an int id plus account, company, contact and
 * industry text fields and a return flag. Unlike most sync records here it is keyed by its own id
 * field rather than by userId and uid.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table user.
 */
public class SyncUser extends Entity {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive int id, 0 until set.
     */
    private int id;
    private String account;
    private String company;
    /**
     * Boxed Integer, so it can be null, and unboxing a null here into an int throws
     * NullPointerException.
     */
    private Integer isReturnOut;
    private String tel;
    private String address;
    private String email;
    private String industry;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public Integer getIsReturnOut() {
        return isReturnOut;
    }

    public void setIsReturnOut(Integer isReturnOut) {
        this.isReturnOut = isReturnOut;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }
}
