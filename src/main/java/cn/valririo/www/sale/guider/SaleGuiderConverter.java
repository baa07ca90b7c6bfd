package cn.valririo.www.sale.guider;

import java.util.ArrayList;
import java.util.List;

import app.guider.GuiderConverter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkSchemeCommission;
import cn.valririo.www.vo.SdkTicketAddItem;
import cn.valririo.www.vo.SdkGuider;

/**
 * The guider conversions of GuiderConverter under the names the selling code uses.
 */
public class SaleGuiderConverter extends GuiderConverter {

    private SaleGuiderConverter() {
    }

    public static List<SdkSaleGuider> toProductSaleGuiders(List<SdkGuider> guiders, Product product) {
        return toSaleGuidersForProduct(guiders, product);
    }

    /** The guiders of one ticket item, as toSaleGuidersForProduct. */
    public static List<SdkSaleGuider> toSaleGuiders(List<SdkGuider> guiders, Product product) {
        return toSaleGuidersForProduct(guiders, product);
    }

    /**
     * The commission entry a sale guider carries for one ticket item: one SdkSchemeCommission of
     * the guider's type. The item is a product sale, so no recharge source type is set (those are
     * only set for customer and shopping card recharges).
     */
    public static List<SdkSchemeCommission> convert(SdkTicketAddItem ticketAddItem, String guiderType) {
        List<SdkSchemeCommission> commissions = new ArrayList<>(1);
        if (ticketAddItem == null) {
            return commissions;
        }
        SdkSchemeCommission commission = new SdkSchemeCommission();
        commission.setGuiderType(guiderType);
        commissions.add(commission);
        return commissions;
    }
}
