/*
 * Describes a sales guider on a sale: uid, job number, name, guider type, an append mode and the
 * commission schemes that apply. Two guiders are the same when their uids match, so a guider can
 * be found in or removed from a list or set by uid alone, whatever its other fields hold.
 */
package cn.valririo.www.mo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

// 销售员
public class SdkSaleGuider implements Serializable {

    private static final long serialVersionUID = 7394445412883144307L;
    private long guiderUid;
    private int appendMode;
    private String guiderJobNumber;
    private String guiderName;
    private String guiderType;
    /**
     * With Gson, the JSON key newSchemeCommissions fills this field, and serializing writes it
     * back under that key rather than the field name.
     */
    @SerializedName("newSchemeCommissions")
    private List<SdkSchemeCommission> sdkSchemeCommissions;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // An exact class match, so subclasses never compare equal to this class; name, job number,
        // type, append mode and commissions are ignored.
        if (SdkSaleGuider.class == obj.getClass()) {
            SdkSaleGuider other = (SdkSaleGuider) obj;
            return guiderUid == other.guiderUid;
        }

        return false;
    }

    /**
     * Same folding as Long.hashCode on guiderUid, consistent with equals because both read only
     * the uid; e.g. uid 7 hashes to 7.
     */
    @Override
    public int hashCode() {
        return (int) (guiderUid ^ (guiderUid >>> 32));
    }

    public int getAppendMode() {
        return appendMode;
    }

    public String getGuiderJobNumber() {
        return guiderJobNumber;
    }

    public String getGuiderName() {
        return guiderName;
    }

    public String getGuiderType() {
        return guiderType;
    }

    public long getGuiderUid() {
        return guiderUid;
    }

    public List<SdkSchemeCommission> getSdkSchemeCommissions() {
        return sdkSchemeCommissions;
    }

    public void setAppendMode(int appendMode) {
        this.appendMode = appendMode;
    }

    public void setGuiderJobNumber(String guiderJobNumber) {
        this.guiderJobNumber = guiderJobNumber;
    }

    public void setGuiderName(String guiderName) {
        this.guiderName = guiderName;
    }

    public void setGuiderType(String guiderType) {
        this.guiderType = guiderType;
    }

    public void setGuiderUid(long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public void setSdkSchemeCommissions(List<SdkSchemeCommission> sdkSchemeCommissions) {
        this.sdkSchemeCommissions = sdkSchemeCommissions;
    }
}
