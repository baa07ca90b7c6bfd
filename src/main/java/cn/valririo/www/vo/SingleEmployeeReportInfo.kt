/*
 * Holds one employee's sale and return totals (order counts, quantities, amounts, costs and gross
 * profit) so that Android can pass them between components as a Parcel. writeToParcel writes the
 * fields in declaration order, and CREATOR.createFromParcel reads them back in that same order, so
 * the two must always change together.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

/**
 * 描述：员工销售统计数据
 */

data class SingleEmployeeReportInfo(
        val employeeName: String,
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
     * The two counts are written as ints, and the seven BigDecimals use Java serialization, which
     * keeps their exact scale; any change here needs the same change in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(employeeName)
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
     * No file descriptors are written, so the flag mask is zero.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SingleEmployeeReportInfo> {
        /**
         * The !! relies on employeeName never being null when written; each cast depends on
         * reading the slots in write order.
         */
        override fun createFromParcel(parcel: Parcel): SingleEmployeeReportInfo {
            return SingleEmployeeReportInfo(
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

        override fun newArray(size: Int): Array<SingleEmployeeReportInfo?> {
            return arrayOfNulls(size)
        }
    }
}
