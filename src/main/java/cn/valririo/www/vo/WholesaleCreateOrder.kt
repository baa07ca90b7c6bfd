/*
 * Carries a wholesale order request between Android components by writing its fields into a Parcel
 * and rebuilding them from it. writeToParcel writes the fields in a fixed order, and the nested
 * Creator reads them back in exactly that order, so adding, removing or reordering a field means
 * changing both sides together. BigDecimal amounts and the list items go through Java
 * serialization, the nullable customer uid is preceded by a presence int, and the item list is
 * preceded by its size. The companion CREATOR exposes the Creator under the static name Android
 * looks for.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

data class WholesaleCreateOrder(
    var paymentMethod: String,
    var isUpdateProductOrderOperation: Int,
    var isDraft: Int,
    var originalPrice: BigDecimal,
    var totalAmount: BigDecimal,
    var receivedAmount: BigDecimal,
    var jobNumber: String,
    var comment: String?,
    var productOrderNo: String?,
    var oldTotalAmount: BigDecimal?,
    var oldReceivedAmount: BigDecimal?,
    var customerUid: Long?,
    var isFromWaitingWebOrder: Int,
    var isPrint: Int,
    var discount: BigDecimal,
    var shippingFee: BigDecimal,
    var originalProductOrderNo: String?,
    var productOrderItemList: ArrayList<WholesaleProductOrderItem>
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(paymentMethod)
            writeInt(isUpdateProductOrderOperation)
            writeInt(isDraft)
            // Parcel has no BigDecimal writer, so amounts go through writeSerializable; the
            // nullable old amounts written below pass a null through the same call and read back
            // as null.
            writeSerializable(originalPrice)
            writeSerializable(totalAmount)
            writeSerializable(receivedAmount)
            writeString(jobNumber)
            writeString(comment)
            writeString(productOrderNo)
            writeSerializable(oldTotalAmount)
            writeSerializable(oldReceivedAmount)
            // Presence flag followed by the value when set
            if (customerUid != null) {
                writeInt(1)
                writeLong(customerUid!!)
            } else {
                writeInt(0)
            }
            writeInt(isFromWaitingWebOrder)
            writeInt(isPrint)
            writeSerializable(discount)
            writeSerializable(shippingFee)
            writeString(originalProductOrderNo)
            // The count comes first so the reader knows how many items follow, e.g. a list of 3
            // becomes the int 3 and then three serialized items.
            writeInt(productOrderItemList.size)
            for (item in productOrderItemList) {
                writeSerializable(item)
            }
        }
    }

    class Creator : Parcelable.Creator<WholesaleCreateOrder> {
        override fun createFromParcel(parcel: Parcel): WholesaleCreateOrder {
            // The `!!` throws if the parcel holds null here; the constructor takes a non-null
            // paymentMethod, so a matching writer never puts null in this slot.
            val paymentMethod = parcel.readString()!!
            val isUpdateProductOrderOperation = parcel.readInt()
            val isDraft = parcel.readInt()
            // A non-null cast, so it throws if a null amount was written; only the old amounts
            // below are cast to a nullable type.
            val originalPrice = parcel.readSerializable() as BigDecimal
            val totalAmount = parcel.readSerializable() as BigDecimal
            val receivedAmount = parcel.readSerializable() as BigDecimal
            val jobNumber = parcel.readString()!!
            val comment = parcel.readString()
            val productOrderNo = parcel.readString()
            // The cast to `BigDecimal?` lets a null written for a missing old amount pass through.
            val oldTotalAmount = parcel.readSerializable() as BigDecimal?
            val oldReceivedAmount = parcel.readSerializable() as BigDecimal?
            val customerUid = if (parcel.readInt() == 0) null else parcel.readLong()
            val isFromWaitingWebOrder = parcel.readInt()
            val isPrint = parcel.readInt()
            val discount = parcel.readSerializable() as BigDecimal
            val shippingFee = parcel.readSerializable() as BigDecimal
            val originalProductOrderNo = parcel.readString()

            // Reads the size the writer stored; a count of 0 skips the loop and gives an empty
            // list.
            val productOrderItemCount = parcel.readInt()
            // Sizing the list with the count avoids regrowing it while items are added.
            val productOrderItemList = ArrayList<WholesaleProductOrderItem>(productOrderItemCount)
            for (i in 0 until productOrderItemCount) {
                // Each item is deserialized in the order it was written and cast back to its
                // element type.
                productOrderItemList.add(parcel.readSerializable() as WholesaleProductOrderItem)
            }

            return WholesaleCreateOrder(
                paymentMethod,
                isUpdateProductOrderOperation,
                isDraft,
                originalPrice,
                totalAmount,
                receivedAmount,
                jobNumber,
                comment,
                productOrderNo,
                oldTotalAmount,
                oldReceivedAmount,
                customerUid,
                isFromWaitingWebOrder,
                isPrint,
                discount,
                shippingFee,
                originalProductOrderNo,
                productOrderItemList
            )
        }

        /**
         * Parcel calls this to allocate arrays of this type, so slots start as null.
         */
        override fun newArray(size: Int): Array<WholesaleCreateOrder?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WholesaleCreateOrder> = Creator()
    }
}
