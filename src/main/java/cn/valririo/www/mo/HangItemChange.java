package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;

public class HangItemChange extends HangJob {
    private static final long serialVersionUID = 1L;

    private List<SocketHangItemChange> socketHangItemChanges;

    public List<SocketHangItemChange> getSocketHangItemChanges() {
        return socketHangItemChanges;
    }

    public void setSocketHangItemChanges(List<SocketHangItemChange> socketHangItemChanges) {
        this.socketHangItemChanges = socketHangItemChanges;
    }
    /** Job type 4: change quantity, price or discount of hung items on the host. */
    public HangItemChange() {
        setType(4);
    }

}
