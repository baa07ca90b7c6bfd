/*
 * Hang-host job that carries SocketHangServing entries; its constructor fixes the job type, and
 * versionType comes from HangJob's initializer.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;

public class HangServing extends HangJob {
    private static final long serialVersionUID = 1L;

    private List<SocketHangServing> socketHangServings;

    public List<SocketHangServing> getSocketHangServings() {
        return socketHangServings;
    }

    public void setSocketHangServings(List<SocketHangServing> socketHangServings) {
        this.socketHangServings = socketHangServings;
    }
    /** Job type 3: mark hung items as served on the host. */
    public HangServing() {
        // Runs after HangJob's initializer has set versionType.
        setType(3);
    }

}
