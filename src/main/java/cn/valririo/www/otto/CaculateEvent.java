package cn.valririo.www.otto;

import cn.valririo.www.mo.Product;

import java.util.List;

/**
 * The cart was recalculated (promotions applied). resultPlus holds the products the calculation
 * added or produced, for the screens to show; it may be null.
 */
public class CaculateEvent {

    private List<Product> resultPlus;
    private int type;
    private int action;

    public CaculateEvent() {
    }

    public CaculateEvent(List<Product> resultPlus) {
        this.resultPlus = resultPlus;
    }

    public List<Product> getResultPlus() {
        return resultPlus;
    }

    public void setResultPlus(List<Product> resultPlus) {
        this.resultPlus = resultPlus;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
