/*
 * Holds one product's row of a per-product sales and returns summary and makes it a Parcelable, so
 * it can be passed through an Android Parcel. writeToParcel flattens the fields in a fixed order.
 * The nested Creator, exposed as CREATOR, reads them back in that same order to rebuild the
 * object. Ids and counts use primitive writes, and BigDecimal values travel as Serializable
 * objects.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

/**
 * @desc 单品汇总报表
 */
data class WholesaleSingleProductReportInfo(
    val productUid: Long, // 商品唯一标识
    val productName: String, // 商品名称
    val specification: String, // 规格
    val stock: BigDecimal, // 库存
    val sellOrderNumber: Int, // 销售单数量
    val returnOrderNumber: Int, // 退货单数量
    val sellNumber: BigDecimal, // 销售数量
    val returnNumber: BigDecimal, // 退货数量
    val sellMoney: BigDecimal, // 销售金额
    val returnMoney: BigDecimal, // 退货金额
    val sellCost: BigDecimal, // 销售收货成本
    val returnCost: BigDecimal, // 退货收货成本
    val grossProfit: BigDecimal, // 毛利
) : Parcelable {

    /**
     * Returns 0 because no field holds a file descriptor that needs special parcel handling.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This write order is the parcel format, because a Parcel carries no field names.
     * createFromParcel must read in exactly this sequence, so adding or moving a field means
     * changing both methods together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(productUid)
        parcel.writeString(productName)
        parcel.writeString(specification)
        parcel.writeSerializable(stock)
        parcel.writeInt(sellOrderNumber)
        parcel.writeInt(returnOrderNumber)
        parcel.writeSerializable(sellNumber)
        parcel.writeSerializable(returnNumber)
        parcel.writeSerializable(sellMoney)
        parcel.writeSerializable(returnMoney)
        parcel.writeSerializable(sellCost)
        parcel.writeSerializable(returnCost)
        parcel.writeSerializable(grossProfit)
    }

    class Creator : Parcelable.Creator<WholesaleSingleProductReportInfo> {
        override fun createFromParcel(parcel: Parcel): WholesaleSingleProductReportInfo {
            // Each BigDecimal is cast back from readSerializable, and !! turns a null string into
            // a NullPointerException so the non-null properties hold.
            return WholesaleSingleProductReportInfo(
                productUid = parcel.readLong(),
                productName = parcel.readString()!!,
                specification = parcel.readString()!!,
                stock = parcel.readSerializable() as BigDecimal,
                sellOrderNumber = parcel.readInt(),
                returnOrderNumber = parcel.readInt(),
                sellNumber = parcel.readSerializable() as BigDecimal,
                returnNumber = parcel.readSerializable() as BigDecimal,
                sellMoney = parcel.readSerializable() as BigDecimal,
                returnMoney = parcel.readSerializable() as BigDecimal,
                sellCost = parcel.readSerializable() as BigDecimal,
                returnCost = parcel.readSerializable() as BigDecimal,
                grossProfit = parcel.readSerializable() as BigDecimal,
            )
        }

        override fun newArray(size: Int): Array<WholesaleSingleProductReportInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WholesaleSingleProductReportInfo> = Creator()
    }
}
