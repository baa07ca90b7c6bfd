package cn.valririo.www.vo.cloudPrint;

import java.io.Serializable;

public class FeieResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private int ret;

    public FeieResponse() {
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }
}
