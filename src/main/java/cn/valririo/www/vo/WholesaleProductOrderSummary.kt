/*
 * Carries the totals for wholesale sale and return orders (order counts, quantities, received
 * amounts and costs) as a Parcelable, so they can be passed between Android components.
 * writeToParcel writes two ints and then eight BigDecimals as Serializable objects. The nested
 * Creator reads them back in that same order, so the two sequences must change together.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

data class WholesaleProductOrderSummary(
    //销售单据数量
    val sellOrderCount: Int,
    //销退单据数量
    val returnOrderCount: Int,
    //销售总数量
    val positiveQuantity: BigDecimal?,
    //退货总数量
    val negativeQuantity: BigDecimal?,
    // 销售单总应收金额
    val sellOrderTotalShouldReceivedAmount: BigDecimal,
    // 销售单总实收金额
    val sellOrderTotalActualReceivedAmount: BigDecimal,
    // 销退单总应收金额
    val returnOrderTotalShouldReceivedAmount: BigDecimal,
    // 销退单总实收金额
    val returnOrderTotalActualReceivedAmount: BigDecimal,
    // 销售单总成本金额
    val sumSellCost: BigDecimal,
    // 销售退货总成本金额
    val sumReturnCost: BigDecimal
): Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(sellOrderCount)
        parcel.writeInt(returnOrderCount)
        // Only the two quantities are nullable, and the read side casts them to BigDecimal? so a
        // written null comes back as null.
        parcel.writeSerializable(positiveQuantity)
        parcel.writeSerializable(negativeQuantity)
        parcel.writeSerializable(sellOrderTotalShouldReceivedAmount)
        parcel.writeSerializable(sellOrderTotalActualReceivedAmount)
        parcel.writeSerializable(returnOrderTotalShouldReceivedAmount)
        parcel.writeSerializable(returnOrderTotalActualReceivedAmount)
        parcel.writeSerializable(sumSellCost)
        parcel.writeSerializable(sumReturnCost)
    }

    class Creator : Parcelable.Creator<WholesaleProductOrderSummary> {
        /**
         * Reads run in the constructor's parameter order, which matches the write order; swapping
         * any two reads silently exchanges same-typed values.
         */
        override fun createFromParcel(parcel: Parcel) =
            WholesaleProductOrderSummary(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readSerializable() as BigDecimal?,
                parcel.readSerializable() as BigDecimal?,
                parcel.readSerializable() as BigDecimal,
                parcel.readSerializable() as BigDecimal,
                parcel.readSerializable() as BigDecimal,
                parcel.readSerializable() as BigDecimal,
                parcel.readSerializable() as BigDecimal,
                parcel.readSerializable() as BigDecimal
            )
        override fun newArray(size: Int): Array<WholesaleProductOrderSummary?> =
            arrayOfNulls(size)
    }

    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<WholesaleProductOrderSummary> = Creator()
    }

}
