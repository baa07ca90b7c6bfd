/*
 * Immutable value for one supplier order's debt, carrying its order number and creation time as
 * plain strings beside BigDecimal order total, paid and remaining amounts;
 * QuerySupplierDebtDetailResponseDTO lists these.
 */
package cn.valririo.www.vo

import java.math.BigDecimal

data class SupplierDebtDetail(val orderNumber: String, //订单号
                              val createdDatetime: String, //创建时间
                              val totalAmount: BigDecimal, //订单总金额
                              val receivedAmount: BigDecimal, //已付款金额
                              val remainDebtAmount: BigDecimal) //剩余欠款金额
