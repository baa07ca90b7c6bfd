/*
 * Holds the descriptive attributes of one product: ids, dates, name, code, type, unit, status,
 * note, tags, category and an enabled flag. SaleContainer creates one per sale entry and clones it
 * in its own clone. isTypeOne and isTypeZero test the int type field directly.
 */
package app.checkout.promotion;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
    /**
     * A primitive boolean, so a new object reports disabled until setEnabled(true) is called.
     */
    private boolean enabled;

    public ProductAttributes() {
        // Starts empty rather than null; setTags can replace it with any list.
        this.tags = new ArrayList();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public ProductAttributes clone() {
        // super.clone is shallow: the copy shares the same tags list and Date objects with the
        // original, so adding a tag through one is seen through the other.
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

    public long getProductId() {
        return this.productId;
    }

    public int getType() {
        return this.type;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isTypeOne() {
        // Compares type with 1 only; other nonzero types count as neither this nor type zero.
        return 1 == this.type;
    }

    public boolean isTypeZero() {
        // type defaults to 0, so a newly built object reports true here until setType changes it.
        return this.type == 0;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }
}
