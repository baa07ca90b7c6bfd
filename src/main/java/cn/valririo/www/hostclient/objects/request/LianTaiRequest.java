/*
 * Gathers several table status uids under one mark number. The list holds boxed Long values, so it
 * can contain null entries, and the setter keeps the caller's list without copying it.
 */
package cn.valririo.www.hostclient.objects.request;

import java.util.List;

public class LianTaiRequest {
    private List<Long> TableStatusUids;
    private String MarkNo;

    public List<Long> getTableStatusUids() {
        return TableStatusUids;
    }

    public void setTableStatusUids(List<Long> tableStatusUids) {
        TableStatusUids = tableStatusUids;
    }

    public String getMarkNo() {
        return MarkNo;
    }

    public void setMarkNo(String markNo) {
        MarkNo = markNo;
    }
}
