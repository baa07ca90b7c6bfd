/*
 * Carries arrears, ticket amount and ticket count between Android components as a Parcelable.
 * writeToParcel stores both BigDecimals as Serializable, then the count, and CREATOR rebuilds the
 * object from that same sequence.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

/**
 * 批发交易信息
 */
data class WholesaleTradeInfo(
    val amountInArrear: BigDecimal,
    val totalTicketAmount: BigDecimal,
    val totalTicketNum: Int
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeSerializable(amountInArrear)
            writeSerializable(totalTicketAmount)
            writeInt(totalTicketNum)
        }
    }

    companion object CREATOR : Parcelable.Creator<WholesaleTradeInfo> {
        override fun createFromParcel(parcel: Parcel): WholesaleTradeInfo {
            // Reads follow the write order exactly; swapping the two BigDecimal reads would
            // silently exchange arrears and ticket amount.
            return WholesaleTradeInfo(
                parcel.readSerializable() as BigDecimal,
                parcel.readSerializable() as BigDecimal,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<WholesaleTradeInfo?> {
            return arrayOfNulls(size)
        }
    }
}
