/*
 * Serializable pair of a type string and an int typeId, filled by setters or in one step by the
 * two-argument constructor.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class DeliverBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String type;
    /**
     * Primitive, so an unset typeId reads 0.
     */
    private int typeId;

    public DeliverBean() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
    /** A delivery platform: shown name (type) and its code (typeId). */
    public DeliverBean(String type, int typeId) {
        this.type = type;
        this.typeId = typeId;
    }

}
