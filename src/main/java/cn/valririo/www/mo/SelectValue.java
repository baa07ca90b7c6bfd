package cn.valririo.www.mo;

import java.io.Serializable;

public class SelectValue implements Serializable {
    private static final long serialVersionUID = 1L;

    private String packageName;
    private long packageUid;

    public SelectValue() {
    }

    public SelectValue(String packageName, long packageUid) {
        this.packageName = packageName;
        this.packageUid = packageUid;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(long packageUid) {
        this.packageUid = packageUid;
    }
}
