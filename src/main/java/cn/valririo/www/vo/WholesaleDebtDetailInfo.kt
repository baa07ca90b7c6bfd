/*
 * Moves a default debt amount and a list of wholesale orders through an Android Parcel, the amount
 * as a serialized BigDecimal and each order through its own parcel code; createFromParcel must
 * read fields in the order writeToParcel wrote them.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal
import java.util.ArrayList

data class WholesaleDebtDetailInfo(
    val defaultDebtMoney: BigDecimal,
    val orders: List<WholesaleOrder>) : Parcelable {
    companion object CREATOR : Parcelable.Creator<WholesaleDebtDetailInfo> {
        override fun createFromParcel(parcel: Parcel): WholesaleDebtDetailInfo {
            val defaultDebtMoney = parcel.readSerializable() as BigDecimal
            // Orders are written as a count followed by each order
            val orderSize = parcel.readInt()
            val orders = ArrayList<WholesaleOrder>(orderSize)
            // Runs orderSize times, and counting down only sets the repeat count, so orders come
            // back in written order; a count of zero adds none.
            for (i in orderSize downTo 1) {
                orders.add(WholesaleOrder.CREATOR.createFromParcel(parcel))
            }
            return WholesaleDebtDetailInfo(defaultDebtMoney, orders)
        }

        override fun newArray(size: Int): Array<WholesaleDebtDetailInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeSerializable(defaultDebtMoney)
            writeInt(orders.size)
            for (o in orders) {
                o.writeToParcel(this, 0)
            }
        }
    }
}
