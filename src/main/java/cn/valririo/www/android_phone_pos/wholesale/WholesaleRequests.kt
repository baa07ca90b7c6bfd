package cn.valririo.www.android_phone_pos.wholesale

/**
 * Customer-category requests of the wholesale settings under the name that screen uses; the
 * requests are those of {@link ProductZdwlRequests}.
 */
object WholesaleRequests {

    @JvmStatic
    fun saveCustomerCategory(customerCategoryName: String, categoryUid: Long?, requestTag: String) {
        ProductZdwlRequests.saveCustomerCategory(customerCategoryName, categoryUid, requestTag)
    }

    @JvmStatic
    fun logicDeleteCustomerCategory(categoryUid: Long, requestTag: String) {
        ProductZdwlRequests.logicDeleteCustomerCategory(categoryUid, requestTag)
    }
}
