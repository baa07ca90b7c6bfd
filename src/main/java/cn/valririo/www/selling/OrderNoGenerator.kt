/*
 * Keeps a per-day order sequence in RamState and builds order numbers from a date prefix plus that
 * sequence. advanceSequence saves the current value in savedSequence, then increments it or resets
 * it on a new day. restoreSequence writes the saved value back, undoing the last advance.
 * resolveOrderNo only reads the current value, and all three methods synchronize on this object.
 */
package cn.valririo.www.selling

import android.text.TextUtils
import cn.valririo.www.app.AppSettings
import cn.valririo.www.app.RamState
import cn.valririo.www.hangorder.PosSettings
import app.util.DateUtil
import java.text.DecimalFormat
import java.util.Random

/**
 * 生成流水号
 */
object OrderNoGenerator {
    /**
     * This holds the value from before the latest advance, so only one step can be undone.
     */
    private var savedSequence = 0

    @JvmStatic
    @Synchronized
    fun advanceSequence() {
        savedSequence = RamState.orderSequence
        // A missing or different stored date resets the sequence to 1 and reloads the tag. For
        // example, 41 on the same day becomes 42, and on the next day it becomes 1.
        if (RamState.orderSequenceDate == null || DateUtil.getCurrentDate() != RamState.orderSequenceDate) {
            RamState.orderSequence = 1
            RamState.orderSequenceDate = DateUtil.getCurrentDate()
            RamState.orderSequenceTag = PosSettings.getOrderSequenceTag()
        } else {
            RamState.orderSequence++
        }
    }

    /**
     * 创建返回流水号
     *
     * @param refundOrder 是否是退单
     * @return 返回新订单号
     */
    @JvmStatic
    @Synchronized
    fun resolveOrderNo(refundOrder: Boolean, customType: String?, customOrderNumber: String?): String {
        var orderNo: String
        // The sequence is padded to at least four digits: 7 gives "0007" and 12345 stays "12345".
        val format = DecimalFormat("0000")
        val sequence = format.format(RamState.orderSequence)
        val datePrefix = DateUtil.getOrderNoPrefix()
        orderNo = datePrefix + sequence
        // 根据配置生成随机数作为订单号的后几位
        if (AppSettings.useRandomOrderNo) {
            val rand = Random()
            // nextInt(9999) yields 0 to 9998, so a random suffix can never be 9999.
            var suffix = rand.nextInt(9999)
            orderNo = datePrefix + format.format(suffix)
        }
        //退单流水号最后四位固定为9999
        if (refundOrder) {
            // A refund replaces both the sequence and the random suffix.
            orderNo = datePrefix + "9999"
        }
        // 自营批发模块自定义流水号时流水号等于自定义流水号
        if (customType != null && customType.contains("ZIYING_WHOLESALE") && !TextUtils.isEmpty(customOrderNumber)) {
            orderNo = customOrderNumber!!
        }
        return orderNo
    }

    @JvmStatic
    @Synchronized
    fun restoreSequence(): Long {
        // The restored value is also returned, widened to Long.
        RamState.orderSequence = savedSequence
        return savedSequence.toLong()
    }
}
