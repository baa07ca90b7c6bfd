/*
 * Singleton CaseProductProcessor listener that only logs an info message on case product success;
 * it never reads the product.
 */
package cn.valririo.www.android_phone_pos.activity

import cn.valririo.www.android_phone_pos.activity.comm.CaseProductProcessor
import app.log.Logger
import cn.valririo.www.mo.Product

object ProductSplitSuccessCallback : CaseProductProcessor.CaseProductListener {

    override fun caseProductSuccess(product: Product?) {
        Logger.info("xxxxx---->拆包成功")
    }


}
