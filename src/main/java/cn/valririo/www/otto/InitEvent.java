package cn.valririo.www.otto;

/**
 * Progress of the background initialisation (data sync, account clearing): type says which step,
 * status its outcome, progress its percentage.
 */
public class InitEvent {

    private int type;
    private int status;
    private int progress;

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

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
