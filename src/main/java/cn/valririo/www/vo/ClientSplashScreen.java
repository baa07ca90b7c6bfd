/*
 * Serializable bean for a splash screen entry: an edition string, an image URL, a URL, and a start
 * and end Date.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.Date;

public class ClientSplashScreen implements Serializable {
    private static final long serialVersionUID = 1L;

    private String edition;
    private String imageUrl;
    private String url;
    /**
     * java.util.Date is mutable, and the getter and setter pass the same instance through, so
     * changing a returned Date changes this bean's value.
     */
    private Date startDateTime;
    /**
     * Nothing here checks that startDateTime comes before endDateTime.
     */
    private Date endDateTime;

    public ClientSplashScreen() {
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }
}
