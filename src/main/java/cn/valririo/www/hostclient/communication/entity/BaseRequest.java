package cn.valririo.www.hostclient.communication.entity;

/**
 * The envelope of every packet body sent to or received from the host: the sending device, the
 * time it was sent (UTC milliseconds), whether Data is encrypted, and Data itself (the serialized,
 * compressed request).
 */
public class BaseRequest {
    /**
     * 设备ID
     */
    private String DeviceId;
    /**
     * Data是否加密
     */
    private boolean Enc;
    /**
     * 请求数据（压缩后）
     */
    private byte[] Data;
    /**
     * 发送时间（UTC毫秒）
     */
    private long TimestampUtc;

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public boolean isEnc() {
        return Enc;
    }

    public void setEnc(boolean enc) {
        Enc = enc;
    }

    public byte[] getData() {
        return Data;
    }

    public void setData(byte[] data) {
        Data = data;
    }

    public long getTimestampUtc() {
        return TimestampUtc;
    }

    public void setTimestampUtc(long timestampUtc) {
        TimestampUtc = timestampUtc;
    }
}
