/*
 * Holds one sign-in: the account name, the password, and whether it is the master account, plus
 * the userId and token pair filled after sign-in. The three-argument constructor sets only the
 * sign-in fields. isCorrect decides whether the stored name and password are worth using.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class ValririoAccount implements Serializable {
    private static final long serialVersionUID = 1L;

    private String account;
    private String password;
    private int userId;
    private ValririoTocken valririoTocken;
    private boolean isMaster;

    public ValririoAccount() {
    }

    /**
     * userId stays 0 and valririoTocken stays null until their setters are called.
     */
    public ValririoAccount(String account, String password, boolean isMaster) {
        this.account = account;
        this.password = password;
        this.isMaster = isMaster;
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

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public ValririoTocken getValririoTocken() {
        return valririoTocken;
    }

    public void setValririoTocken(ValririoTocken valririoTocken) {
        this.valririoTocken = valririoTocken;
    }

    /**
     * The getter is named getIsMaster rather than isMaster, so anything that maps properties by
     * accessor name sees it as "isMaster" through the get form.
     */
    public boolean getIsMaster() {
        return isMaster;
    }

    public void setIsMaster(boolean isMaster) {
        this.isMaster = isMaster;
    }
    /** A stored sign-in that can be used: it has both an account name and a password. */
    public boolean isCorrect() {
        // Only the account is trimmed. For example, account "  " fails, but password " " passes,
        // because its length is 1.
        return account != null && account.trim().length() > 0
                && password != null && password.length() > 0;
    }

}
