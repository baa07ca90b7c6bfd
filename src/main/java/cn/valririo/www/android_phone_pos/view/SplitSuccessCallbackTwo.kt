/*
 * Stateless singleton listener: each onProductReady callback logs the same fixed split-success
 * message via Logger.printChunked, whatever product arrives.
 */
package cn.valririo.www.android_phone_pos.view

import app.log.Logger
import cn.valririo.www.android_phone_pos.activity.comm.CaseStockHelper
import cn.valririo.www.mo.Product

object SplitSuccessCallbackTwo : CaseStockHelper.ProductReadyListener {
    override fun onProductReady(product: Product?) {
        Logger.printChunked("xxxxx---->拆包成功")
    }
}
