/*
 * Carries a product uid and supplier name through an Android Parcel, where createFromParcel must
 * read the long, then the string, in the order writeToParcel writes them.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable

data class WholesaleLastSupplier(
    val productUid: Long,
    val supplierName: String
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<WholesaleLastSupplier> {
        override fun createFromParcel(parcel: Parcel) =
            WholesaleLastSupplier(
                parcel.readLong(),
                parcel.readString()!!
            )

        override fun newArray(size: Int): Array<WholesaleLastSupplier?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(productUid)
        parcel.writeString(supplierName)
    }
}
