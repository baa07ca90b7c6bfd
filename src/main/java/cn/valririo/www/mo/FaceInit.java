package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * The server's answer to the face-pay init request: the zimId of the face check and the client
 * data the face SDK needs to start it ("zim.init.resp").
 */
public class FaceInit implements Serializable {

    private static final long serialVersionUID = -2309134617180962364L;

    private String zimId;
    private String zimInitClientData;

    public String getZimId() {
        return zimId;
    }

    public void setZimId(String zimId) {
        this.zimId = zimId;
    }

    public String getZimInitClientData() {
        return zimInitClientData;
    }

    public void setZimInitClientData(String zimInitClientData) {
        this.zimInitClientData = zimInitClientData;
    }
}
