package app.guider;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.vo.SdkGuider;

/**
 * 导购转换: the shop's guiders (SdkGuider) as the sale guiders a ticket or ticket item carries
 * (SdkSaleGuider), and back. A sale guider keeps the guider's uid, name and job number, is of the
 * RANDOM guider type (chosen by the cashier) and is not appended.
 */
public class GuiderConverter {

    public static final String GUIDER_TYPE_RANDOM = "RANDOM";

    protected GuiderConverter() {
    }

    public static SdkSaleGuider toSaleGuider(SdkGuider guider) {
        SdkSaleGuider saleGuider = new SdkSaleGuider();
        saleGuider.setGuiderUid(guider.getUid());
        saleGuider.setGuiderName(guider.getName());
        saleGuider.setGuiderJobNumber(guider.getJobNumber());
        saleGuider.setGuiderType(GUIDER_TYPE_RANDOM);
        saleGuider.setAppendMode(0);
        return saleGuider;
    }

    /**
     * Null or empty gives null, so nothing is sent for a sale without guiders.
     */
    public static List<SdkSaleGuider> toSaleGuiders(List<SdkGuider> guiders) {
        if (guiders == null || guiders.isEmpty()) {
            return null;
        }
        List<SdkSaleGuider> saleGuiders = new ArrayList<>(guiders.size());
        for (SdkGuider guider : guiders) {
            if (guider != null) {
                saleGuiders.add(toSaleGuider(guider));
            }
        }
        return saleGuiders;
    }

    /**
     * The one guider of a cart as a list; null without a guider.
     */
    public static List<SdkSaleGuider> toSaleGuiderList(SdkGuider guider) {
        if (guider == null) {
            return null;
        }
        List<SdkSaleGuider> saleGuiders = new ArrayList<>(1);
        saleGuiders.add(toSaleGuider(guider));
        return saleGuiders;
    }

    /**
     * The guiders of one ticket item. The product is the item they sold; they are recorded the
     * same way as the sale's guiders.
     */
    public static List<SdkSaleGuider> toSaleGuidersForProduct(List<SdkGuider> guiders, Product product) {
        return toSaleGuiders(guiders);
    }

    public static List<SdkSaleGuider> convertToSaleGuiders(List<SdkGuider> guiders, Product product) {
        return toSaleGuidersForProduct(guiders, product);
    }

    /**
     * Back from a stored sale guider; null gives null.
     */
    public static SdkGuider toGuider(SdkSaleGuider saleGuider) {
        if (saleGuider == null) {
            return null;
        }
        SdkGuider guider = new SdkGuider();
        guider.setUid(saleGuider.getGuiderUid());
        guider.setName(saleGuider.getGuiderName());
        guider.setJobNumber(saleGuider.getGuiderJobNumber());
        return guider;
    }
}
