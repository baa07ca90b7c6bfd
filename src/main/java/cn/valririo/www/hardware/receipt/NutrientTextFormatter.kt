/*
 * Builds a receipt's nutrient table as text, from `request.products` or, only when that is empty,
 * `request.ticketItems`. Each item's nutrients are queried by product uid and quantity, pooled,
 * then merged so each nutrient uid gives one row with summed quantities. The header and row
 * template depend on `maxLineLen` and the industry check. Each row fills the template with a
 * padded name, amount plus unit, and an optional daily-intake percentage. Null is returned when
 * there are no items or no nutrients.
 */
@file:JvmName("NutrientTextFormatter")

package cn.valririo.www.hardware.receipt

import app.data.dao.ProductNutrientDao
import app.log.Logger
import cn.valririo.www.mo.SdkProductNutrient
import cn.valririo.www.util.IndustryChecks
import app.util.ListUtils
import app.util.NumberUtils
import app.util.StringUtil
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 营养成分文本格式化。
 */
fun formatNutrientText(request: NutrientPrintRequest): String? {
    if (ListUtils.isNotEmpty(request.products) || ListUtils.isNotEmpty(request.ticketItems)) {
        val nutrientList = ArrayList<SdkProductNutrient>()
        // Products take priority, so ticket items are ignored whenever products is non-empty.
        if (ListUtils.isNotEmpty(request.products)) {
            for (product in request.products) {
                val nutrientList2 = ProductNutrientDao.getInstance().queryNutrients(product.sdkProduct.uid, product.qty)
                if (nutrientList2.size > 0) {
                    nutrientList.addAll(nutrientList2)
                }
            }
        } else {
            for (item in request.ticketItems) {
                val nutrientList2 = ProductNutrientDao.getInstance().queryNutrients(item.sdkProduct.uid, item.quantity)
                if (nutrientList2.size > 0) {
                    nutrientList.addAll(nutrientList2)
                }
            }
        }
        if (nutrientList.size > 0) {
            // Rows come out in HashMap iteration order after merging, not in query order.
            mergeNutrientsByUid(nutrientList)
            val nutrientTextBuilder = StringBuilder()
            var nameLength = 12
            var qtyLength = 8
            var title: String? = null
            var format: String? = null
            // Up to 32 columns uses 12-wide names and 8-wide amounts; wider lines use 22 and 12.
            if (request.maxLineLen <= 32) {
                title = if (IndustryChecks.isBeautyLeisure()) {
                    "用品成份             数值   单位\n"
                } else {
                    "项目             含量 每日摄入量\n"
                }
                format = "#{项目} #{含量} #{每日摄入量}\n"
                qtyLength = 8
                nameLength = 12
            } else {
                title = if (IndustryChecks.isBeautyLeisure()) {
                    "用品成份                            数值    单位\n"
                } else {
                    "项目                            含量  每日摄入量\n"
                }
                format = "#{项目}  #{含量}  #{每日摄入量}\n"
                qtyLength = 12
                nameLength = 22
            }
            nutrientTextBuilder.append(title)
            // 遍历营养项列表
            for (nutrient in nutrientList) {
                val nutrientName = StringUtil.flushLeft(nameLength, nutrient.nutrientName, request.printer)
                val nutrientQty = StringUtil.flushRight(' ', qtyLength, NumberUtils.formatNumber(nutrient.quantity) + nutrient.nutrientUnitName, request.printer)
                // 每日摄入量百分比
                val standardQty = nutrient.getStandardQuantity()
                var qtyDayStr = ""
                // A null, zero or negative standard leaves the percentage column empty, which also
                // avoids dividing by zero.
                if (standardQty != null && BigDecimal.ZERO < standardQty) {
                    // The quotient is rounded to two decimals before scaling, so percentages are
                    // whole numbers: quantity 1 over standard 3 gives 0.33, then 33.
                    qtyDayStr = StringUtil.flushRight(' ', 10, NumberUtils.formatNumber(nutrient.quantity.divide(standardQty, 2, RoundingMode.HALF_UP).multiply(NumberUtils.HUNDRED)) +
                            "%", request.printer)
                    Logger.debug("dev", "=====qtyDayStr ===" + qtyDayStr)
                }
                // Both width branches assign `format`, so the non-null assertion always holds
                // here.
                val record = format!!
                    .replace("#{项目}", nutrientName)
                    .replace("#{含量}", nutrientQty)
                    .replace("#{每日摄入量}", qtyDayStr)
                nutrientTextBuilder.append(record)
            }
            return nutrientTextBuilder.toString()
        }
    }
    return null
}

// 按营养素uid合并数量
private fun mergeNutrientsByUid(nutrients: MutableList<SdkProductNutrient>) {
    val nutrientMap = HashMap<Long?, SdkProductNutrient>()
    for (nutrient in nutrients) {
        // With amounts 2 then 3 for the same uid, the second object's quantity becomes 5 and it
        // replaces the first in the map. Entries with a null uid merge under the one null key.
        if (nutrientMap.containsKey(nutrient.nutrientUid)) {
            val existingNutrient = nutrientMap[nutrient.nutrientUid]
            val totalQuantity: BigDecimal = existingNutrient!!.quantity.add(nutrient.quantity)
            nutrient.quantity = totalQuantity
        }
        nutrientMap[nutrient.nutrientUid] = nutrient
    }
    // The list is refilled in place so the caller's list holds the merged entries.
    nutrients.clear()
    nutrients.addAll(nutrientMap.values)
}
