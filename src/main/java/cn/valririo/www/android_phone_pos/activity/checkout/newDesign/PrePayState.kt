/*
 * Mutable holder for a pre-pay amount, a pay result code and a payable flag.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

class PrePayState {
    var prePay = 0

    var payResultCode = 0

    var isPayable = false
}
