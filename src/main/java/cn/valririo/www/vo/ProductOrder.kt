/*
 * Carries one order's customer, pricing and status fields so Android can pass it between
 * components inside a Parcel. writeToParcel flattens all seventeen fields in declaration order,
 * and Creator.createFromParcel reads them back in exactly that order. A Parcel stores no field
 * names, so the two sequences must stay aligned field for field. The companion's CREATOR is what
 * the platform uses to rebuild an instance on the receiving side.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

data class ProductOrder(
    val comment: String,
    val customerAddress: String,
    val customerId: Int,
    val customerName: String,
    val customerNumber: String,
    val customerTel: String,
    val discount: BigDecimal,
    val guiderUid: Long,
    val id: Int,
    val orderNo: String,
    val originalPrice: BigDecimal,
    val paymentMethod: String,
    val state: Int,
    val storeId: Int,
    val time: String,
    val totalAmount: BigDecimal,
    val updateTime: String,
) : Parcelable {
    /**
     * Returns zero because no field is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(output: Parcel, flags: Int) {
        output.writeString(comment)
        output.writeString(customerAddress)
        output.writeInt(customerId)
        output.writeString(customerName)
        output.writeString(customerNumber)
        output.writeString(customerTel)
        // Each BigDecimal amount goes through Java serialization rather than a primitive write, so
        // its exact scale and digits survive, for example 12.50 stays 12.50 and does not become
        // 12.5.
        output.writeSerializable(discount)
        output.writeLong(guiderUid)
        output.writeInt(id)
        output.writeString(orderNo)
        output.writeSerializable(originalPrice)
        output.writeString(paymentMethod)
        output.writeInt(state)
        output.writeInt(storeId)
        output.writeString(time)
        output.writeSerializable(totalAmount)
        output.writeString(updateTime)
    }

    class Creator : Parcelable.Creator<ProductOrder> {
        override fun createFromParcel(input: Parcel): ProductOrder {
            // Reads must mirror writeToParcel's order and types exactly. Otherwise a string slot
            // could be read as an int, and every later field would shift. The !! assertions hold
            // for data written by writeToParcel, since it writes only non-null strings.
            return ProductOrder(
                comment = input.readString()!!,
                customerAddress = input.readString()!!,
                customerId = input.readInt(),
                customerName = input.readString()!!,
                customerNumber = input.readString()!!,
                customerTel = input.readString()!!,
                discount = input.readSerializable() as BigDecimal,
                guiderUid = input.readLong(),
                id = input.readInt(),
                orderNo = input.readString()!!,
                originalPrice = input.readSerializable() as BigDecimal,
                paymentMethod = input.readString()!!,
                state = input.readInt(),
                storeId = input.readInt(),
                time = input.readString()!!,
                totalAmount = input.readSerializable() as BigDecimal,
                updateTime = input.readString()!!,
            )
        }

        /**
         * Supplies a typed array for the platform to fill when a list of orders is unparcelled.
         */
        override fun newArray(size: Int): Array<ProductOrder?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductOrder> = Creator()
    }
}
