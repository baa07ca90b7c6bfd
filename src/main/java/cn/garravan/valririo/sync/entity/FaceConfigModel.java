package cn.garravan.valririo.sync.entity;

import java.io.Serializable;

/**
 * Face-recognition settings of the account. They arrive as the customJson of the synced
 * {@link SyncApiConfig} row with typeNumber 1001 and are parsed with Gson.
 * isOpen 1 switches face recognition on; facePlatform picks the service (1 Tencent cloud,
 * 2 Valririo's own, 3 platform-side face storage); registerType 1 or 2 lets the cashier register
 * faces; defaultThreshold is the match score (0-100) above which two faces count as the same.
 */
public class FaceConfigModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int isOpen;

    private int facePlatform;

    private int registerType;

    private float defaultThreshold = 90;

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public int getFacePlatform() {
        return facePlatform;
    }

    public void setFacePlatform(int facePlatform) {
        this.facePlatform = facePlatform;
    }

    public int getRegisterType() {
        return registerType;
    }

    public void setRegisterType(int registerType) {
        this.registerType = registerType;
    }

    public float getDefaultThreshold() {
        return defaultThreshold;
    }

    public void setDefaultThreshold(float defaultThreshold) {
        this.defaultThreshold = defaultThreshold;
    }

    @Override
    public String toString() {
        return "FaceConfigModel{isOpen=" + isOpen + ", facePlatform=" + facePlatform
                + ", registerType=" + registerType + ", defaultThreshold=" + defaultThreshold + '}';
    }
}
