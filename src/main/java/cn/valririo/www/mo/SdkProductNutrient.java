/*
 * Extends the synced nutrient record with three display values: the nutrient's name, its unit name
 * and its amount per standard measure. It adds only these fields and their accessors, with no
 * logic.
 */
package cn.valririo.www.mo;

import cn.garravan.valririo.sync.entity.SyncProductNutrient;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductNutrient extends SyncProductNutrient implements Serializable {

    /**
     * Covers this subclass's own fields; if SyncProductNutrient is not Serializable, its fields
     * are not written, and on reading they are rebuilt by its no-argument constructor.
     */
    private static final long serialVersionUID = -4227882168170320667L;
    private BigDecimal standardQuantity; // 该营养素在每 100g/100ml/每份（营养素配置的标准计量单位）中所含的量
    private String nutrientName; // 该营养素的名称
    private String nutrientUnitName; // 该营养素的单位名称

    public String getNutrientName() {
        return nutrientName;
    }

    public String getNutrientUnitName() {
        return nutrientUnitName;
    }

    public BigDecimal getStandardQuantity() {
        return standardQuantity;
    }

    public void setNutrientName(String nutrientName) {
        this.nutrientName = nutrientName;
    }

    public void setNutrientUnitName(String nutrientUnitName) {
        this.nutrientUnitName = nutrientUnitName;
    }

    public void setStandardQuantity(BigDecimal standardQuantity) {
        this.standardQuantity = standardQuantity;
    }
}
