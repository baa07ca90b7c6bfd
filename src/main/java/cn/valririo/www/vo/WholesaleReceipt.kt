/*
 * Holds a wholesale sale receipt as a mutable data class that Android can pass between components
 * through a Parcel. writeToParcel flattens the fields in constructor order, and
 * CREATOR.createFromParcel reads them back in that exact order, so the two lists must always
 * change together. BigDecimal amounts travel through Java serialization and strings are written
 * directly. Each nullable Long id is written as an Int presence flag followed by the value.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

/**
 * customerName, webOrderNo and totalAmount are non-null here, and the reader asserts or casts them
 * as non-null. A parcel carrying null in any of them would throw when it is read.
 */
data class WholesaleReceipt(
        var customerName: String, // 客户名称
        var quantity: BigDecimal?, // 总数量
        var webOrderNo: String, // 单号
        var totalAmount: BigDecimal, // 总金额
        var receivedAmount: BigDecimal?, // 已收金额
        var comment: String?, // 备注
        var sn: String?, // 小票号
        var returnAmount: BigDecimal?, // 找零
        var datetime: String?, // 时间
        var printCount: Int, // 打印次数
        var paymentMethod: String?, // 收款方式
        var jobNumber: String?, // 操作员工號
        var originalPrice: BigDecimal?, // 原价
        var customerUid: Long?, // 客戶uid
        var discount: BigDecimal?, // 整单折扣
        var deliveryAddress: String?, //  收货地址
        var ordersource: String?, //  來源
        var shippingFee: BigDecimal?, //  运费
        var customerAddress: String?, // 客戶地址
        var customerInitialDebtMoney: BigDecimal?, // 客戶初始欠款
        var customerDebtMoney: BigDecimal?, // 客戶欠款
        var customerRemarks: String?, // 客戶備註
        var customerTel: String?, // 客戶電話
        var customerDiscount: BigDecimal?, // 客戶折扣
        var customerCategoryUid: Long?, // 客戶類別uid
        var originalOrderNo: String?, // 整单原始单据号码
        var ticketUid: Long?,  // 票据uid
        var updateTime: String?, // 更新时间
) : Parcelable {

    /**
     * A Parcel has no field names, so only the write order identifies each value. Inserting,
     * removing or reordering one call without matching createFromParcel shifts every later read
     * onto the wrong value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(customerName)
        // A nullable BigDecimal is written as is; the reader's `as?` cast turns a null back into
        // null.
        parcel.writeSerializable(quantity)
        parcel.writeString(webOrderNo)
        parcel.writeSerializable(totalAmount)
        parcel.writeSerializable(receivedAmount)
        parcel.writeString(comment)
        parcel.writeString(sn)
        parcel.writeSerializable(returnAmount)
        parcel.writeString(datetime)
        parcel.writeInt(printCount)
        parcel.writeString(paymentMethod)
        parcel.writeString(jobNumber)
        parcel.writeSerializable(originalPrice)
        // Writing `Long?` as an `Int` for null-check followed by the actual `Long` value
        parcel.writeInt(if (customerUid != null) 1 else 0)
        // The Long is written only when the flag is 1. For example, a null customerUid writes just
        // 0, while 42 writes 1 and then 42L. The reader must check the flag before it reads the
        // Long.
        customerUid?.let { parcel.writeLong(it) }
        parcel.writeSerializable(discount)
        parcel.writeString(deliveryAddress)
        parcel.writeString(ordersource)
        parcel.writeSerializable(shippingFee)
        parcel.writeString(customerAddress)
        parcel.writeSerializable(customerInitialDebtMoney)
        parcel.writeSerializable(customerDebtMoney)
        parcel.writeString(customerRemarks)
        parcel.writeString(customerTel)
        parcel.writeSerializable(customerDiscount)

        // Writing `Long?` as an `Int` for null-check followed by the actual `Long` value
        parcel.writeInt(if (customerCategoryUid != null) 1 else 0)
        // Same flag-then-value layout as customerUid, so a null id costs a single Int.
        customerCategoryUid?.let { parcel.writeLong(it) }
        parcel.writeString(originalOrderNo)
        // Writing `Long?` as an `Int` for null-check followed by the actual `Long` value
        parcel.writeInt(if (ticketUid != null) 1 else 0)
        // ticketUid uses the same layout, written just before updateTime, which is the last field.
        ticketUid?.let { parcel.writeLong(it) }
        parcel.writeString(updateTime)

    }

    /**
     * Returns 0 because no field is a file descriptor or other special object.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android looks up to
     * rebuild WholesaleReceipt instances.
     */
    companion object CREATOR : Parcelable.Creator<WholesaleReceipt> {
        /**
         * The arguments are read positionally in the same sequence writeToParcel used. Each
         * nullable Long reads its Int flag first, then reads a Long only when the flag is nonzero.
         */
        override fun createFromParcel(parcel: Parcel): WholesaleReceipt {
            return WholesaleReceipt(
                    parcel.readString()!!,
                    parcel.readSerializable() as? BigDecimal,
                    parcel.readString()!!,
                    parcel.readSerializable() as BigDecimal,
                    parcel.readSerializable() as? BigDecimal,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readSerializable() as? BigDecimal,
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readSerializable() as? BigDecimal,
                    parcel.readInt().takeIf { it != 0 }
                            ?.let { parcel.readLong().toLong() }, // customerUid 可能为 null
                    parcel.readSerializable() as? BigDecimal,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readSerializable() as? BigDecimal,
                    parcel.readString(),
                    parcel.readSerializable() as? BigDecimal,
                    parcel.readSerializable() as? BigDecimal,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readSerializable() as? BigDecimal,
                    parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() }, // customerCategoryUid 可能为 null
                    parcel.readString(),
                    parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() }, // ticketUid 可能为 null
                    parcel.readString())
        }

        /**
         * Returns an array of the requested size with every slot null, for the framework to fill.
         */
        override fun newArray(size: Int): Array<WholesaleReceipt?> {
            return arrayOfNulls(size)
        }
    }
}
