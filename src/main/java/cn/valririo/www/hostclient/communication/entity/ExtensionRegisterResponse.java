/*
 * Carries registration results as a key string, a comma-separated host list and a port, and
 * supports Java serialization under a fixed serialVersionUID.
 */
package cn.valririo.www.hostclient.communication.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class ExtensionRegisterResponse implements Serializable {

    private static final long serialVersionUID = -1352809417394268866L;

    private String keydata;

    private String hostIpList;

    private int hostPort;

    public String getKeydata() {
        return keydata;
    }

    public void setKeydata(String keydata) {
        this.keydata = keydata;
    }

    public String getHostIpList() {
        return hostIpList;
    }

    public void setHostIpList(String hostIpList) {
        this.hostIpList = hostIpList;
    }

    public int getHostPort() {
        return hostPort;
    }

    public void setHostPort(int hostPort) {
        this.hostPort = hostPort;
    }

    /**
     * Returns null for a null or empty string; otherwise splits on commas without trimming, so "a,
     * b" yields "a" and " b", trailing empty entries are dropped, and the result is a fixed-size
     * list whose add or remove throw.
     */
    public List<String> getHostIpArrayList() {
        if (TextUtils.isEmpty(hostIpList)) return null;

        StringBuilder sb = new StringBuilder(hostIpList);

        return Arrays.asList(hostIpList.split(","));
    }
}
