/*
 * Holds a short order summary: number, time, total, received amount and an optional sn, packed
 * into a Parcel for passing between Android components. writeToParcel and Creator.createFromParcel
 * handle the five fields in the same order, and sn alone may be null.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

data class ProductOrderInfo(
    val orderNo: String,
    val time: String,
    val totalAmount: BigDecimal,
    val receivedAmount: BigDecimal,
    val sn: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(output: Parcel, flags: Int) {
        output.writeString(orderNo)
        output.writeString(time)
        // Both amounts use Java serialization so their scale is kept, and the reader casts them
        // back to BigDecimal.
        output.writeSerializable(totalAmount)
        output.writeSerializable(receivedAmount)
        // writeString accepts null, so a missing sn round-trips as null. That is why the reader
        // has no !! on it.
        output.writeString(sn)
    }

    class Creator : Parcelable.Creator<ProductOrderInfo> {
        override fun createFromParcel(input: Parcel): ProductOrderInfo {
            return ProductOrderInfo(
                orderNo = input.readString()!!,
                time = input.readString()!!,
                totalAmount = input.readSerializable() as BigDecimal,
                receivedAmount = input.readSerializable() as BigDecimal,
                sn = input.readString()
            )
        }

        override fun newArray(size: Int): Array<ProductOrderInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductOrderInfo> = Creator()
    }
}
