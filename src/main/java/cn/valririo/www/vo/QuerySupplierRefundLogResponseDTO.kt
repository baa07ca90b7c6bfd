/*
 * Pairs a list of supplier refund records with their overall returned-goods amount.
 */
package cn.valririo.www.vo

import java.math.BigDecimal

data class QuerySupplierRefundLogResponseDTO(val totalSettlementAmount: BigDecimal, //供货商总退货金额
                                             val supplierRefundLogList: List<SupplierRefundLog>)
