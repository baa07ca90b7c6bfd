/*
 * Pairs a promotion coupon with the codes issued for it.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkPromotionCoupon;
import java.io.Serializable;

public class PointExchangeCoupon implements Serializable {
    private static final long serialVersionUID = 1L;

    private SdkPromotionCoupon coupon;
    /**
     * A plain array, null until set. Each element wraps one code string, and the order is the one
     * it was set in.
     */
    private Code[] codes;

    public PointExchangeCoupon() {
    }

    public SdkPromotionCoupon getCoupon() {
        return coupon;
    }

    public void setCoupon(SdkPromotionCoupon coupon) {
        this.coupon = coupon;
    }

    public Code[] getCodes() {
        return codes;
    }

    public void setCodes(Code[] codes) {
        this.codes = codes;
    }
    /** One coupon code handed out by the exchange. */
    public static class Code implements Serializable {
        private String code;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

}
