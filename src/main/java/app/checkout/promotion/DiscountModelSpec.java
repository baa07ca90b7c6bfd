/*
 * A description of a discount model: a type code, a display label and a sort order. The code is
 * turned into a DiscountModelType lazily through DiscountModelParser, in the same way
 * DiscountModelRef does it.
 */
package app.checkout.promotion;

import cn.garravan.valririo.checkout.vo.DiscountModelType;

import app.checkout.util.DiscountModelParser;

public class DiscountModelSpec {

    private String typeCode;
    private String label;
    private long sortOrder;
    private DiscountModelType type;

    public DiscountModelSpec() {
    }

    public DiscountModelType getType() {
        // Once parsed to a non-null value, the type is cached. Set the type code before the first
        // getType call, because a later setTypeCode will not be reflected. A null parse result is
        // recomputed on each call.
        if (null != this.type) {
            return this.type;
        } else {
            this.type = DiscountModelParser.parseModelType(this.typeCode);
            return this.type;
        }
    }

    public String getLabel() {
        return this.label;
    }

    public long getSortOrder() {
        return this.sortOrder;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setExtraText(String param) {
    }

    public void setExtraNumber(Integer param) {
    }

    public void setExtraValue(long param) {
    }
}
