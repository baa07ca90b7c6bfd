package cn.valririo.www.hardware.receipt;

import cn.garravan.valririo.sync.entity.SyncProductTagExt;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductTagExtDao;
import cn.valririo.www.database.ProductTagMappingDao;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductTagMapping;

import app.util.ListUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * Books one printed line into the receipt's tax summary ("#{整单税控}"): per tax rate (two
 * decimals, the map key) the printer's priceAmounts sum the line amounts and priceQtys the tax.
 * The line's rate is the highest tax percent of its product tags, else the store rate of the user
 * options, else 0. A service fee is booked under the store rate (taxFeeRate) when it is taxed,
 * otherwise under 0.00 so that the amount column still covers the whole sale.
 */
public final class TaxFeeAccumulator {

    private TaxFeeAccumulator() {
    }

    public static void accumulate(BaseReceiptPrinter printer, SdkProduct p, BigDecimal finalTax,
                                  BigDecimal totalPriceWithTags, BigDecimal serviceFee, BigDecimal serviceTax) {
        if (finalTax == null) {
            finalTax = BigDecimal.ZERO;
        }
        if (totalPriceWithTags == null) {
            totalPriceWithTags = BigDecimal.ZERO;
        }
        if (serviceFee == null) {
            serviceFee = BigDecimal.ZERO;
        }

        BigDecimal taxPercent = null;
        List<SdkProductTagMapping> tagMappings = ProductTagMappingDao.getInstance().query("productUid=?",
                new String[]{p.getUid() + ""});
        if (ListUtils.isNotEmpty(tagMappings)) {
            for (SdkProductTagMapping tagMapping : tagMappings) {
                List<SyncProductTagExt> productTagExts = ProductTagExtDao.getInstance().query("productTagUid=?",
                        new String[]{tagMapping.getProductTagUid() + ""});
                if (ListUtils.isNotEmpty(productTagExts)) {
                    for (SyncProductTagExt tagExt : productTagExts) {
                        BigDecimal tmpTaxFeePercent = tagExt.getTaxPercent();
                        if (tmpTaxFeePercent != null && (taxPercent == null || taxPercent.compareTo(tmpTaxFeePercent) < 0)) {
                            taxPercent = tmpTaxFeePercent;
                        }
                    }
                }
            }
        }
        if (taxPercent == null && RamState.userOption != null) {
            taxPercent = RamState.userOption.getTaxFeeRate();
        }
        if (taxPercent == null) {
            taxPercent = BigDecimal.ZERO;
        }
        add(printer, taxPercent, totalPriceWithTags, finalTax);

        // Service fee: untaxed goes under 0.00, taxed under the store rate.
        if (serviceTax == null || serviceTax.compareTo(BigDecimal.ZERO) == 0) {
            add(printer, BigDecimal.ZERO, serviceFee, BigDecimal.ZERO);
            return;
        }
        BigDecimal serviceRate = printer.taxFeeRate != null ? printer.taxFeeRate : BigDecimal.ZERO;
        add(printer, serviceRate, serviceFee, serviceTax);
    }

    private static void add(BaseReceiptPrinter printer, BigDecimal rate, BigDecimal amount, BigDecimal tax) {
        // 5, 5.0 and 5.00 are one key.
        BigDecimal key = rate.setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal oldAmount = printer.priceAmounts.get(key);
        printer.priceAmounts.put(key, oldAmount == null ? amount : oldAmount.add(amount));
        BigDecimal oldTax = printer.priceQtys.get(key);
        printer.priceQtys.put(key, oldTax == null ? tax : oldTax.add(tax));
    }
}
