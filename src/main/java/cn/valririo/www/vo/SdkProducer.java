/*
 * Describes one producer: uid, user id, name, number, phone, role, enable flag and creation time
 * text, as a serializable value with plain accessors.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProducer implements Serializable {
    private static final long serialVersionUID = 1L;

    private String createdDatetime;
    private int enable;
    private String name;
    private String number;
    /**
     * Stored as an int; no role values are defined or checked here.
     */
    private int role;
    private String tel;
    /**
     * A boxed Long, unlike the long uids of most other value classes here, so it can be null;
     * unboxing it into a long while it is unset throws NullPointerException.
     */
    private Long uid;
    private int userId;

    public SdkProducer() {
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
