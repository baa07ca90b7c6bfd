/*
 * Serializable group with a uid, a maximum selection count and a nullable package product list.
 */
package cn.valririo.www.mo.couponPaySwitch

import java.io.Serializable

data class GroupSelectPackageProduct(
    var groupUid: Long,
    var maxSelectCount: Int,
    var packageProductList: MutableList<PackageProduct>?
) :
    Serializable
