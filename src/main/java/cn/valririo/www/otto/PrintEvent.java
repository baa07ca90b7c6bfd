/*
 * A mutable record of one print job's state, filled through setters and read by whoever listens;
 * no field is derived from another, and the job object itself travels untyped in printJob.
 */
package cn.valririo.www.otto;

/**
 * State of one print job (status: 0 queued, other values from the printer), identified by the
 * printed object's uid and the job class.
 */
public class PrintEvent {

    private long uid;
    /**
     * Together with uid this names the job, as the class comment says, so matching an event to a
     * job needs both values.
     */
    private Class<?> clazz;
    private int qty;
    private int index;
    private int status;
    private int type;
    /**
     * Typed as Object, so the receiver casts it to the job class it expects; it is null when never
     * set.
     */
    private Object printJob;
    private String printErrorMsg;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public void setClazz(Class<?> clazz) {
        this.clazz = clazz;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getPrintJob() {
        return printJob;
    }

    public void setPrintJob(Object printJob) {
        this.printJob = printJob;
    }

    public String getPrintErrorMsg() {
        return printErrorMsg;
    }

    public void setPrintErrorMsg(String printErrorMsg) {
        this.printErrorMsg = printErrorMsg;
    }
}
