/*
 * Pairs an optional numeric uid with a mutable name and parcels them for Android component
 * transfer. Because the uid may be null, writeToParcel first writes a presence flag, and
 * Creator.createFromParcel uses that flag to decide whether a long follows.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable

data class ProductSpecificationAttribute(
    val productSpecificationAttributeUid: Long?,
    var productSpecificationAttributeName: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(output: Parcel, flags: Int) {
        // Null uid writes 0 then the name; a uid of 42 writes 1, then 42, then the name.
        if (productSpecificationAttributeUid != null) {
            output.writeInt(1)
            output.writeLong(productSpecificationAttributeUid)
        } else {
            output.writeInt(0)
        }
        // The name is a var, so the parcel holds whatever value it has at write time.
        output.writeString(productSpecificationAttributeName)
    }

    class Creator : Parcelable.Creator<ProductSpecificationAttribute> {
        override fun createFromParcel(input: Parcel): ProductSpecificationAttribute {
            // A non-zero flag means a long follows. With zero, no long is read and the next value
            // is the name.
            return ProductSpecificationAttribute(
                productSpecificationAttributeUid = if (input.readInt() != 0) input.readLong() else null,
                productSpecificationAttributeName = input.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ProductSpecificationAttribute?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductSpecificationAttribute> = Creator()
    }
}
