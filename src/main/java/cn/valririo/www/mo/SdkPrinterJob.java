/*
 * Records one print job: a clazz string, when the job was made, its index, the job's lines, the
 * printer name, a status code and a uid. All values are set through plain setters without checks.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;

public class SdkPrinterJob implements Serializable {
    private static final long serialVersionUID = 1L;

    private String clazz;
    private String datetime;
    private int index;
    /**
     * The job's text as a list of strings, held as given; it may be null.
     */
    private List<String> job;
    private String printerName;
    /**
     * A plain int code that defaults to 0; its values are not checked here.
     */
    private int status;
    private long uid;

    public SdkPrinterJob() {
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<String> getJob() {
        return job;
    }

    public void setJob(List<String> job) {
        this.job = job;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
