/*
 * Carries one wholesale customer refund record through an Android Parcel field by field. The
 * Parcel constructor must read the five fields in the same order that writeToParcel writes them,
 * or every later value shifts.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

/**
 *
 * @param orderNo 单号
 * @param refundMoney 退模金额
 * @param remainRefundMoney 剩余可退模金额
 * @param payMethod 支付类型
 * @param createDateTime 日期
 */
data class CustomerRefundLogForWholeSale(
        val orderNo: String,
        val refundMoney: BigDecimal?,
        val remainRefundMoney: BigDecimal?,
        val payMethod: String?,
        val createDateTime: String,
) : Parcelable {

    /**
     * The non-null assertions throw if the order number or date was written as null. The two
     * amounts and the pay method may come back null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readSerializable() as BigDecimal?,
            parcel.readSerializable() as BigDecimal?,
            parcel.readString(),
            parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderNo)
        // The BigDecimal values go through Java serialization, so null amounts survive the round
        // trip.
        parcel.writeSerializable(refundMoney)
        parcel.writeSerializable(remainRefundMoney)
        parcel.writeString(payMethod)
        parcel.writeString(createDateTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the CREATOR name when unparcelling. QueryCustomerRefundLogResponseDTO also
     * calls it directly for each nested record.
     */
    companion object CREATOR : Parcelable.Creator<CustomerRefundLogForWholeSale> {
        override fun createFromParcel(parcel: Parcel): CustomerRefundLogForWholeSale {
            return CustomerRefundLogForWholeSale(parcel)
        }

        override fun newArray(size: Int): Array<CustomerRefundLogForWholeSale?> {
            return arrayOfNulls(size)
        }
    }
}
