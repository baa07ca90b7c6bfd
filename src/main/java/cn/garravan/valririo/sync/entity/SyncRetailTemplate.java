/*
 * Holds one downloaded template line as plain fields with getters and setters and no logic. The
 * int id is primitive and reads 0 until set. The uid, userId and every other numeric field use
 * wrapper types and stay null until set. Width is an exact BigDecimal, and both timestamps stay
 * unparsed strings.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Record the data sync downloads from the cloud API and stores in table wholesaleTemplate.
 */
public class SyncRetailTemplate extends Entity {

    private static final long serialVersionUID = 1L;

    /**
     * Only id is a primitive here, so it reads 0 when unset, while the wrapper fields beside it
     * read null.
     */
    private int id;
    /**
     * Long and Integer wrappers let a missing value stay null; passing getUid() or getUserId()
     * into a long or int unboxes it and throws NullPointerException on null.
     */
    private Long uid;
    private Integer userId;
    private String item;
    private Integer flag;
    private String attribute;
    /**
     * BigDecimal holds the width exactly, for example 2.5 stays 2.5 rather than a binary
     * approximation. It is null until set.
     */
    private BigDecimal width;
    private Integer tableType;
    private Integer templateType;
    /**
     * Both timestamps are stored as received and never parsed, so nothing here checks their
     * format.
     */
    private String createdDatetime;
    private String updatedDatetime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public BigDecimal getWidth() {
        return width;
    }

    public void setWidth(BigDecimal width) {
        this.width = width;
    }

    public Integer getTableType() {
        return tableType;
    }

    public void setTableType(Integer tableType) {
        this.tableType = tableType;
    }

    public Integer getTemplateType() {
        return templateType;
    }

    public void setTemplateType(Integer templateType) {
        this.templateType = templateType;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }
}
