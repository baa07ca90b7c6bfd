/*
 * Listener handed to CaseProductProcessor when a cart line is stepped up by one; a successful
 * unpack only writes a debug log.
 */
package cn.valririo.www.android_phone_pos.view

import cn.valririo.www.android_phone_pos.activity.comm.CaseProductProcessor
import app.log.Logger
import cn.valririo.www.mo.Product

object StepQtyUnpackCallback : CaseProductProcessor.CaseProductListener {
    override fun caseProductSuccess(product: Product) {
        Logger.debug("xxxxx---->拆包成功")
    }
}
