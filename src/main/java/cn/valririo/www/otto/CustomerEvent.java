package cn.valririo.www.otto;

import cn.valririo.www.mo.CheckedPassProduct;

import cn.valririo.www.vo.SdkCustomer;

import java.util.List;

/**
 * Something about the current member changed; type says what (8: pass products loaded, 15: ...).
 */
public class CustomerEvent {

    private int type;
    private List<CheckedPassProduct> passProducts;
    /** The customer the event is about (type 7: a customer's data was refreshed). */
    private SdkCustomer sdkCustomer;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<CheckedPassProduct> getPassProducts() {
        return passProducts;
    }

    public void setPassProducts(List<CheckedPassProduct> passProducts) {
        this.passProducts = passProducts;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }
}
