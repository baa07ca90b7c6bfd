/*
 * Packs four int page settings into an Android Parcel. Its CREATOR is called directly by
 * WholesalePrintPaperSetting, so its read order also fixes that class's layout.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable

/**
 * The fields are var, so holders can change the settings in place after unparceling.
 */
data class WholesalePrintPaperPage(
    var pageCalc: Int,
    var pageNum: Int,
    var showFooter: Int,
    var showHeader: Int
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<WholesalePrintPaperPage> {
        override fun createFromParcel(parcel: Parcel) =
            WholesalePrintPaperPage(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )

        override fun newArray(size: Int): Array<WholesalePrintPaperPage?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Read back in this exact order, since the Parcel stores the ints without names.
        parcel.writeInt(pageCalc)
        parcel.writeInt(pageNum)
        parcel.writeInt(showFooter)
        parcel.writeInt(showHeader)
    }

}
