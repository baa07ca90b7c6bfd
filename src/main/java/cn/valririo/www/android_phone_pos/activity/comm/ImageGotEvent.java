package cn.valririo.www.android_phone_pos.activity.comm;

/**
 * Bus event about a picked or edited picture. type 1: a picture was taken/edited and should be
 * selected; type 2: the picture at {@code index} was made the cover. {@code id} is the media-store
 * id (0 for a new file), {@code path} the file.
 */
public class ImageGotEvent {

    private int type;
    private int index;
    private int id;
    private String path;

    public ImageGotEvent() {
    }

    public ImageGotEvent(int type, int index, int id, String path) {
        this.type = type;
        this.index = index;
        this.id = id;
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
