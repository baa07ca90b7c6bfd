/*
 * Holds one page of customer refund logs and writes it to a Parcel by hand. writeToParcel writes
 * the three ints and then lets the result DTO append itself, and CREATOR reads them back in that
 * same order, so both sides must change together.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable

data class WholesaleCustomerRefundLog(
    val curPage: Int,
    val pageSize: Int,
    val totalSize: Int,
    val result: QueryCustomerRefundLogResponseDTO
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(curPage)
        parcel.writeInt(pageSize)
        parcel.writeInt(totalSize)
        // The DTO writes into the same parcel right after the ints, with flags 0 rather than the
        // caller's flags.
        result.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WholesaleCustomerRefundLog> =
            object : Parcelable.Creator<WholesaleCustomerRefundLog> {
                override fun createFromParcel(parcel: Parcel): WholesaleCustomerRefundLog {
                    // Argument order must match the write order: curPage, pageSize, totalSize,
                    // then the DTO.
                    return WholesaleCustomerRefundLog(
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        QueryCustomerRefundLogResponseDTO.CREATOR
                            .createFromParcel(parcel)
                    )
                }

                override fun newArray(size: Int): Array<WholesaleCustomerRefundLog?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
