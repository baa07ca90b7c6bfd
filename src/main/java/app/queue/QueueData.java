package app.queue;

import java.io.Serializable;

/**
 * One queue ticket handed to a waiting customer: the number (prefix + number, e.g. "A" + 12), the
 * project / service it queues for, the customer's phone, the party size, how many are waiting
 * ahead and when it was taken.
 */
public class QueueData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String queuePrefix;
    private String queueNumber;
    private String projectName;
    private String tel;
    private int dinerCount;
    private int waitingCount;
    private String dateTime;

    public QueueData() {
    }

    public String getQueuePrefix() {
        return queuePrefix == null ? "" : queuePrefix;
    }

    public void setQueuePrefix(String queuePrefix) {
        this.queuePrefix = queuePrefix;
    }

    public String getQueueNumber() {
        return queueNumber == null ? "" : queueNumber;
    }

    public void setQueueNumber(String queueNumber) {
        this.queueNumber = queueNumber;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getDinerCount() {
        return dinerCount;
    }

    public void setDinerCount(int dinerCount) {
        this.dinerCount = dinerCount;
    }

    public int getWaitingCount() {
        return waitingCount;
    }

    public void setWaitingCount(int waitingCount) {
        this.waitingCount = waitingCount;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
