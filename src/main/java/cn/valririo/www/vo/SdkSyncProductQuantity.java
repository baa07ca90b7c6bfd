/*
 * Carries two quantity figures, an int productQuantity and a BigDecimal totalProductQuantity, as a
 * serializable bean without logic.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkSyncProductQuantity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The int starts at 0 and holds no fraction, while the BigDecimal total starts null; nothing
     * keeps the two in agreement.
     */
    private int productQuantity;
    private BigDecimal totalProductQuantity;

    public SdkSyncProductQuantity() {
    }

    public int getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(int productQuantity) {
        this.productQuantity = productQuantity;
    }

    public BigDecimal getTotalProductQuantity() {
        return totalProductQuantity;
    }

    public void setTotalProductQuantity(BigDecimal totalProductQuantity) {
        this.totalProductQuantity = totalProductQuantity;
    }
}
