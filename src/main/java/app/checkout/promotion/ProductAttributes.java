package app.checkout.promotion;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Product data held by a SaleContainer and cloned along with it.
 */
public class ProductAttributes implements Cloneable {
    private long productId;
    private Date createdDate;
    private Date updatedDate;
    private String name;
    private String code;
    private int type;
    private String unit;
    private int status;
    private String note;
    private List<String> tags;
    private String category;
    private boolean enabled;

    /**
     * tags starts as an empty list, but setTags accepts any list, including null.
     */
    public ProductAttributes() {
        this.tags = new ArrayList();
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setProductId(long j) {
        this.productId = j;
    }

    public void setType(int i) {
        this.type = i;
    }

    /**
     * Shallow copy: the tags list and both Date fields are shared with the clone. Adding a tag
     * through either object changes both.
     */
    @Override
    public ProductAttributes clone() {
        try {
            return (ProductAttributes) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getNote() {
        return this.note;
    }

    public Date getUpdatedDate() {
        return this.updatedDate;
    }

    public String getUnit() {
        return this.unit;
    }

    public int getStatus() {
        return this.status;
    }

    public List<String> getTags() {
        return this.tags;
    }

    public String getCode() {
        return this.code;
    }

    public String getCategory() {
        return this.category;
    }

    public Date getCreatedDate() {
        return this.createdDate;
    }

    public String getName() {
        return this.name;
    }

    /**
     * SaleContainer.hasProductInfoId tests this for a value above zero, and isEquivalentTo
     * requires equal ids.
     */
    public long getProductId() {
        return this.productId;
    }

    public int getType() {
        return this.type;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Only types 1 and 0 have their own checks; any other type matches neither.
     */
    public boolean isTypeOne() {
        return 1 == this.type;
    }

    public boolean isTypeZero() {
        return this.type == 0;
    }

    public void setNote(String str) {
        this.note = str;
    }

    public void setUpdatedDate(Date date) {
        this.updatedDate = date;
    }

    public void setEnabled(boolean z) {
        this.enabled = z;
    }

    public void setUnit(String str) {
        this.unit = str;
    }

    public void setStatus(int i) {
        this.status = i;
    }

    public void setTags(List<String> list) {
        this.tags = list;
    }

    public void setCode(String str) {
        this.code = str;
    }

    public void setCategory(String str) {
        this.category = str;
    }

    public void setCreatedDate(Date date) {
        this.createdDate = date;
    }
}
