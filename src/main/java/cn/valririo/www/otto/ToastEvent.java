package cn.valririo.www.otto;

/**
 * A message to show as a toast from code that has no screen of its own.
 */
public class ToastEvent {

    private String errorMsg;
    private int type;
    private String data;

    public ToastEvent() {
    }

    public ToastEvent(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
