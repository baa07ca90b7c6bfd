/*
 * Carries a wholesale customer record, including nullable address, debt amounts, discount and
 * category id, across Android components through a Parcel. The reader in CREATOR consumes values
 * in exactly the sequence writeToParcel produces them, so both must change together.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

data class WholesaleCustomer(
    val address: String?,
    var initialDebtMoney: BigDecimal?,
    var debtMoney: BigDecimal?,
    val name: String,
    val remarks: String?,
    val tel: String,
    val uid: Long,
    val userId: Int,
    val originInitialDebtMoney: BigDecimal?,
    val discount: BigDecimal?,
    val customerCategoryUid: Long?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        // writeSerializable accepts null, and the reader casts to BigDecimal?, so a missing debt
        // amount round-trips as null.
        parcel.writeSerializable(initialDebtMoney)
        parcel.writeSerializable(debtMoney)
        parcel.writeString(name)
        parcel.writeString(remarks)
        parcel.writeString(tel)
        parcel.writeLong(uid)
        parcel.writeInt(userId)
        parcel.writeSerializable(originInitialDebtMoney)
        parcel.writeSerializable(discount)
        // customerCategoryUid is a val, so it smart-casts to Long here; the 1/0 flag tells the
        // reader whether a long follows.
        if (customerCategoryUid != null) {
            parcel.writeInt(1)
            parcel.writeLong(customerCategoryUid)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WholesaleCustomer> {
        /**
         * name and tel use !! because they are non-null properties, so the writer never stores
         * null for them.
         */
        override fun createFromParcel(parcel: Parcel): WholesaleCustomer {
            return WholesaleCustomer(
                parcel.readString(),
                parcel.readSerializable() as BigDecimal?,
                parcel.readSerializable() as BigDecimal?,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readSerializable() as BigDecimal?,
                parcel.readSerializable() as BigDecimal?,
                if (parcel.readInt() != 0) {
                    // The long is read only when the flag is non-zero; reading it unconditionally
                    // would misalign every later read.
                    parcel.readLong()
                } else {
                    null
                }
            )
        }

        override fun newArray(size: Int): Array<WholesaleCustomer?> {
            return arrayOfNulls(size)
        }
    }
}
