/*
 * A serializable type with no fields, so its instances carry no data beyond their class.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class PostBackParameter implements Serializable {
    private static final long serialVersionUID = 1L;


    public PostBackParameter() {
    }
}
