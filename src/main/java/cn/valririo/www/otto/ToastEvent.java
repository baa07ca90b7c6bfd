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

    /** First detail of the message (for type 1, label print failure: the second format value). */
    private String data1;
    /** Second detail of the message (for type 1: the first format value). */
    private String data2;

    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }
}
