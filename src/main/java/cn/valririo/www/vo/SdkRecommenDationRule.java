/*
 * Wraps one long uid as a serializable bean; the no-arg constructor leaves it 0 until setUid
 * assigns a value.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkRecommenDationRule implements Serializable {
    private static final long serialVersionUID = 1L;

    private long uid;

    public SdkRecommenDationRule() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
