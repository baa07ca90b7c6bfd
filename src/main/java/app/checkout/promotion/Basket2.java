/*
 * Holds a basket as a list of BasketItem entries with a creation date, a list of string tags and
 * an Integer version, exposed through the BasketQuery interface. Callers fill it through the
 * setters and read it back through the getters. getNormalizedDate is the only method that does
 * more than read a field: it passes createdAt through DateFormats and back to give a date in the
 * form those helpers produce.
 */
package app.checkout.promotion;

import cn.garravan.valririo.checkout.vo.BasketItem;
import app.checkout.util.DateFormats;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Basket2 implements BasketQuery {

    private Integer version;
    private List<BasketItem> items;
    private Date createdAt;
    private List<String> tags;

    public Basket2() {
        // Both lists start empty rather than null, so a fresh basket can be iterated at once;
        // setItems and setTags store whatever list they are given, null included.
        this.items = new ArrayList();
        this.tags = new ArrayList();
    }

    public List<BasketItem> getItems() {
        return this.items;
    }

    public Date getCreatedAt() {
        return this.createdAt;
    }

    // Formats the creation date and parses it back; null if parsing fails.
    public Date getNormalizedDate() {
        Date date = null;
        // The round trip keeps only what formatDate writes out, so the returned Date is a separate
        // object from createdAt.
        String dateText = DateFormats.formatDate(this.createdAt);
        try {
            date = DateFormats.parseDate(dateText);
            return date;
        } catch (ParseException e) {
            return date;
        }
    }

    public List<String> getTags() {
        return this.tags;
    }

    public Integer getVersion() {
        return this.version;
    }

    public void setItems(List<BasketItem> items) {
        this.items = items;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }
}
