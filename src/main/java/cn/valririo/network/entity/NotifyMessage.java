package cn.valririo.network.entity;

/**
 * One notification delivered by the notify server. With HasSubTable set, MessageContent holds the
 * comma-separated ids of the data rows to fetch over HTTP; otherwise it is the payload itself.
 * ClientType 0 addresses every client, otherwise a bit mask of client kinds.
 */
public class NotifyMessage {
    public long Id;

    public int MessageType;

    public String InsertDate;

    public long FromUserId;

    public long ToUserId;

    public boolean HasSubTable;

    public boolean IsNotify;

    public String DeviceUid;

    public int ClientType;

    public String MessageContent;

    @Override
    public String toString() {
        return "NotifyMessage{Id=" + Id + ", MessageType=" + MessageType + ", InsertDate=" + InsertDate
                + ", FromUserId=" + FromUserId + ", ToUserId=" + ToUserId + ", HasSubTable=" + HasSubTable
                + ", IsNotify=" + IsNotify + ", ClientType=" + ClientType + ", MessageContent=" + MessageContent + '}';
    }
}
