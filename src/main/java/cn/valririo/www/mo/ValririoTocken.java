/*
 * Holds an access token, a refresh token and the userId they belong to, as plain settable values.
 * Nothing here keeps this userId equal to ValririoAccount.userId.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class ValririoTocken implements Serializable {
    private static final long serialVersionUID = 1L;

    private String accessToken;
    private String refreshToken;
    private int userId;

    public ValririoTocken() {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
