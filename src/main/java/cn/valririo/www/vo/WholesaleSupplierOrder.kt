/*
 * Holds a supplier order's amounts, status and optional timestamps, and parcels them through an
 * Android Parcel. A hand-written writeToParcel and a matching Creator, exposed as CREATOR, do the
 * work. Both sides must keep the same field order.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

data class WholesaleSupplierOrder(
    val orderNumber: String, // 订单号
    val supplierUid: Long, // 供应商唯一标识
    val totalAmount: BigDecimal, // 订单总额
    val receivedAmount: BigDecimal, // 已收货金额
    val status: Int, // 状态
    val createdDateTime: String?, // 创建时间
    val updatedDateTime: String?, // 更新时间
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The nullable timestamps go through writeString, which accepts null, so they read back as
     * null. orderNumber is read back with !! and must not be null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderNumber)
        parcel.writeLong(supplierUid)
        parcel.writeSerializable(totalAmount)
        parcel.writeSerializable(receivedAmount)
        parcel.writeInt(status)
        parcel.writeString(createdDateTime)
        parcel.writeString(updatedDateTime)
    }

    class Creator : Parcelable.Creator<WholesaleSupplierOrder> {
        override fun createFromParcel(parcel: Parcel): WholesaleSupplierOrder {
            return WholesaleSupplierOrder(
                orderNumber = parcel.readString()!!,
                supplierUid = parcel.readLong(),
                totalAmount = parcel.readSerializable() as BigDecimal,
                receivedAmount = parcel.readSerializable() as BigDecimal,
                status = parcel.readInt(),
                createdDateTime = parcel.readString(),
                updatedDateTime = parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<WholesaleSupplierOrder?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WholesaleSupplierOrder> = Creator()
    }
}
