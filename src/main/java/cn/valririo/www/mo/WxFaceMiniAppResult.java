/*
 * Holds the result fields code, encryptedData, iv and status as given, with no parsing or checks.
 * The string fields start null, and status starts at 0, until they are set.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class WxFaceMiniAppResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String code;
    private String encryptedData;
    private String iv;
    private int status;

    public WxFaceMiniAppResult() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEncryptedData() {
        return encryptedData;
    }

    public void setEncryptedData(String encryptedData) {
        this.encryptedData = encryptedData;
    }

    public String getIv() {
        return iv;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
