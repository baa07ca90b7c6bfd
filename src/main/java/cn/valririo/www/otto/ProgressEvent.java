/*
 * A mutable progress report filled by setters; an unset field reads 0.
 */
package cn.valririo.www.otto;

/**
 * Download/upload progress in percent; -1 reports a failure and 100 completion.
 */
public class ProgressEvent {

    /**
     * Between -1 and 100 by the class comment, but nothing here enforces that range.
     */
    private int progress;
    private int type;
    private int status;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
