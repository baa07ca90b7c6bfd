package cn.valririo.www.vo.ai;

import java.io.Serializable;

public class AiRespondData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String message;
    private Object data;
    private String[] ids;

    public AiRespondData() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String[] getIds() {
        return ids;
    }

    public void setIds(String[] ids) {
        this.ids = ids;
    }
    /** What the AI recognition device answered: a text reply. */
    public AiRespondData(String message) {
        this.message = message;
    }

    /** What the AI recognition device answered: a parsed result. */
    public AiRespondData(Object data) {
        this.data = data;
    }

    /** What the AI recognition device answered: a list of ids. */
    public AiRespondData(String[] ids) {
        this.ids = ids;
    }

}
