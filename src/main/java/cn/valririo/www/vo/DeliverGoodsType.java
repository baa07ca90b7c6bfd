/*
 * Serializable wrapper around a list of nested CargoTypesBean entries, each pairing an int type
 * code with a typeName string.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class DeliverGoodsType implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Held by reference and null until set; the setter stores the given list without copying it.
     */
    private List<DeliverGoodsType.CargoTypesBean> cargoTypes;

    public DeliverGoodsType() {
    }

    public List<DeliverGoodsType.CargoTypesBean> getCargoTypes() {
        return cargoTypes;
    }

    public void setCargoTypes(List<DeliverGoodsType.CargoTypesBean> cargoTypes) {
        this.cargoTypes = cargoTypes;
    }

    /**
     * Static nested class, so entries can be built and serialized without an outer
     * DeliverGoodsType.
     */
    public static class CargoTypesBean implements Serializable {
        private int type;
        private String typeName;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }


    }
}
