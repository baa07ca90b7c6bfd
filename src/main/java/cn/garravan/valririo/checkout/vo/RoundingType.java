/*
 * Gives each rounding mode a fixed integer code, read through getTypeValue; the codes are not
 * consecutive, jumping from 5 to 11.
 */
package cn.garravan.valririo.checkout.vo;

public enum RoundingType {
    NONE(0),
    WIPE_ZERO_JIAO(1),
    WIPE_ZERO_FEN(2),
    ROUNDING_JIAO(3),
    ROUNDING_FEN(4),
    ROUNDING_YUAN(5),
    MEDIAN_DOWN(11),
    MEDIAN(12),
    MEDIAN_UP(13),
    THREE_HALF_DOWN(14);

    int typeValue;

    RoundingType(int typeValue) {
        this.typeValue = typeValue;
    }

    public int getTypeValue() {
        return typeValue;
    }
}
