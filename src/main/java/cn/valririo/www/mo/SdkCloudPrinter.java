/*
 * Holds the settings of one cloud printer: server id, name, secret key, bind status, port, model,
 * brand, its own uid and its label size. It is a serializable bean whose getters and setters read
 * and write each field directly, with no checks.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class SdkCloudPrinter implements Serializable {
    private static final long serialVersionUID = 883822978019704122L;

    private String serverId;
    private String serverSecretKey;
    private String serverName;
    private int bindStatus;
    /**
     * Starts at 1, so an object that never has setPort called reports port 1. The other int fields
     * (bind status, brand, label width and label height) start at 0.
     */
    private int port = 1;
    private String model;

    public int getBindStatus() {
        return bindStatus;
    }

    public String getModel() {
        return model;
    }

    public int getPort() {
        return port;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerSecretKey() {
        return serverSecretKey;
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setServerSecretKey(String serverSecretKey) {
        this.serverSecretKey = serverSecretKey;
    }

    /**
     * A numeric uid kept apart from serverId, which is a String; the two are never tied together
     * here.
     */
    private long uid;
    /**
     * The cloud service of the printer: 1 Feie, 2 Yilianyun.
     */
    private int brand;
    /**
     * Label width and height are plain ints with no unit or range check, and both stay 0 until
     * set.
     */
    private int labelWidth;
    private int labelHeight;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getBrand() {
        return brand;
    }

    public void setBrand(int brand) {
        this.brand = brand;
    }

    public int getLabelWidth() {
        return labelWidth;
    }

    public void setLabelWidth(int labelWidth) {
        this.labelWidth = labelWidth;
    }

    public int getLabelHeight() {
        return labelHeight;
    }

    public void setLabelHeight(int labelHeight) {
        this.labelHeight = labelHeight;
    }
}
