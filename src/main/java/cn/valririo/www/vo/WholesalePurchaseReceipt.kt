/*
 * Lets a wholesale purchase receipt travel between Android components as a Parcelable.
 * writeToParcel flattens every property in a fixed order, and Creator.createFromParcel rebuilds
 * the object by reading that same order back, with CREATOR exposing the creator to the platform.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable

import java.math.BigDecimal

data class WholesalePurchaseReceipt(
    var supplierName: String,
    var orderNumber: String,
    var remarks: String?,
    var createdDateTime: String,
    var updatedDateTime: String?,
    var totalAmount: BigDecimal?,
    var receivedAmount: BigDecimal?,
    var quantity: BigDecimal,
    var status: Int,
    var printCount: Int,
    var payMethod: String,
    var payMethodCode: Int,
    var jobNumber: String?,
    var cashierUid: Long?,
    var supplierUid: Long,
    var supplierTel: String?,
    var supplierAddress: String?,
    var unSettlementAmount: BigDecimal?,
    var supplierTotalAmount: BigDecimal?
) : Parcelable {

    /**
     * The field order here is the wire format, and createFromParcel must read the same sequence,
     * so adding or moving a property means changing both in step.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(supplierName)
        parcel.writeString(orderNumber)
        parcel.writeString(remarks)
        parcel.writeString(createdDateTime)
        parcel.writeString(updatedDateTime)
        // Parcel has no dedicated BigDecimal writer, so amounts go through Java serialization, and
        // a null amount is written as null and read back as null.
        parcel.writeSerializable(totalAmount)
        parcel.writeSerializable(receivedAmount)
        parcel.writeSerializable(quantity)
        parcel.writeInt(status)
        parcel.writeInt(printCount)
        parcel.writeString(payMethod)
        parcel.writeInt(payMethodCode)
        parcel.writeString(jobNumber)
        // Presence flag followed by the value for the nullable cashier id
        if (cashierUid != null) {
            parcel.writeInt(1)
            // The !! is needed because a var property cannot be smart-cast after the null check.
            parcel.writeLong(cashierUid!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeLong(supplierUid)
        parcel.writeString(supplierTel)
        parcel.writeString(supplierAddress)
        parcel.writeSerializable(unSettlementAmount)
        parcel.writeSerializable(supplierTotalAmount)
    }

    /**
     * Zero means no file descriptors are among the written contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<WholesalePurchaseReceipt> {
        override fun createFromParcel(parcel: Parcel): WholesalePurchaseReceipt {
            // Each !! throws if a null string arrives for a non-null property, and the flag int
            // decides whether a cashier id long follows.
            return WholesalePurchaseReceipt(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readSerializable() as BigDecimal?,
                parcel.readSerializable() as BigDecimal?,
                parcel.readSerializable() as BigDecimal,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readSerializable() as BigDecimal?,
                parcel.readSerializable() as BigDecimal?,
            )
        }

        override fun newArray(size: Int): Array<WholesalePurchaseReceipt?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WholesalePurchaseReceipt> = Creator()
    }
}
