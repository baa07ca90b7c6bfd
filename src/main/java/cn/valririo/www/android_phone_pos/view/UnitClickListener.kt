/*
 * Callback fired when a unit name is tapped in ProductUnitAdapter.
 */
package cn.valririo.www.android_phone_pos.view

interface UnitClickListener {
    fun onUnitClick()
}
