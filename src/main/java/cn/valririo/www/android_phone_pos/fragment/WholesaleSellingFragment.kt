package cn.valririo.www.android_phone_pos.fragment

/**
 * The product selection page of a purchase (or a sale) outside the main screen: the selling page
 * with the price type given (3: purchase prices, "done" opens the purchase cart); back closes the
 * hosting screen.
 */
class WholesaleSellingFragment : SellingProductFragment() {

    companion object {
        @JvmStatic
        fun newInstance(priceType: Int): WholesaleSellingFragment {
            val fragment = WholesaleSellingFragment()
            fragment.arguments = priceTypeArgs(priceType)
            return fragment
        }

        /** Purchase mode, the mode WholesalePurchaseActivity sets. */
        @JvmField
        val FACTORY = Factory
    }

    object Factory {
        fun newInstance(): WholesaleSellingFragment = WholesaleSellingFragment.newInstance(PRICE_TYPE_PURCHASE)
    }
}
