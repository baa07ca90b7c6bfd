package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkUpgrade implements Serializable {
    private static final long serialVersionUID = 1L;

    private BigDecimal edition;
    private BigDecimal expiredDateTime;
    private String news;
    private Integer quiet;
    private String url;

    public SdkUpgrade() {
    }

    public BigDecimal getEdition() {
        return edition;
    }

    public void setEdition(BigDecimal edition) {
        this.edition = edition;
    }

    public BigDecimal getExpiredDateTime() {
        return expiredDateTime;
    }

    public void setExpiredDateTime(BigDecimal expiredDateTime) {
        this.expiredDateTime = expiredDateTime;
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
}
