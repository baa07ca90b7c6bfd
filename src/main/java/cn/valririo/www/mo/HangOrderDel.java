/*
 * Hang-host job that carries the uids of hung receipts to delete and a kitchen-print flag. Its
 * constructor sets the job type, and HangJob's initializer chooses the version type.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;

public class HangOrderDel extends HangJob {
    private static final long serialVersionUID = 1L;

    private List<Long> deleteReceiptUids;
    /**
     * Defaults to false when not set.
     */
    private boolean isNotKitchenPrint;

    public List<Long> getDeleteReceiptUids() {
        return deleteReceiptUids;
    }

    public void setDeleteReceiptUids(List<Long> deleteReceiptUids) {
        this.deleteReceiptUids = deleteReceiptUids;
    }

    public boolean getIsNotKitchenPrint() {
        return isNotKitchenPrint;
    }

    public void setIsNotKitchenPrint(boolean isNotKitchenPrint) {
        this.isNotKitchenPrint = isNotKitchenPrint;
    }
    /** Job type 5: delete hung receipts on the host. */
    public HangOrderDel() {
        // This runs after HangJob's instance initializer, which has already set versionType during
        // the implicit super() call.
        setType(5);
    }

}
