/*
 * Holds one product specification (uid, name, user id and creation time) plus the attribute of it
 * currently selected, kept as a reference to an SdkProductSpecificationAttribute.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductSpecification implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Kept as text, with no parsing or format check.
     */
    private String createdDateTime;
    private String name;
    private long uid;
    private int userId;
    /**
     * Null until set; the reference is stored as given, so later changes to that attribute object
     * show through this specification.
     */
    private SdkProductSpecificationAttribute selectedSpecificationAttribute;

    public SdkProductSpecification() {
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public SdkProductSpecificationAttribute getSelectedSpecificationAttribute() {
        return selectedSpecificationAttribute;
    }

    public void setSelectedSpecificationAttribute(SdkProductSpecificationAttribute selectedSpecificationAttribute) {
        this.selectedSpecificationAttribute = selectedSpecificationAttribute;
    }
}
