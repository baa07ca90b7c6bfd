/*
 * Holds one customer's sale and return totals (order counts, quantities, amounts, costs and gross
 * profit) so that Android can pass them between components as a Parcel. writeToParcel writes the
 * fields in declaration order, and CREATOR.createFromParcel reads them back in that same order, so
 * the two must always change together.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

/**
 * 描述：单个客户统计信息
 */

data class SingleCustomerSaleInfoList(
        val customerName: String,
        val sellOrderNumber: Int,
        val returnOrderNumber: Int,
        val sellNumber: BigDecimal,
        val returnNumber: BigDecimal,
        val sellMoney: BigDecimal,
        val returnMoney: BigDecimal,
        val sellCost: BigDecimal,
        val returnCost: BigDecimal,
        val grossProfit: BigDecimal) : Parcelable {
    /**
     * Order counts are written as ints, and each BigDecimal goes through Java serialization, which
     * keeps its exact digits and scale; adding or reordering one write without matching the reader
     * shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(customerName)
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

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SingleCustomerSaleInfoList> {
        /**
         * Reads must follow the write order exactly; the cast fails if the positions are out of
         * step.
         */
        override fun createFromParcel(parcel: Parcel): SingleCustomerSaleInfoList {
            return SingleCustomerSaleInfoList(
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readSerializable() as BigDecimal,
                    parcel.readSerializable() as BigDecimal,
                    parcel.readSerializable() as BigDecimal,
                    parcel.readSerializable() as BigDecimal,
                    parcel.readSerializable() as BigDecimal,
                    parcel.readSerializable() as BigDecimal,
                    parcel.readSerializable() as BigDecimal)
        }

        override fun newArray(size: Int): Array<SingleCustomerSaleInfoList?> {
            return arrayOfNulls(size)
        }
    }
}
