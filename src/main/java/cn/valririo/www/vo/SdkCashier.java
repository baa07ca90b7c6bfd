/*
 * Represents a cashier account: login credentials, contact details, frontend and backend access
 * flags, an enable flag, timestamps, a role uid and a list of permission grants. Identity rests
 * only on `uid`, which `equals` and `hashCode` both use. `hasAuth` answers permission checks from
 * the attached grant list. The lowest discount and lowest price are not stored on the object: each
 * call queries `CashierExtDao` by this cashier's uid. `deepCopy` builds a detached copy of the
 * scalar fields but shares the grant list.
 */
package cn.valririo.www.vo;

import app.data.dao.CashierExtDao;
import app.util.ListUtils;

import cn.garravan.valririo.sync.entity.SyncCashierExt;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统用户
 */

public class SdkCashier implements Serializable {

    private static final long serialVersionUID = -4287354360953391141L;

    /**
     * This is the only field that `equals` and `hashCode` read. Changing it with `setUid` while
     * the object sits in a hash-based collection makes the object unfindable under its new hash.
     */
    private long uid;
    /**
     * Can be null. `hasAuth` treats a null list and an empty list the same way, as "no explicit
     * grant for any id".
     */
    private List<SdkCashierAuth> sdkCashierAuths;
    private String jobNumber;
    private String password;
    private String name;
    private String tel;
    private int authFrontend;
    private int authBackend;
    private int enable;
    private String createdDatetime;
    private String updatedDatetime;
    /**
     * Neither constructor sets this field, so it stays 0 unless `setRoleUid` is called.
     */
    private long roleUid;

    public SdkCashier(long uid) {
        this.uid = uid;
    }

    /**
     * Takes every field except `roleUid`, which therefore stays 0 after this constructor.
     */
    public SdkCashier(long uid, List<SdkCashierAuth> sdkCashierAuths, String jobNumber, String password, String name, String tel, int authFrontend, int authBackend, int enable, String createdDatetime, String updatedDatetime) {
        this.uid = uid;
        this.sdkCashierAuths = sdkCashierAuths;
        this.jobNumber = jobNumber;
        this.password = password;
        this.name = name;
        this.tel = tel;
        this.authFrontend = authFrontend;
        this.authBackend = authBackend;
        this.enable = enable;
        this.createdDatetime = createdDatetime;
        this.updatedDatetime = updatedDatetime;
    }

    /**
     * `jobNumber`, `password` and `name` are passed to `new String(...)` without a null check, so
     * the copy throws a `NullPointerException` if any of them is null; `tel` is checked first. The
     * grant list is assigned by reference, so adding or removing grants on the copy also changes
     * the original's list.
     */
    public SdkCashier deepCopy() {
        SdkCashier sdkCashier = new SdkCashier(this.uid);
        sdkCashier.setJobNumber(new String(this.jobNumber));
        sdkCashier.setPassword(new String(this.password));
        sdkCashier.setName(new String(this.name));
        sdkCashier.setTel(this.tel != null ? new String(this.tel) : null);
        sdkCashier.setAuthFrontend(this.authFrontend);
        sdkCashier.setAuthBackend(this.authBackend);
        sdkCashier.setEnable(this.enable);
        sdkCashier.setCreatedDatetime(this.createdDatetime);
        sdkCashier.setUpdatedDatetime(this.updatedDatetime);
        sdkCashier.setSdkCashierAuths(this.sdkCashierAuths);
        sdkCashier.setRoleUid(this.roleUid);
        return sdkCashier;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing exact classes means an instance of any subclass is never equal to a plain
        // `SdkCashier`, even when the uids match.
        if (o == null || o.getClass() != SdkCashier.class) {
            return false;
        }
        else {
            SdkCashier sdkCashier = (SdkCashier) o;
            return sdkCashier.uid == this.uid;
        }
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit uid into 32 bits by XOR-ing its high and low halves, so equal uids
        // always give equal hashes. Example: uid 0x1_00000001 gives 1 ^ 1 = 0.
        return (int) (uid ^ (uid >>> 32));
    }

    public int getAuthBackend() {
        return authBackend;
    }

    public int getAuthFrontend() {
        return authFrontend;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public int getEnable() {
        return enable;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    /**
     * Runs a database query on every call, filtering by `cashierUid` with the uid passed as a
     * string. It returns the first matching row's lowest discount, or null when no row exists.
     * Cache the result rather than calling this inside loops.
     */
    public Integer getLowestDiscount() {
        ArrayList<SyncCashierExt> syncCashierExts = CashierExtDao.getInstance().query("cashierUid=?", new String[]{"" + uid});
        if (ListUtils.isNotEmpty(syncCashierExts)) {
            return syncCashierExts.get(0).getLowestDiscount();
        }
        else {
            return null;
        }
    }

    /**
     * Works like `getLowestDiscount`, one query per call, but returns the first row's lowest
     * discount price. It returns null when the cashier has no extension row.
     */
    public BigDecimal getLowestPrice() {
        ArrayList<SyncCashierExt> syncCashierExts = CashierExtDao.getInstance().query("cashierUid=?", new String[]{"" + uid});
        if (ListUtils.isNotEmpty(syncCashierExts)) {
            return syncCashierExts.get(0).getLowestDiscountPrice();
        }
        else {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public long getRoleUid() {
        return roleUid;
    }

    public List<SdkCashierAuth> getSdkCashierAuths() {
        return sdkCashierAuths;
    }

    public String getTel() {
        return tel;
    }

    public long getUid() {
        return uid;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    /**
     * Scans the grants in list order, and the first grant whose `SdkAuth` uid equals `authId`
     * decides the result: enable 1 grants, any other value denies, and later duplicates are
     * ignored. Each grant's `getSdkAuth()` must be non-null or the scan throws. Example: with no
     * grant for `AUTHID_FLOW_IN_COMMIT` the result is true, but a grant for it with enable 0 gives
     * false.
     */
    public boolean hasAuth(long authId) {
        if (sdkCashierAuths != null && sdkCashierAuths.size() > 0) {
            for (SdkCashierAuth auth : sdkCashierAuths) {
                if (authId == auth.getSdkAuth().getUid()) {
                    return auth.getEnable() == 1;
                }
            }
        }

        // Reached when no grant matches, or when the list is null or empty. In that case only
        // `AUTHID_FLOW_IN_COMMIT` is allowed by default; every other id is denied.
        return authId == SdkCashierAuth.AUTHID_FLOW_IN_COMMIT;
    }

    public void setAuthBackend(int authBackend) {
        this.authBackend = authBackend;
    }

    public void setAuthFrontend(int authFrontend) {
        this.authFrontend = authFrontend;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRoleUid(long roleUid) {
        this.roleUid = roleUid;
    }

    public void setSdkCashierAuths(List<SdkCashierAuth> sdkCashierAuths) {
        this.sdkCashierAuths = sdkCashierAuths;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }
}
