/*
 * Carries the paging, query type, time range and optional filters of a cloud wholesale receipt
 * query, so it can pass between Android components as a Parcelable. writeToParcel writes the
 * fields in a fixed order, and Creator.createFromParcel reads them back in that same order, so
 * both must change together.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable

/**
 * 云端批发小票查询参数
 */
data class WholesaleQueryReceipt(
    /**
     * 每页数量
     */
    var pageSize: Int,
    /**
     * 页码
     */
    var curPage: Int,
    /**
     *查询类型
     */

    var queryType: Int,
    /**
     *查询开始时间
     */

    var startTime: String,
    /**
     *查询结束时间
     */

    var endTime: String,
    /**
     * 工号
     */
    var jobNumber: String?,
    /**
     * 客户uid
     */
    var customerUid: Long?,
    /**
     * 网单号或小票单号
     */
    var webOrderNoOrTicketOrderNo: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(pageSize)
        parcel.writeInt(curPage)
        parcel.writeInt(queryType)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeString(jobNumber)
        // customerUid is a var, so it is read once into a local that the null check can
        // smart-cast. When present it is written as a 1 flag followed by the long; when null it is
        // a lone 0.
        val uid = customerUid
        if (uid != null) {
            parcel.writeInt(1)
            parcel.writeLong(uid)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(webOrderNoOrTicketOrderNo)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<WholesaleQueryReceipt> {

        override fun createFromParcel(parcel: Parcel): WholesaleQueryReceipt {
            // startTime and endTime are asserted non-null, so a parcel holding null in either slot
            // throws here; any nonzero flag int means a long follows.
            return WholesaleQueryReceipt(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<WholesaleQueryReceipt?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WholesaleQueryReceipt> = Creator()
    }
}
