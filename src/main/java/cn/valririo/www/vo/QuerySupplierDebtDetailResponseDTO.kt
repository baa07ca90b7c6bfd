package cn.valririo.www.vo

import java.math.BigDecimal

//供货商欠款明细
data class QuerySupplierDebtDetailResponseDTO(val sumTotalAmount: BigDecimal, //供货商订单总金额汇总
                                              val sumReceivedAmount: BigDecimal, //已付款汇总
                                              val sumRemainDebtAmount: BigDecimal, //剩余欠款汇总
                                              val supplierDebtDetailList: List<SupplierDebtDetail>)
