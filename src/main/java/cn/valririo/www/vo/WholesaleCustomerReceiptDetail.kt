/*
 * Wraps one page of a customer's receipt order details as a Parcelable: three paging integers,
 * then the detail response, which writes and reads itself.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable

data class WholesaleCustomerReceiptDetail(
    val curPage: Int,
    val pageSize: Int,
    val totalSize: Int,
    val result: QueryProductOrderDetailResponse): Parcelable {
    companion object CREATOR : Parcelable.Creator<WholesaleCustomerReceiptDetail> {
        override fun createFromParcel(parcel: Parcel): WholesaleCustomerReceiptDetail {
            // Kotlin evaluates arguments left to right, so the three readInt calls fill curPage,
            // pageSize and totalSize in the order writeToParcel wrote them, and the response is
            // read last.
            return WholesaleCustomerReceiptDetail(parcel.readInt(),parcel.readInt(),parcel.readInt(), QueryProductOrderDetailResponse.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<WholesaleCustomerReceiptDetail?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(curPage)
            writeInt(pageSize)
            writeInt(totalSize)
            result.writeToParcel(this,0)
        }
    }
}
