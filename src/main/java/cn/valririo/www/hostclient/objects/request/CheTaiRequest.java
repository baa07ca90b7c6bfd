/*
 * Pairs a table status uid with a mark number; the uid is a primitive long, so it reads 0 when
 * never set, and the mark number stays null.
 */
package cn.valririo.www.hostclient.objects.request;

public class CheTaiRequest {
    private long TableStatusUid;
    private String MarkNo;

    public long getTableStatusUid() {
        return TableStatusUid;
    }

    public void setTableStatusUid(long tableStatusUid) {
        TableStatusUid = tableStatusUid;
    }

    public String getMarkNo() {
        return MarkNo;
    }

    public void setMarkNo(String markNo) {
        MarkNo = markNo;
    }

}
