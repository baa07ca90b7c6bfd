/*
 * Holds an account and password pair as plain strings, with no checks on either.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class DemoAccount implements Serializable {
    private static final long serialVersionUID = 1L;

    private String account;
    private String password;

    public DemoAccount() {
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
