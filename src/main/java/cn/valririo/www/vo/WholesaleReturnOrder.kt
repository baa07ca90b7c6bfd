/*
 * Holds a wholesale return order's number with its debt and refund amounts, so it can pass between
 * Android components as a Parcelable. The two BigDecimal amounts travel as Serializable objects
 * and are read back with a cast, in the same order they were written.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

data class WholesaleReturnOrder(val orderNo: String, val debtMoney: BigDecimal, val refundMoney: BigDecimal) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderNo)
        parcel.writeSerializable(debtMoney)
        parcel.writeSerializable(refundMoney)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<WholesaleReturnOrder> {
        override fun createFromParcel(parcel: Parcel): WholesaleReturnOrder {
            // A null orderNo makes the !! throw, and a null amount fails the non-null BigDecimal
            // cast.
            return WholesaleReturnOrder(
                parcel.readString()!!,
                parcel.readSerializable() as BigDecimal,
                parcel.readSerializable() as BigDecimal
            )
        }

        override fun newArray(size: Int): Array<WholesaleReturnOrder?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WholesaleReturnOrder> = Creator()
    }
}
