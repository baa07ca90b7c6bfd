/*
 * Carries a named print template as three item lists (body, footer and header), plus paper style
 * and template type, and flattens it into an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel must walk the fields in exactly the same order. Each item is handed to
 * WholesalePrintTemplateItem's own parcel code.
 */
package cn.valririo.www.vo

import android.os.Parcel
import android.os.Parcelable

data class WholesalePrintTemplate(
    val bodyList: ArrayList<WholesalePrintTemplateItem>,
    val footerList: ArrayList<WholesalePrintTemplateItem>,
    val headerList: ArrayList<WholesalePrintTemplateItem>,
    val name: String,
    var paperStyle: String,
    val templateType: Int
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Each list is written as its size followed by that many item records. For example, a body of
     * 2 items with an empty footer and header yields 2, item, item, 0, 0, then the three scalar
     * fields. Items get flags 0 rather than the caller's flags.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(bodyList.size)
        bodyList.forEach {
            it.writeToParcel(dest, 0)
        }
        dest.writeInt(footerList.size)
        footerList.forEach {
            it.writeToParcel(dest, 0)
        }
        dest.writeInt(headerList.size)
        headerList.forEach {
            it.writeToParcel(dest, 0)
        }

        dest.writeString(name)
        dest.writeString(paperStyle)
        dest.writeInt(templateType)
    }

    /**
     * Reads back in write order: body, footer, header, name, paperStyle, templateType. Reordering
     * either side shifts every later read onto the wrong data.
     */
    companion object CREATOR : Parcelable.Creator<WholesalePrintTemplate> {
        override fun createFromParcel(parcel: Parcel): WholesalePrintTemplate {
            val bodyListSize = parcel.readInt()
            // The size read just before serves as both initial capacity and loop count, so a size
            // of 0 gives an empty list and consumes no item records.
            val bodyList = ArrayList<WholesalePrintTemplateItem>(bodyListSize).apply {
                for (i in 0 until bodyListSize) {
                    add(WholesalePrintTemplateItem.CREATOR.createFromParcel(parcel))
                }
            }
            val footerListSize = parcel.readInt()
            val footerList = ArrayList<WholesalePrintTemplateItem>(footerListSize).apply {
                for (i in 0 until footerListSize) {
                    add(WholesalePrintTemplateItem.CREATOR.createFromParcel(parcel))
                }
            }
            val headerListSize = parcel.readInt()
            val headerList = ArrayList<WholesalePrintTemplateItem>(headerListSize).apply {
                for (i in 0 until headerListSize) {
                    add(WholesalePrintTemplateItem.CREATOR.createFromParcel(parcel))
                }
            }

            // Both strings were written from non-null properties, and the assertion restores the
            // non-null type that the constructor requires.
            val name = parcel.readString()!!
            val paperStyle = parcel.readString()!!
            val templateType = parcel.readInt()

            return WholesalePrintTemplate(
                bodyList, footerList, headerList, name, paperStyle, templateType
            )
        }

        override fun newArray(size: Int): Array<WholesalePrintTemplate?> {
            return arrayOfNulls(size)
        }
    }
}
