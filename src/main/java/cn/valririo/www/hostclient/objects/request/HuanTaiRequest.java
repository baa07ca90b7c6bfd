/*
 * Holds one table status uid and a mark number together with region, table and cashier uids, all
 * as plain fields with no checks. The four uids are primitive longs, so an unset uid reads as 0
 * and cannot be told apart from an explicit 0.
 */
package cn.valririo.www.hostclient.objects.request;

public class HuanTaiRequest {
    private long TableStatusUid;
    /**
     * Named TableMarkNo here, while CheTaiRequest and LianTaiRequest call their mark number
     * MarkNo.
     */
    private String TableMarkNo;
    private long RegionUid;
    private long TableUid;
    private long CashierUid;

    public long getTableStatusUid() {
        return TableStatusUid;
    }

    public void setTableStatusUid(long tableStatusUid) {
        TableStatusUid = tableStatusUid;
    }

    public String getTableMarkNo() {
        return TableMarkNo;
    }

    public void setTableMarkNo(String tableMarkNo) {
        TableMarkNo = tableMarkNo;
    }

    public long getRegionUid() {
        return RegionUid;
    }

    public void setRegionUid(long regionUid) {
        RegionUid = regionUid;
    }

    public long getTableUid() {
        return TableUid;
    }

    public void setTableUid(long tableUid) {
        TableUid = tableUid;
    }

    public long getCashierUid() {
        return CashierUid;
    }

    public void setCashierUid(long cashierUid) {
        CashierUid = cashierUid;
    }

}
