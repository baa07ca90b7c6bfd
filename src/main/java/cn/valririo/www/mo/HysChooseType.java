/*
 * Serializable option with an id, an icon, a name and a sub name. It can be built empty and filled
 * through the setters, or all at once with the four-argument constructor.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class HysChooseType implements Serializable {
    private static final long serialVersionUID = 1L;

    private int icon;
    private int id;
    private String name;
    private String subName;

    public HysChooseType() {
    }

    /**
     * The arguments run id then icon, which is the reverse of the field order, so callers must not
     * swap them.
     */
    public HysChooseType(int id, int icon, String name, String subName) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.subName = subName;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }
}
