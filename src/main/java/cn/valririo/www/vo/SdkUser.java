/*
 * Holds one user account's profile strings (account, address, company, email, industry, second
 * industry, telephone) and an int id. Getters and setters store values as given, with no format
 * checks on email or telephone, and no link between industry and secondIndustry is kept here.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String account;
    private String address;
    private String company;
    private String email;
    /**
     * An int, not a long, so ids past Integer.MAX_VALUE cannot be held; it reads 0 until set.
     */
    private int id;
    private String industry;
    private String secondIndustry;
    /**
     * Kept as a string, so leading zeros and separators survive as entered.
     */
    private String tel;

    public SdkUser() {
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getSecondIndustry() {
        return secondIndustry;
    }

    public void setSecondIndustry(String secondIndustry) {
        this.secondIndustry = secondIndustry;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
