/*
 * Carries a wholesale purchase order (totals, payment, status, supplier, cashier, flags, remark,
 * order number and item list) between Android components by flattening it into a Parcel.
 * writeToParcel and CREATOR.createFromParcel walk the fields in the same sequence, and a Parcel
 * has no field names, so adding, removing or reordering a field in one requires the same change in
 * the other.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

data class WholesaleCreatePurchaseOrder(
    var totalAmount: BigDecimal,
    var totalQuantity: BigDecimal,
    var receivedAmount: BigDecimal,
    var payMethod: String,
    var payMethodCode: Int,
    var status: Int,
    var supplierUid: Long?,
    var cashierUid: Long,
    var isMergeLastProductBuyPrice: Int,
    var isPrint: Int,
    var remark: String?,
    var orderNumber: String?,
    var productPurchaseRecordList: ArrayList<WholesalePurchaseOrderItem>,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(totalAmount)
        parcel.writeSerializable(totalQuantity)
        parcel.writeSerializable(receivedAmount)
        parcel.writeString(payMethod)
        parcel.writeInt(payMethodCode)
        parcel.writeInt(status)
        // A nullable Long is written as a presence flag, 1 followed by the value or 0 alone, so
        // the reader knows whether a long follows.
        if (supplierUid != null) {
            parcel.writeInt(1)
            // The explicit cast is needed because supplierUid is a var, so Kotlin cannot
            // smart-cast it after the null check.
            parcel.writeLong(supplierUid as Long)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeLong(cashierUid)
        parcel.writeInt(isMergeLastProductBuyPrice)
        parcel.writeInt(isPrint)
        parcel.writeString(remark)
        parcel.writeString(orderNumber)
        // The list is written as its size followed by each item, which requires
        // WholesalePurchaseOrderItem to be Serializable; an empty list writes just 0.
        parcel.writeInt(productPurchaseRecordList.size)
        productPurchaseRecordList.forEach {
            parcel.writeSerializable(it)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WholesaleCreatePurchaseOrder> {
        /**
         * Reads values positionally in the order writeToParcel wrote them; payMethod uses !!
         * because the writer never stores null for it.
         */
        override fun createFromParcel(parcel: Parcel): WholesaleCreatePurchaseOrder {
            return WholesaleCreatePurchaseOrder(
                parcel.readSerializable() as BigDecimal,
                parcel.readSerializable() as BigDecimal,
                parcel.readSerializable() as BigDecimal,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                if ((parcel.readInt() != 0)) parcel.readLong() else null,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                ArrayList<WholesalePurchaseOrderItem>().apply {
                    // The size must be read before the items; with size 0, repeat adds nothing and
                    // an empty list results.
                    val size = parcel.readInt()
                    repeat(size) {
                        add(parcel.readSerializable() as WholesalePurchaseOrderItem)
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<WholesaleCreatePurchaseOrder?> {
            return arrayOfNulls(size)
        }
    }
}
