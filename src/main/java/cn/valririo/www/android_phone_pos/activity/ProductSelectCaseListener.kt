/*
 * Receives the case-product success callback and only writes a debug log entry; the passed
 * product, which may be null, is ignored.
 */
package cn.valririo.www.android_phone_pos.activity

import cn.valririo.www.android_phone_pos.activity.comm.CaseProductProcessor
import app.log.Logger
import cn.valririo.www.mo.Product

internal object ProductSelectCaseListener : CaseProductProcessor.CaseProductListener {
    override fun caseProductSuccess(product: Product?) {
        Logger.debug("xxxxx---->拆包成功")
    }
}
