/*
 * Links a customer tag uid to a user id.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class CustomerTagMapping implements Serializable {
    private static final long serialVersionUID = 1L;

    private long customerTagUid;
    /**
     * The tag uid is a long but the user id only an int, so a user id outside int range cannot be
     * held.
     */
    private int userId;

    public CustomerTagMapping() {
    }

    public long getCustomerTagUid() {
        return customerTagUid;
    }

    public void setCustomerTagUid(long customerTagUid) {
        this.customerTagUid = customerTagUid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
