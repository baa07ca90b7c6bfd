package cn.valririo.www.mo;

import cn.valririo.www.vo.notification.NotifyMessageDetail;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ValririoMessageData implements Serializable {
    private static final long serialVersionUID = 1L;


    public ValririoMessageData() {
    }
    /** Messages received for the signed-in account, newest last. */
    private final List<NotifyMessageDetail> messages = new ArrayList<>();
    private int unreadCount;

    public synchronized List<NotifyMessageDetail> getMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized void addMessage(NotifyMessageDetail message) {
        messages.add(message);
        unreadCount++;
    }

    public synchronized int getUnreadCount() {
        return unreadCount;
    }

    public synchronized void markAllRead() {
        unreadCount = 0;
    }

    /** Forgets all messages, as on sign-out. */
    public synchronized void clear() {
        messages.clear();
        unreadCount = 0;
        msgWebOrderCount = 0;
        msgFlowSyncCount = 0;
        msgSelfServiceOrderCount = 0;
    }

    /** Web orders still to be handled (state neither 3 nor 4), shown on the main screen. */
    private int msgWebOrderCount;
    /** Stock flows waiting for sync. */
    private int msgFlowSyncCount;
    /** Self-service orders not yet handled. */
    private int msgSelfServiceOrderCount;

    public synchronized int getMsgWebOrderCount() {
        return msgWebOrderCount;
    }

    public synchronized void setmMsgWebOrderCount(int count) {
        msgWebOrderCount = count;
    }

    public synchronized int getMsgFlowSyncCount() {
        return msgFlowSyncCount;
    }

    public synchronized int getmMsgSelfServiceOrderCount() {
        return msgSelfServiceOrderCount;
    }

}
