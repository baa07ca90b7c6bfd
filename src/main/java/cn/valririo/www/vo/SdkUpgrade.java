/*
 * Holds five values: a message, a url, an edition number, a quiet setting and an expiry date-time
 * kept as a string. Getters and setters store them unchecked; nothing parses the date or the url.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkUpgrade implements Serializable {
    private static final long serialVersionUID = 1L;

    private String news;
    /**
     * Boxed, so it can be null, while edition is a primitive int that reads 0 until set.
     */
    private Integer quiet;
    private String url;
    private int edition;
    private String expiredDateTime;

    public SdkUpgrade() {
    }

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public Integer getQuiet() {
        return quiet;
    }

    public void setQuiet(Integer quiet) {
        this.quiet = quiet;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getEdition() {
        return edition;
    }

    public void setEdition(int edition) {
        this.edition = edition;
    }

    public String getExpiredDateTime() {
        return expiredDateTime;
    }

    public void setExpiredDateTime(String expiredDateTime) {
        this.expiredDateTime = expiredDateTime;
    }
}
