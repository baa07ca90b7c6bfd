package cn.valririo.www.http.faceTencent;

import java.util.List;

/**
 * The "Response" part of a face group list answer (Tencent Cloud face recognition, GetGroupList):
 * one page of the store's face groups and how many groups there are in all.
 */
public class GroupListResponse {
    public List<GroupInfo> GroupInfos;

    /** All groups of the account; pages of 1000 are fetched until the offset reaches it. */
    public Integer GroupNum;

    public String RequestId;

    public static class GroupInfo {
        public String GroupId;
        public String GroupName;
    }
}
