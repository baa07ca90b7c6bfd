/*
 * Serializable bean for one promotion coupon record: address, company and image paths, a start and
 * end date kept as strings, and two BigDecimal quantities. Every field is plain state filled
 * through setters after the no-argument constructor, and no method derives one field from another.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class AlliancePromotionCoupon implements Serializable {
    /**
     * A fixed serialVersionUID keeps objects written by Java serialization readable after
     * compatible changes to the fields; changing it makes older serialized forms fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String address;
    /**
     * BigDecimal keeps quantities exact in decimal; compare them with compareTo rather than
     * equals, since equals also compares scale, so 1.0 and 1.00 are not equal.
     */
    private BigDecimal commissionCreatedQuantity;
    private BigDecimal commissionQuantity;
    /**
     * Primitive long, so an unset uid reads as 0 rather than null.
     */
    private long commissionUid;
    private String company;
    private String companyLogo;
    private String defaultImagePath;
    /**
     * Kept as a String, not a boolean, and nothing in this class parses or checks its value.
     */
    private String enable;
    /**
     * Both dates are plain strings; nothing here parses them or checks that startDate comes before
     * endDate.
     */
    private String endDate;
    private String generateCodeUrl;
    private String name;
    private String startDate;

    public AlliancePromotionCoupon() {
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public BigDecimal getCommissionCreatedQuantity() {
        return commissionCreatedQuantity;
    }

    public void setCommissionCreatedQuantity(BigDecimal commissionCreatedQuantity) {
        this.commissionCreatedQuantity = commissionCreatedQuantity;
    }

    public BigDecimal getCommissionQuantity() {
        return commissionQuantity;
    }

    public void setCommissionQuantity(BigDecimal commissionQuantity) {
        this.commissionQuantity = commissionQuantity;
    }

    public long getCommissionUid() {
        return commissionUid;
    }

    public void setCommissionUid(long commissionUid) {
        this.commissionUid = commissionUid;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public void setCompanyLogo(String companyLogo) {
        this.companyLogo = companyLogo;
    }

    public String getDefaultImagePath() {
        return defaultImagePath;
    }

    public void setDefaultImagePath(String defaultImagePath) {
        this.defaultImagePath = defaultImagePath;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getGenerateCodeUrl() {
        return generateCodeUrl;
    }

    public void setGenerateCodeUrl(String generateCodeUrl) {
        this.generateCodeUrl = generateCodeUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}
