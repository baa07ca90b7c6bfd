/*
 * Serializable order detail: order number, day sequence, an int state and an int KDS state, a time
 * String, and a public list of Item lines. Each Item holds a product name, a BigDecimal quantity
 * and a list of Attr entries that each hold only an attribute name.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class VerificationOrderDetial implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A String, so its text form is kept exactly as set.
     */
    private String daySeq;
    /**
     * kdsState and state are separate ints; neither is checked here, and both default to 0.
     */
    private int kdsState;
    private String orderNo;
    private int state;
    private String time;

    public VerificationOrderDetial() {
    }

    public String getDaySeq() {
        return daySeq;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    public int getKdsState() {
        return kdsState;
    }

    public void setKdsState(int kdsState) {
        this.kdsState = kdsState;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
    /** The order's lines as the verification (核销) screen shows them. */
    public List<Item> items;

    /**
     * Static nested, so items can be built without an enclosing order; it declares no
     * serialVersionUID, so one is computed from the class shape.
     */
    public static class Item implements Serializable {
        private String productName;
        /**
         * BigDecimal, so fractional quantities are kept exactly.
         */
        private BigDecimal productQuantity;
        /**
         * Null until set; an item without attributes may hold null or an empty list.
         */
        private List<Attr> attrs;

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public BigDecimal getProductQuantity() {
            return productQuantity;
        }

        public void setProductQuantity(BigDecimal productQuantity) {
            this.productQuantity = productQuantity;
        }

        public List<Attr> getAttrs() {
            return attrs;
        }

        public void setAttrs(List<Attr> attrs) {
            this.attrs = attrs;
        }

        /**
         * Nested inside Item, so outside code refers to it as VerificationOrderDetial.Item.Attr.
         */
        public static class Attr implements Serializable {
            private String attributeName;

            public String getAttributeName() {
                return attributeName;
            }

            public void setAttributeName(String attributeName) {
                this.attributeName = attributeName;
            }
        }
    }

}
