/*
 * Holds one sale as plain mutable beans: order totals at the top, a list of payments, and a list
 * of product lines, each line with its own attribute list. The nested types are inner (non-static)
 * classes. A payment, product line or attribute is therefore created through an enclosing
 * ThirdPayOrderInfo, and an attribute through a ThirdProductItem. In ThirdPayment,
 * ThirdProductItem and ThirdProductAttr, the alias accessors read and write one shared backing
 * field, so the setter called last decides the stored value. PaymentItem, ProductItem, Attribute,
 * AttrItem and ProductAttributeItem add no members and only let callers use those type names.
 */
package cn.valririo.www.hardware.payment_equipment;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * The sale as sent (as JSON) to a third-party payment terminal or customer display: totals, the
 * payments and the product lines with their attributes. Screens built it under several names for
 * the same fields (PaymentItem for ThirdPayment, ProductItem for ThirdProductItem, ...); each alias
 * setter writes the field named in its comment, so the JSON is the same whichever was used.
 */
public class ThirdPayOrderInfo implements Serializable {

    private String dateTime;
    /**
     * Discount of the whole order. It is separate from ThirdProductItem.setDiscount, which writes
     * that line's discountRate.
     */
    private BigDecimal discount;
    private String externalOrderNo;
    private BigDecimal rounding;
    /**
     * The wildcard bound lets a List<PaymentItem> be stored as it is. Code reading the list
     * through getThirdPayments gets ThirdPayment elements but can add nothing to it except null.
     */
    private List<? extends ThirdPayment> thirdPayments;
    /**
     * Same bound as thirdPayments, so a List<ProductItem> is accepted directly.
     */
    private List<? extends ThirdProductItem> thirdProductItems;
    private String ticketStoreAppIdOrAccount;
    private String ticketType;
    private BigDecimal totalAmount;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public BigDecimal getRounding() {
        return rounding;
    }

    public void setRounding(BigDecimal rounding) {
        this.rounding = rounding;
    }

    public List<? extends ThirdPayment> getThirdPayments() {
        return thirdPayments;
    }

    /**
     * Stores the caller's list reference as it is, so later changes to that list show through the
     * getter.
     */
    public void setThirdPayments(List<? extends ThirdPayment> thirdPayments) {
        this.thirdPayments = thirdPayments;
    }

    public List<? extends ThirdProductItem> getThirdProductItems() {
        return thirdProductItems;
    }

    public void setThirdProductItems(List<? extends ThirdProductItem> thirdProductItems) {
        this.thirdProductItems = thirdProductItems;
    }

    public String getTicketStoreAppIdOrAccount() {
        return ticketStoreAppIdOrAccount;
    }

    public void setTicketStoreAppIdOrAccount(String ticketStoreAppIdOrAccount) {
        this.ticketStoreAppIdOrAccount = ticketStoreAppIdOrAccount;
    }

    public String getTicketType() {
        return ticketType;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    /** One payment: the pay method's name and the amount. */
    public class ThirdPayment implements Serializable {
        /**
         * Written by both setPayMethod and setName and read by both getters.
         */
        private String payMethod;
        private BigDecimal amount;

        public String getPayMethod() {
            return payMethod;
        }

        public void setPayMethod(String payMethod) {
            this.payMethod = payMethod;
        }

        /** payMethod */
        public String getName() {
            return payMethod;
        }

        /** payMethod */
        public void setName(String name) {
            // Example: setPayMethod("cash") followed by setName("card") leaves getPayMethod()
            // returning "card".
            this.payMethod = name;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }
    }

    /** The same as ThirdPayment. */
    public class PaymentItem extends ThirdPayment {
    }

    /** One product line. */
    public class ThirdProductItem implements Serializable {
        private Long productUid;
        private String productName;
        /**
         * Written by setPrice and setSellPrice, and read back by getPrice and getSellPrice.
         */
        private BigDecimal price;
        /**
         * Written by setQuantity and setQty. Only getQuantity reads it.
         */
        private BigDecimal quantity;
        /**
         * Per-line amount, written by setAmount and setTotalAmount. It is a different field from
         * the order's totalAmount.
         */
        private BigDecimal amount;
        /**
         * Written by setDiscountRate and setDiscount. Within a line, "discount" means this rate.
         */
        private BigDecimal discountRate;
        /**
         * Three setters write this field (setCustomerRate, setCustomerDiscountRate,
         * setCustomerDiscount). Two getters read it (getCustomerRate, getCustomerDiscount).
         */
        private BigDecimal customerRate;
        /**
         * Written by setCustomerFactor, setCustomerDiscountFactor and setCustomerDiscountFlag, all
         * of which take a BigDecimal.
         */
        private BigDecimal customerFactor;
        /**
         * Stored by setAttributes and setAttributeItems alike. The bound accepts lists of any
         * ThirdProductAttr subtype.
         */
        private List<? extends ThirdProductAttr> attributes;

        public Long getProductUid() {
            return productUid;
        }

        public void setProductUid(Long productUid) {
            this.productUid = productUid;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        /** productName */
        public String getName() {
            return productName;
        }

        /** productName */
        public void setName(String name) {
            this.productName = name;
        }

        public BigDecimal getPrice() {
            return price;
        }

        public void setPrice(BigDecimal price) {
            this.price = price;
        }

        /** price */
        public BigDecimal getSellPrice() {
            return price;
        }

        /** price */
        public void setSellPrice(BigDecimal sellPrice) {
            this.price = sellPrice;
        }

        public BigDecimal getQuantity() {
            return quantity;
        }

        public void setQuantity(BigDecimal quantity) {
            this.quantity = quantity;
        }

        /** quantity */
        public void setQty(BigDecimal qty) {
            // There is no getQty, so a value set here is read back through getQuantity.
            this.quantity = qty;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        /** amount */
        public BigDecimal getTotalAmount() {
            // Returns the line amount, not the order-level totalAmount of the enclosing
            // ThirdPayOrderInfo.
            return amount;
        }

        /** amount */
        public void setTotalAmount(BigDecimal totalAmount) {
            this.amount = totalAmount;
        }

        public BigDecimal getDiscountRate() {
            return discountRate;
        }

        public void setDiscountRate(BigDecimal discountRate) {
            this.discountRate = discountRate;
        }

        /** discountRate */
        public BigDecimal getDiscount() {
            return discountRate;
        }

        /** discountRate */
        public void setDiscount(BigDecimal discount) {
            this.discountRate = discount;
        }

        public BigDecimal getCustomerRate() {
            return customerRate;
        }

        public void setCustomerRate(BigDecimal customerRate) {
            this.customerRate = customerRate;
        }

        /** customerRate */
        public void setCustomerDiscountRate(BigDecimal rate) {
            this.customerRate = rate;
        }

        /** customerRate */
        public BigDecimal getCustomerDiscount() {
            return customerRate;
        }

        /** customerRate */
        public void setCustomerDiscount(BigDecimal rate) {
            this.customerRate = rate;
        }

        public BigDecimal getCustomerFactor() {
            return customerFactor;
        }

        public void setCustomerFactor(BigDecimal customerFactor) {
            this.customerFactor = customerFactor;
        }

        /** customerFactor */
        public void setCustomerDiscountFactor(BigDecimal factor) {
            this.customerFactor = factor;
        }

        /** customerFactor */
        public void setCustomerDiscountFlag(BigDecimal factor) {
            // Despite the flag name, it takes a BigDecimal and stores it unchanged as the factor.
            // Example: setCustomerDiscountFlag(1) makes getCustomerFactor() return 1.
            this.customerFactor = factor;
        }

        public List<? extends ThirdProductAttr> getAttributes() {
            return attributes;
        }

        public void setAttributes(List<? extends ThirdProductAttr> attributes) {
            this.attributes = attributes;
        }

        /** One attribute (taste, size ...) of the product line. */
        public class ThirdProductAttr implements Serializable {
            /**
             * Written by setAttributeName, setAttrName and setName. Only getAttributeName reads
             * it.
             */
            private String attributeName;
            /**
             * Written by setAttributeValue, setAttrValue and setValue. Only getAttributeValue
             * reads it.
             */
            private String attributeValue;

            public String getAttributeName() {
                return attributeName;
            }

            public void setAttributeName(String attributeName) {
                this.attributeName = attributeName;
            }

            public String getAttributeValue() {
                return attributeValue;
            }

            public void setAttributeValue(String attributeValue) {
                this.attributeValue = attributeValue;
            }

            /** attributeName */
            public void setAttrName(String name) {
                this.attributeName = name;
            }

            /** attributeValue */
            public void setAttrValue(String value) {
                this.attributeValue = value;
            }

            /** attributeName */
            public void setName(String name) {
                // Here setName writes the attribute name, while ThirdProductItem.setName writes
                // the product name. Which field changes depends on the object it is called on.
                this.attributeName = name;
            }

            /** attributeValue */
            public void setValue(String value) {
                this.attributeValue = value;
            }
        }

        /** The same as ThirdProductAttr. */
        public class Attribute extends ThirdProductAttr {
        }


        /** attributes */
        public void setAttributeItems(List<? extends ThirdProductAttr> attributes) {
            // Stores the reference just as setAttributes does, so a list of Attribute, AttrItem or
            // ProductAttributeItem goes in through either setter.
            this.attributes = attributes;
        }
    }

    /** The same as ThirdProductItem. */
    public class ProductItem extends ThirdProductItem {

        /** The same as ThirdProductAttr. */
        public class AttrItem extends ThirdProductAttr {
        }

        /** The same as ThirdProductAttr. */
        public class ProductAttributeItem extends ThirdProductAttr {
        }
    }
}
