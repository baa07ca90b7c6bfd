package cn.valririo.network.entity;

import lib.common.net.protocol.ClientMode;

/**
 * Login packet of the notify protocol. It carries the session key (16 random bytes) that encrypts
 * every later packet, so it is itself sent RSA-encrypted.
 */
public class ManualAuthRequest {
    public String Username;

    public String Password;

    public int ClientVersion;

    public byte Platform;

    /** Client's UTC date-time text when logging in (as the host protocol's LoginRequest). */
    public String LoginUtc;

    public byte[] SessionKey;

    public DeviceInfo Device;

    public String DeviceNumber;

    public ClientMode Mode;

    public String UserAgent;
}
