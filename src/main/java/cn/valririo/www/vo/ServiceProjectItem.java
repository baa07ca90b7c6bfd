/*
 * Serializable entry of a service project, pairing its service content with the name of its
 * service project type; ServiceProject holds a list of these, and both fields are free text that
 * is null until set.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class ServiceProjectItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String serviceContent;
    private String serviceProjectTypeName;

    public ServiceProjectItem() {
    }

    public String getServiceContent() {
        return serviceContent;
    }

    public void setServiceContent(String serviceContent) {
        this.serviceContent = serviceContent;
    }

    public String getServiceProjectTypeName() {
        return serviceProjectTypeName;
    }

    public void setServiceProjectTypeName(String serviceProjectTypeName) {
        this.serviceProjectTypeName = serviceProjectTypeName;
    }
}
