/*
 * Holds one label printing template record: identifiers, default flag, label and spec types with a
 * spec value, the template text, its JSON form and a title, all set and read through plain
 * accessors.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkLabelPrintingTemplate implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * id is an int and uid a long; they are independent, and neither is generated here.
     */
    private int id;
    /**
     * An int flag rather than a boolean; the class stores whatever value is set and never compares
     * it.
     */
    private int isDefault;
    private int labelType;
    private int specType;
    private String specTypeValue;
    /**
     * template and templateJson are separate fields, so setting one does not update the other.
     */
    private String template;
    private String templateJson;
    private String title;
    private long uid;
    private int userId;

    public SdkLabelPrintingTemplate() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public int getLabelType() {
        return labelType;
    }

    public void setLabelType(int labelType) {
        this.labelType = labelType;
    }

    public int getSpecType() {
        return specType;
    }

    public void setSpecType(int specType) {
        this.specType = specType;
    }

    public String getSpecTypeValue() {
        return specTypeValue;
    }

    public void setSpecTypeValue(String specTypeValue) {
        this.specTypeValue = specTypeValue;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getTemplateJson() {
        return templateJson;
    }

    public void setTemplateJson(String templateJson) {
        this.templateJson = templateJson;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
}
