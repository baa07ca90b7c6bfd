/*
 * Describes one template entry and flattens it into a Parcel for WholesalePrintTemplate's list
 * encoding. Equality and hashing are overridden to look only at item. The data-class copy and
 * component functions still cover every field, but comparisons do not.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

data class WholesalePrintTemplateItem @JvmOverloads constructor(
    var attribute: String,
    var flag: Int,
    val item: String,
    var width: BigDecimal,
    var seq: Int = 0
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(attribute)
        dest.writeInt(flag)
        dest.writeString(item)
        // width travels as a Serializable and is cast back to BigDecimal on read. The field order
        // here must match createFromParcel.
        dest.writeSerializable(width)
        dest.writeInt(seq)
    }

    companion object CREATOR : Parcelable.Creator<WholesalePrintTemplateItem> {
        override fun createFromParcel(parcel: Parcel): WholesalePrintTemplateItem {
            val attribute = parcel.readString()!!
            val flag = parcel.readInt()
            val item = parcel.readString()!!
            val width = parcel.readSerializable() as BigDecimal
            val seq = parcel.readInt()

            return WholesalePrintTemplateItem(
                attribute, flag, item, width, seq
            )
        }

        override fun newArray(size: Int): Array<WholesalePrintTemplateItem?> {
            return arrayOfNulls(size)
        }
    }

    // Items are identified by their item key alone
    override fun equals(other: Any?): Boolean {
        // Two entries with the same item but a different width or seq compare equal, so a list's
        // indexOf or remove, or a set, treats them as one.
        return if (other !is WholesalePrintTemplateItem) false
        else item == other.item
    }

    /**
     * Hashes item only, to stay consistent with equals.
     */
    override fun hashCode(): Int {
        return item.hashCode()
    }


}
