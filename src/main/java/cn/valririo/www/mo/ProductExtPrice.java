package cn.valririo.www.mo;

import java.io.Serializable;

public class ProductExtPrice implements Serializable {
    private static final long serialVersionUID = 1L;


    public ProductExtPrice() {
    }
}
