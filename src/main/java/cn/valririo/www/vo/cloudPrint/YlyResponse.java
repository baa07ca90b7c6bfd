package cn.valririo.www.vo.cloudPrint;

import java.io.Serializable;

public class YlyResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private String error;

    public YlyResponse() {
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
