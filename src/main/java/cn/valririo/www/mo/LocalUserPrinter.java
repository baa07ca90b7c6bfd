/*
 * Keeps a synced printer record together with two local values beside it, a device type code and
 * an IP address.
 */
package cn.valririo.www.mo;

import cn.garravan.valririo.sync.entity.SyncUserPrinter;
import java.io.Serializable;

public class LocalUserPrinter implements Serializable {
    private static final long serialVersionUID = 1L;

    private int deviceType;
    private String ip;
    /**
     * Held and returned by reference, so changes made through the getter's result show up in this
     * object.
     */
    private SyncUserPrinter syncUserPrinter;

    public LocalUserPrinter() {
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public SyncUserPrinter getSyncUserPrinter() {
        return syncUserPrinter;
    }

    public void setSyncUserPrinter(SyncUserPrinter syncUserPrinter) {
        this.syncUserPrinter = syncUserPrinter;
    }

}
