/*
 * Wraps a total refund amount and a list of wholesale refund records for parcelling. The list is
 * written as a count followed by each record's fields, and reading takes the count and then
 * rebuilds exactly that many records in order.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

data class QueryCustomerRefundLogResponseDTO(
        val totalRefundAmount: BigDecimal,
        val customerRefundLogForWholeSaleList: List<CustomerRefundLogForWholeSale>
) : Parcelable {

    /**
     * The cast to non-null BigDecimal fails if the total was written as null. The count sizes the
     * ArrayList up front.
     */
    constructor(parcel: Parcel) : this(parcel.readSerializable() as BigDecimal, parcel.readInt().let { size ->
        ArrayList<CustomerRefundLogForWholeSale>(size).apply {
            repeat(size) {
                this.add(CustomerRefundLogForWholeSale.CREATOR.createFromParcel(parcel))
            }
        }
    }) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(totalRefundAmount)
        parcel.writeInt(customerRefundLogForWholeSaleList.size)
        customerRefundLogForWholeSaleList.forEach {
            // Records are written inline with no type marker, so reading depends only on the
            // count. An empty list writes just 0.
            it.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QueryCustomerRefundLogResponseDTO> {
        override fun createFromParcel(parcel: Parcel): QueryCustomerRefundLogResponseDTO {
            return QueryCustomerRefundLogResponseDTO(parcel)
        }

        override fun newArray(size: Int): Array<QueryCustomerRefundLogResponseDTO?> {
            return arrayOfNulls(size)
        }
    }
}
