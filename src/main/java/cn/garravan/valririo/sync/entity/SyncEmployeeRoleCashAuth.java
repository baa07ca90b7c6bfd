package cn.garravan.valririo.sync.entity;

/**
 * Record the data sync downloads from the cloud API and stores in table employeerolecashauth.
 */
public class SyncEmployeeRoleCashAuth extends Entity {

    private static final long serialVersionUID = 1L;

    private int userId;
    private long uid;
    /** The employee role granted the permission (SdkCashier.roleUid). */
    private long employeeRoleUid;
    /** The permission's key, e.g. "createOrder" or "customerEdit" (see CashierPermission). */
    private String cashAuthKey;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getEmployeeRoleUid() {
        return employeeRoleUid;
    }

    public void setEmployeeRoleUid(long employeeRoleUid) {
        this.employeeRoleUid = employeeRoleUid;
    }

    public String getCashAuthKey() {
        return cashAuthKey;
    }

    public void setCashAuthKey(String cashAuthKey) {
        this.cashAuthKey = cashAuthKey;
    }
}
