/*
 * Multiplies a quantity by the exchange quantity of the first enabled unit-exchange row found for
 * a product and unit.
 */
package app.util;

import app.data.dao.TableProductUnitExchange;

import cn.garravan.valririo.sync.entity.SyncProductUnitExchange;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ExchangeConverter {
    public static BigDecimal convertByExchangeRate(Long productUid, Long productUnitUid, BigDecimal quantity) {
        BigDecimal result = quantity;

        if (productUnitUid != null) {
            String conditionExchange = "productUid=? AND productUnitUid=? AND enable=1";
            String[] weightArgs = {productUid + "", productUnitUid.toString()};
            ArrayList<SyncProductUnitExchange> exchanges = TableProductUnitExchange.getInstance().query(conditionExchange, weightArgs);
            // With a null unit uid, no row, a null exchange quantity or one equal to ONE, the
            // quantity is returned as is; quantity 3 with exchange 12 gives 36.
            if (ListUtils.isNotEmpty(exchanges)
                    && exchanges.get(0).getExchangeQuantity() != null
                    && !exchanges.get(0).getExchangeQuantity().equals(BigDecimal.ONE)) {
                result = result.multiply(exchanges.get(0).getExchangeQuantity());
            }
        }

        return result;
    }
}
