package cn.valririo.www.otto;

/**
 * State change of a peripheral or of the network. device is the kind (0 printer, 5 network, ...),
 * type the new state, index tells devices of one kind apart. Two events are equal when they are
 * about the same device (kind, name and index), so RamState keeps one entry per device.
 */
public class DeviceEvent {

    private int device;
    private String deviceName;
    private int index;
    private String showName;
    private int type;

    public int getDevice() {
        return device;
    }

    public void setDevice(int device) {
        this.device = device;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceEvent)) {
            return false;
        }
        DeviceEvent other = (DeviceEvent) o;
        return device == other.device && index == other.index
                && (deviceName == null ? other.deviceName == null : deviceName.equals(other.deviceName));
    }

    @Override
    public int hashCode() {
        int h = device * 31 + index;
        return h * 31 + (deviceName == null ? 0 : deviceName.hashCode());
    }
}
