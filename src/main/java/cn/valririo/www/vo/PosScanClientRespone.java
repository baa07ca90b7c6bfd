/*
 * A serializable type with no fields, so its instances carry no data beyond their class.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class PosScanClientRespone implements Serializable {
    private static final long serialVersionUID = 1L;


    public PosScanClientRespone() {
    }
}
