package cn.valririo.www.vo.ai;

import java.io.Serializable;

public class AiRespondData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String ret_str;

    public AiRespondData() {
    }

    public AiRespondData(String ret_str) {
        this.ret_str = ret_str;
    }

    public String getRet_str() {
        return ret_str;
    }

    public void setRet_str(String ret_str) {
        this.ret_str = ret_str;
    }
}
