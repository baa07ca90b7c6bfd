package cn.valririo.www.android_phone_pos.activity

import android.os.Bundle
import cn.valririo.www.android_phone_pos.activity.product.SingleProductEditActivity
import cn.valririo.www.mo.Product
import cn.valririo.www.vo.SdkProduct
import java.math.BigDecimal

/**
 * 批发商品编辑：商品列表、选商品页的"编辑"打开。The wholesale screens pass the product as
 * "sdkProduct"; the editing itself is the product edit screen's ({@link SingleProductEditActivity}),
 * which works on a sale model under "product".
 */
class WholesaleProductEditActivity : SingleProductEditActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        if (!intent.hasExtra("product")) {
            val sdkProduct = intent.getSerializableExtra("sdkProduct") as SdkProduct?
            if (sdkProduct != null) {
                intent.putExtra("product", Product(sdkProduct, BigDecimal.ONE))
            }
        }
        super.onCreate(savedInstanceState)
    }
}
