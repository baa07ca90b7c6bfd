package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkVersion implements Serializable {
    private static final long serialVersionUID = 1L;

    private String news;
    private BigDecimal number;
    private int quiet;
    private String url;

    public SdkVersion() {
    }

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public BigDecimal getNumber() {
        return number;
    }

    public void setNumber(BigDecimal number) {
        this.number = number;
    }

    public int getQuiet() {
        return quiet;
    }

    public void setQuiet(int quiet) {
        this.quiet = quiet;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
