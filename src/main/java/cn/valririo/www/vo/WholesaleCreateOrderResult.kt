/*
 * Parcels the result of creating an order: a product order and an optional purchase ticket. Each
 * nested object writes and reads its own layout through its own writeToParcel and CREATOR. Reading
 * must follow the write order: the order first, then a presence int, then the ticket only if that
 * int was 1.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable

data class WholesaleCreateOrderResult(
    val productOrder: ProductOrder,
    val purchaseTicket: PurchaseTicket?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        productOrder.writeToParcel(parcel, 0)
        // Presence flag followed by the ticket when set
        if (purchaseTicket != null) {
            parcel.writeInt(1)
            purchaseTicket.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<WholesaleCreateOrderResult> {
        override fun createFromParcel(parcel: Parcel): WholesaleCreateOrderResult {
            val productOrder = ProductOrder.CREATOR.createFromParcel(parcel)
            // A 0 means the writer had no ticket, so nothing more is read; any other value reads a
            // ticket.
            val purchaseTicket = if (parcel.readInt() == 0) {
                null
            } else {
                PurchaseTicket.CREATOR.createFromParcel(parcel)
            }
            return WholesaleCreateOrderResult(productOrder, purchaseTicket)
        }

        override fun newArray(size: Int): Array<WholesaleCreateOrderResult?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WholesaleCreateOrderResult> = Creator()
    }
}
