/*
 * Holds one downloaded template header as plain fields with getters and setters and no logic.
 * Every field is a wrapper or a String, so a new instance has all values null, and null is how an
 * absent value shows. Unlike SyncRetailTemplate there is no int id field.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table wholesaleTemplateInfo.
 */
public class SyncRetailTemplateInfo extends Entity {

    private static final long serialVersionUID = 1L;

    /**
     * Because uid is a Long, reading it into a long when it was never set throws
     * NullPointerException.
     */
    private Long uid;
    private Integer userId;
    private String name;
    /**
     * This is opaque text, stored and returned unchanged with no parsing or check.
     */
    private String paperStyle;
    private Integer templateType;
    /**
     * Both timestamps stay strings and are not parsed or checked.
     */
    private String createdDatetime;
    private String updatedDatetime;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPaperStyle() {
        return paperStyle;
    }

    public void setPaperStyle(String paperStyle) {
        this.paperStyle = paperStyle;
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
