/*
 * Pairs a uid with a content string as a serializable bean; uid reads 0 and content null until
 * set, and neither value is checked.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkSyncIncomeExpenseStyle implements Serializable {
    private static final long serialVersionUID = 1L;

    private String content;
    private long uid;

    public SdkSyncIncomeExpenseStyle() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
