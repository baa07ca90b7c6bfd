/*
 * Carries an order number, three BigDecimal amounts and an optional update time through an Android
 * Parcel. writeToParcel and createFromParcel share one fixed field order: string, three serialized
 * amounts, then a nullable string.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

data class WholesaleOrder(
    val orderNo: String,
    val actualReceiveAmount: BigDecimal,
    val returnAmount: BigDecimal,
    val debtAmount: BigDecimal,
    val lastUpdateTime: String?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<WholesaleOrder> {
        override fun createFromParcel(parcel: Parcel) =
            WholesaleOrder(
                parcel.readString()!!,
                parcel.readSerializable() as BigDecimal,
                parcel.readSerializable() as BigDecimal,
                parcel.readSerializable() as BigDecimal,
                parcel.readString()
            )

        override fun newArray(size: Int): Array<WholesaleOrder?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderNo)
        parcel.writeSerializable(actualReceiveAmount)
        parcel.writeSerializable(returnAmount)
        parcel.writeSerializable(debtAmount)
        parcel.writeString(lastUpdateTime)
    }
}
