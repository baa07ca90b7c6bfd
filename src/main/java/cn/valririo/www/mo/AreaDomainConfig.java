/*
 * Serializable holder of one area's server address parts (protocol, domain, port, context path)
 * and a separate forapiurl string. No logic here joins them into a URL.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class AreaDomainConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private String contextpath;
    private String domain;
    /**
     * Stored as given, independent of the other four parts.
     */
    private String forapiurl;
    /**
     * Reads 0 until set, and nothing here checks that it lies within 1 to 65535.
     */
    private int port;
    private String protocol;

    public AreaDomainConfig() {
    }

    public String getContextpath() {
        return contextpath;
    }

    public void setContextpath(String contextpath) {
        this.contextpath = contextpath;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getForapiurl() {
        return forapiurl;
    }

    public void setForapiurl(String forapiurl) {
        this.forapiurl = forapiurl;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
}
