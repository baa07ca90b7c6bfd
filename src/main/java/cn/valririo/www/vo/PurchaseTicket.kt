/*
 * Carries one purchase ticket's cashier, customer, amounts, payment and order identifiers, and
 * implements Parcelable by hand so a ticket can be passed through a Parcel. writeToParcel writes
 * the thirteen fields in declaration order, and CREATOR.createFromParcel reads them back in that
 * same order into the constructor, so the two sequences must stay aligned.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

data class PurchaseTicket(
    val cashierUid: Long,
    val customerUid: Long,
    val datetime: String,
    val discount: BigDecimal,
    val payMethod: String,
    val refund: Int,
    val sn: String,
    val sysUpdateTime: String,
    val totalAmount: BigDecimal,
    val totalProfit: BigDecimal,
    val uid: Long,
    val userId: Int,
    val webOrderNo: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(cashierUid)
        parcel.writeLong(customerUid)
        parcel.writeString(datetime)
        // BigDecimal has no Parcel primitive, so discount and the two totals go through Java
        // serialization and are cast back on read.
        parcel.writeSerializable(discount)
        parcel.writeString(payMethod)
        parcel.writeInt(refund)
        parcel.writeString(sn)
        parcel.writeString(sysUpdateTime)
        parcel.writeSerializable(totalAmount)
        parcel.writeSerializable(totalProfit)
        parcel.writeLong(uid)
        parcel.writeInt(userId)
        parcel.writeString(webOrderNo)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each read must match the type and position of its write, because a Parcel has no field names
     * and swapping two lines would misread every later value.
     */
    companion object CREATOR : Parcelable.Creator<PurchaseTicket> {
        override fun createFromParcel(parcel: Parcel): PurchaseTicket {
            return PurchaseTicket(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readSerializable() as BigDecimal,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readSerializable() as BigDecimal,
                parcel.readSerializable() as BigDecimal,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        /**
         * Every slot in the returned array starts as null.
         */
        override fun newArray(size: Int): Array<PurchaseTicket?> {
            return arrayOfNulls(size)
        }
    }
}
