/*
 * Immutable value for one supplier refund settlement, with settled and remaining amounts as
 * BigDecimal and the refund method and creation time as plain strings;
 * QuerySupplierRefundLogResponseDTO lists these.
 */
package cn.valririo.www.vo

import java.math.BigDecimal

data class SupplierRefundLog(val orderNumber: String, //结算单号
                             val settlementAmount: BigDecimal, //结算金额
                             val remainSettlementAmount: BigDecimal, //剩余结算金额
                             val payMethod: String, //退款方式
                             val createDateTime: String) //创建时间
