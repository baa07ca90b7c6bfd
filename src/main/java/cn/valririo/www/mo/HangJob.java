package cn.valririo.www.mo;

import cn.valririo.www.app.RamState;
import java.io.Serializable;

public class HangJob implements Serializable {
    private static final long serialVersionUID = 1L;

    private int type;
    private int versionType;

    public HangJob() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVersionType() {
        return versionType;
    }

    public void setVersionType(int versionType) {
        this.versionType = versionType;
    }
    /** versionType: the host keeps hung orders as a flat list under mark numbers (排号). */
    public static final int VERSIONTYPE_PAIHAO = 0;
    /** versionType: the host keeps hung orders per restaurant table. */
    public static final int VERSIONTYPE_TABLE = 1;

    /** hangAction: one cart hung as one order. */
    public static final int HANGACTION_SINGLE = 0;
    /** hangAction: carts of several tables combined into one. */
    public static final int HANGACTION_COMBINE = 1;
    /** hangAction: one table's order split onto other tables. */
    public static final int HANGACTION_SPLIT = 2;

    /**
     * Every job starts in the version that matches this shop: the table version when it has
     * restaurant areas, the mark-number version otherwise.
     */
    {
        versionType = (RamState.restaurantAreas != null && RamState.restaurantAreas.size() > 0)
                ? VERSIONTYPE_TABLE : VERSIONTYPE_PAIHAO;
    }
}
