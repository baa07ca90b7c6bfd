package app.checkout.promotion;

import java.math.BigDecimal;

/**
 * The shop's point settings as the selling screen reads them (SaleStatistics holds them):
 * refundCount 1 switches point exchange on, voidCount 2 lets points buy products, cardTotal is the
 * least points a customer needs to exchange.
 */
public interface ShopConfig {

    int getRefundCount();

    int getVoidCount();

    BigDecimal getCardTotal();

    BigDecimal getCashTotal();

    Integer getCustomerCount();
}
