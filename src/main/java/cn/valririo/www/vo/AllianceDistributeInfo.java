/*
 * Serializable holder for one URL string, loadCouponDetailUrl, which stays null after the
 * no-argument constructor until its setter is called.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class AllianceDistributeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String loadCouponDetailUrl;

    public AllianceDistributeInfo() {
    }

    public String getLoadCouponDetailUrl() {
        return loadCouponDetailUrl;
    }

    public void setLoadCouponDetailUrl(String loadCouponDetailUrl) {
        this.loadCouponDetailUrl = loadCouponDetailUrl;
    }
}
