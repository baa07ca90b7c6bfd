package lib.common.net.protocol;

/**
 * How the client signs in to the sync server (sent as the Mode of the login packet).
 */
public enum ClientMode {
    LOGIN_BY_PASS,
    LOGIN_BY_TOKEN
}
