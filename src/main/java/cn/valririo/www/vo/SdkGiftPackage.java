package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkGiftPackage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private BigDecimal sellPrice;
    private List<SdkGiftPackageItem> giftPackageItems;

    public SdkGiftPackage() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public List<SdkGiftPackageItem> getGiftPackageItems() {
        return giftPackageItems;
    }

    public void setGiftPackageItems(List<SdkGiftPackageItem> giftPackageItems) {
        this.giftPackageItems = giftPackageItems;
    }
}
