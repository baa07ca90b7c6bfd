package cn.valririo.www.vo

//进销存日报 销售结果
data class WholesaleProductSalesResult(
    //当前页
    val curPage:Int,
    //每页记录数
    val pageSize:Int,
    //总记录数
    val totalSize:Int,

    val result:WholesaleProductSaleResultResult
)
