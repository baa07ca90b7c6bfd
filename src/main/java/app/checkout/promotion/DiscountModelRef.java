/*
 * A reference to a discount model by numeric id and by a type code string. The code becomes a
 * DiscountModelType through DiscountModelParser only when first asked for.
 */
package app.checkout.promotion;

import cn.garravan.valririo.checkout.vo.DiscountModelType;

import app.checkout.util.DiscountModelParser;

public class DiscountModelRef {

    private String modelTypeCode;
    private long modelId;
    private DiscountModelType modelType;

    public DiscountModelRef() {
    }

    public DiscountModelType getModelType() {
        // The first non-null parse result is cached. A later setModelTypeCode does not change the
        // returned type. If the parser yields null, the parse is tried again on the next call.
        if (null != this.modelType) {
            return this.modelType;
        } else {
            this.modelType = DiscountModelParser.parseModelType(this.modelTypeCode);
            return this.modelType;
        }
    }

    public long getModelId() {
        return this.modelId;
    }

    public void setModelTypeCode(String modelTypeCode) {
        this.modelTypeCode = modelTypeCode;
    }

    public void setModelId(long modelId) {
        this.modelId = modelId;
    }

    public void setExtraCode(String param) {
    }

}
