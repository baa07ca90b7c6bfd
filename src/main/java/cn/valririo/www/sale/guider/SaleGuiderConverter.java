package cn.valririo.www.sale.guider;

import java.util.List;

import app.guider.GuiderConverter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkSaleGuider;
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
}
