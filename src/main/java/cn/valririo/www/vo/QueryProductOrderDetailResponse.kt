/*
 * Holds an order-detail result made of two amount totals and a list of ProductOrderInfo, and
 * parcels it by hand. writeToParcel writes both totals as Serializable, then the list size, then
 * each item through the item's own writeToParcel. createFromParcel reads that same sequence and
 * uses the size to know how many items to rebuild with ProductOrderInfo.CREATOR.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

data class QueryProductOrderDetailResponse(
    val totalShouldReceivedAmount: BigDecimal,
    val totalActualReceivedAmount: BigDecimal,
    val productOrderInfoList: List<ProductOrderInfo>,
): Parcelable {
    companion object CREATOR : Parcelable.Creator<QueryProductOrderDetailResponse> {
        override fun createFromParcel(parcel: Parcel): QueryProductOrderDetailResponse {
            val totalShouldReceivedAmount = parcel.readSerializable() as BigDecimal
            val totalActualReceivedAmount = parcel.readSerializable() as BigDecimal
            val productOrderInfoList = mutableListOf<ProductOrderInfo>()
            // The size tells the reader how many item records follow. A size of 3 reads three
            // consecutive items, and 0 yields an empty list.
            val productOrderInfoListSize = parcel.readInt()
            repeat(productOrderInfoListSize) {
                productOrderInfoList.add(ProductOrderInfo.CREATOR.createFromParcel(parcel))
            }
            return QueryProductOrderDetailResponse(
                totalShouldReceivedAmount,
                totalActualReceivedAmount,
                productOrderInfoList
            )
        }

        override fun newArray(size: Int): Array<QueryProductOrderDetailResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(totalShouldReceivedAmount)
        parcel.writeSerializable(totalActualReceivedAmount)
        // The count must be written before the items, since the reader needs it to stop at the end
        // of the list.
        parcel.writeInt(productOrderInfoList.size)
        productOrderInfoList.forEach {
            // Each item is written with flags fixed at 0 rather than the caller's flags.
            it.writeToParcel(parcel, 0)
        }
    }
}
