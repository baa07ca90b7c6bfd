/*
 * An empty serializable type with no fields, only a no-argument constructor.
 */
package cn.valririo.www.vo.cloudPrint;

import java.io.Serializable;

public class YlyPrintResponse implements Serializable {
    private static final long serialVersionUID = 1L;


    public YlyPrintResponse() {
    }
}
