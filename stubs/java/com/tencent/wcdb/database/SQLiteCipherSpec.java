/*
 * Stand-in for WCDB's com.tencent.wcdb.database.SQLiteCipherSpec (SQLCipher settings). The
 * stand-in SQLiteDatabase does not encrypt, so these settings are kept but not applied.
 */
package com.tencent.wcdb.database;

public class SQLiteCipherSpec {

    public static final int HMAC_DEFAULT = -1;
    public static final int HMAC_SHA1 = 0;
    public static final int HMAC_SHA256 = 1;
    public static final int HMAC_SHA512 = 2;

    public int kdfIteration;
    public boolean hmacEnabled = true;
    public int hmacAlgorithm = HMAC_DEFAULT;
    public int pageSize = 1024;

    public SQLiteCipherSpec() {
    }

    public SQLiteCipherSpec setKDFIteration(int iter) {
        kdfIteration = iter;
        return this;
    }

    public SQLiteCipherSpec withHMACEnabled(boolean enabled) {
        hmacEnabled = enabled;
        return this;
    }

    public SQLiteCipherSpec setPageSize(int size) {
        pageSize = size;
        return this;
    }
}
