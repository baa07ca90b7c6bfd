package cn.valririo.www.util;

import app.json.JsonHelper;

import cn.valririo.www.mo.SdkSaleGuider;

/**
 * Independent copy of a sale guider (so one ticket item's commissions do not change another's).
 */
public final class SaleGuiderCopier {

    private SaleGuiderCopier() {
    }

    public static SdkSaleGuider copy(SdkSaleGuider guider) {
        if (guider == null) {
            return null;
        }
        return JsonHelper.getGson().fromJson(JsonHelper.getGson().toJson(guider), SdkSaleGuider.class);
    }
}
