/*
 * Logs an unpack-success message whenever CaseStockHelper reports a ready product; the product
 * itself is ignored.
 */
package cn.valririo.www.android_phone_pos.view

import app.log.Logger
import cn.valririo.www.android_phone_pos.activity.comm.CaseStockHelper
import cn.valririo.www.mo.Product

internal object UnpackSuccessLogger : CaseStockHelper.ProductReadyListener {
    override fun onProductReady(cacheProduct: Product?) {
        Logger.printChunked("xxxxx---->拆包成功")
    }
}
