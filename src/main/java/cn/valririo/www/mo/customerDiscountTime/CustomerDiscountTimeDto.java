/*
 * Serializable type with no fields, so instances carry no data beyond their class.
 */
package cn.valririo.www.mo.customerDiscountTime;

import java.io.Serializable;

public class CustomerDiscountTimeDto implements Serializable {
    private static final long serialVersionUID = 1L;


    public CustomerDiscountTimeDto() {
    }
}
