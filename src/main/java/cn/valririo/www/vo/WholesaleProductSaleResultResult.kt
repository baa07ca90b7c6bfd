package cn.valririo.www.vo

import java.math.BigDecimal

/**
 * 进销存 商品销售日报
 */
//单品销售结果(商品销售日报)
data class WholesaleProductSaleResultResult(
    //销售订单总数
    val totalOrderNumber: Int,
    //销售总数量
    val totalSellNumber: BigDecimal,
    //销售总金额
    val totalSellMoney: BigDecimal,
    //总成本
    val totalCost: BigDecimal,
    //总毛利
    val totalGrossProfit: BigDecimal,
    val singleReportInfoList: MutableList<WholesaleSingleProductReportInfo>
)
