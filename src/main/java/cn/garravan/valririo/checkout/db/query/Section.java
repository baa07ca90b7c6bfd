/*
 * A named group of Entry items. getEntries returns the live list, so callers fill the section by
 * adding to it.
 */
package cn.garravan.valririo.checkout.db.query;

import java.util.ArrayList;
import java.util.List;

public class Section {
    private String name;

    private List<Entry> entries = new ArrayList<>();

    public Section(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Entry> getEntries() {
        return entries;
    }
}
