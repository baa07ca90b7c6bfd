/*
 * Pairs page settings with a paper style string for passing through an Android Parcel.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable

data class WholesalePrintPaperSetting(
    val page: WholesalePrintPaperPage,
    var paperStyle: String
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<WholesalePrintPaperSetting> {
        override fun createFromParcel(parcel: Parcel) =
            WholesalePrintPaperSetting(
                WholesalePrintPaperPage.CREATOR.createFromParcel(parcel),
                parcel.readString()!!
            )

        override fun newArray(size: Int): Array<WholesalePrintPaperSetting?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The page's four ints go first, so paperStyle must be read after them.
        page.writeToParcel(parcel, 0)
        parcel.writeString(paperStyle)
    }
}
