package cn.valririo.www.vo.cloudPrint;

import java.io.Serializable;

/** Reply of the Feie cloud printer API: ret 0 is success, msg the text, data the result. */
public class FeieResponse<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private int ret;

    public FeieResponse() {
    }

    private String msg;

    private T data;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }
}
