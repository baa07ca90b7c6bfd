/*
 * Serializable value holder that pairs a nickname with an openid. It has plain accessors and a
 * toString that quotes both values.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class WxFaceLoginResult implements Serializable {
    private String nickname;
    private String openid;

    public String getNickname() {
        return nickname;
    }

    public String getOpenid() {
        return openid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    @Override
    public String toString() {
        return "WxFaceLoginResult{" +
                "nickname='" + nickname + '\'' +
                ", openid='" + openid + '\'' +
                '}';
    }
}
