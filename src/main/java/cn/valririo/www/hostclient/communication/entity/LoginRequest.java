/*
 * Login request payload holding client version, a one-byte platform code, session key bytes, a
 * login time string, device id, user name and token, with no validation in any accessor.
 */
package cn.valririo.www.hostclient.communication.entity;

public class LoginRequest {
    /**
     * 客户端版本
     */
    private int ClientVersion;
    /**
     * 操作系统类型
     */
    private byte Platform;
    /**
     * 会话秘钥
     */
    private byte[] SessionKey;
    /**
     * 登录时间（UTC）
     */
    private String LoginUtc;
    /**
     * 设备ID
     */
    private String DeviceId;

    private String UserName;

    private String Token;

    public int getClientVersion() {
        return ClientVersion;
    }

    public void setClientVersion(int clientVersion) {
        ClientVersion = clientVersion;
    }

    public byte getPlatform() {
        return Platform;
    }

    public void setPlatform(byte platform) {
        Platform = platform;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it alter this request's key.
     */
    public byte[] getSessionKey() {
        return SessionKey;
    }

    /**
     * Keeps the caller's array reference rather than a copy, so later edits to that array show up
     * here.
     */
    public void setSessionKey(byte[] sessionKey) {
        SessionKey = sessionKey;
    }

    public String getLoginUtc() {
        return LoginUtc;
    }

    public void setLoginUtc(String loginUtc) {
        LoginUtc = loginUtc;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }
}
