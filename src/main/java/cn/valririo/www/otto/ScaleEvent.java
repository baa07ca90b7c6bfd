/*
 * A mutable scale reading filled by setters; which fields mean anything depends on type, as the
 * class comment lays out.
 */
package cn.valririo.www.otto;

import java.math.BigDecimal;

/**
 * Reading of the connected scale: type 1 a weight (weight, tare), 2 a state change (status).
 */
public class ScaleEvent {

    private int type;
    private int status;
    /**
     * BigDecimal keeps the reading exact; weight and tare stay null on a state-change event unless
     * set, so check type first.
     */
    private BigDecimal weight;
    private BigDecimal tare;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public BigDecimal getWeight() {
        return weight;
    }

    public void setWeight(BigDecimal weight) {
        this.weight = weight;
    }

    public BigDecimal getTare() {
        return tare;
    }

    public void setTare(BigDecimal tare) {
        this.tare = tare;
    }
}
