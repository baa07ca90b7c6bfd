/*
 * Serializable holder of a version record: news text, a quiet value as an int, a url, and a
 * version number kept as a String, all as plain get/set pairs with no checks.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkVersion implements Serializable {
    private static final long serialVersionUID = 1L;

    private String news;
    /**
     * Stored as an int, not a boolean; this class gives its values no meaning, and it reads 0
     * until set.
     */
    private int quiet;
    private String url;
    /**
     * Kept as a String, so comparing two versions is left to the caller.
     */
    private String number;

    public SdkVersion() {
    }

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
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

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
