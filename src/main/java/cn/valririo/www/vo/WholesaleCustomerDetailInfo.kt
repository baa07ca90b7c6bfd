/*
 * Bundles a wholesale customer with its trade info for an Android Parcel, handing each half to
 * that type's own parcel code.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable

data class WholesaleCustomerDetailInfo(
    val customerInfo: WholesaleCustomer,
    val tradeInfo: WholesaleTradeInfo) : Parcelable {
    companion object CREATOR : Parcelable.Creator<WholesaleCustomerDetailInfo> {
        override fun createFromParcel(parcel: Parcel): WholesaleCustomerDetailInfo {
            // A Parcel is read in sequence, so this must match writeToParcel: customer data first,
            // then trade data.
            return WholesaleCustomerDetailInfo(
                WholesaleCustomer.CREATOR.createFromParcel(parcel),
                WholesaleTradeInfo.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<WholesaleCustomerDetailInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            customerInfo.writeToParcel(parcel, 0)
            tradeInfo.writeToParcel(parcel, 0)
        }
    }
}
