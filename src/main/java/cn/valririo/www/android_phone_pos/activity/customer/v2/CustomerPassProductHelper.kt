/*
 * Provides helpers for pass products (通票): turning a customer's checked passes into sale lines,
 * checking a pass's combo group before opening combo selection, filtering passes by state, binding
 * a pass to a list row, and resolving cashier and guider names. Both sale-entry paths set
 * RamState.sessionData.saleData.passMode to 1 before adding products or opening the combo screen.
 * Lookups go straight to DAO singletons on each call, with nothing cached between calls. Date-time
 * values are strings compared lexicographically against DateUtil.getDateTimeStr(), so ordering
 * holds only when both sides share that fixed-width format.
 */
package cn.valririo.www.android_phone_pos.activity.customer.v2

import android.content.Context
import android.text.TextUtils
import app.checkout.discount3.TimeExpression
import app.checkout.promotion.PromotionRule
import app.common.util.ActivityNavigator
import app.data.dao.CashierDao
import app.data.dao.GuiderDao
import cn.valririo.www.database.ProductDao
import app.data.dao.PromotionComboDao
import app.data.dao.PromotionComboGroupDao
import app.util.DateUtil
import app.util.ListUtils
import app.util.StringUtil
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.mo.CheckedPassProduct
import cn.valririo.www.mo.Product
import cn.valririo.www.view.CommonAdapter.ViewHolder
import cn.valririo.www.vo.SdkPromotionCombo
import cn.valririo.www.vo.SdkPromotionComboGroup
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

/**
 * 通票 Helper
 */
class CustomerPassProductHelper {
    companion object PassProductHelper {
        /**
         * Adds one sale line per distinct product referenced by the checked passes, with quantity
         * equal to how many passes point at it, then appends the given combo products unchanged
         * and hands the whole list to the session in one call.
         */
        @JvmStatic
        fun refreshPassProducts(checkedPassProducts: List<CheckedPassProduct>, comboPassproductPlus: List<Product>) {
            val size = checkedPassProducts.size
            val pluUids = ArrayList<Long>(size)
            val pluNums = HashMap<Long, BigDecimal>()
            var selectedPassProduct: PromotionRule
            var pluUid: Long
            for (checkedPassProduct in checkedPassProducts) {
                selectedPassProduct = checkedPassProduct.passProduct
                // The pass's modifiedTime value is used as the product uid key for both the query
                // list and the quantity map.
                pluUid = selectedPassProduct.modifiedTime
                pluUids.add(pluUid)
                // Counts repeats per uid, e.g. three passes with uids 5, 5, 7 give pluNums {5: 2,
                // 7: 1} while pluUids holds 5, 5, 7.
                if (pluNums[pluUid] == null) {
                    pluNums[pluUid] = BigDecimal.ONE
                } else {
                    pluNums[pluUid] = pluNums[pluUid]!!.add(BigDecimal.ONE)
                }
                // Each checked pass registers its expireTime with the session, once per pass,
                // duplicates included.
                RamState.sessionData.addExpectedUid(selectedPassProduct.expireTime)
            }
            val sdkProducts = ProductDao.getInstance().queryByUids(pluUids)
            val products = ArrayList<Product>()
            for (sdkProduct in sdkProducts) {
                // Quantity comes from the count map, so each returned product gets its full repeat
                // count in a single line.
                val qty = pluNums[sdkProduct.uid]
                products.add(Product(sdkProduct, qty))
            }
            if (!comboPassproductPlus.isEmpty()) {
                products.addAll(comboPassproductPlus)
            }
            val sessionData = RamState.sessionData
            // Pass mode is set before the products are added so the session already carries it
            // when it receives them.
            sessionData.saleData.passMode = 1
            sessionData.addPluProducts(products)
        }

        /**
         * Validates the combo group linked to the pass and, only if every check passes, switches
         * to pass mode and opens combo selection; each failed check shows its own toast and
         * returns without changing state.
         */
        @JvmStatic
        fun showComboGroupDialog(activity: BaseActivity, usePassProduct: PromotionRule) {
            val groupUid = usePassProduct.groupId
            // Groups and combo items are both looked up by promotionRuleUid equal to the pass's
            // groupId; only the first group found is used.
            val comboGroups = PromotionComboGroupDao.getInstance()
                .query("promotionRuleUid=?", arrayOf(groupUid.toString()))
            var targetGroup: SdkPromotionComboGroup? = null
            var comboProducts: List<SdkPromotionCombo>? = null
            if (ListUtils.isNotEmpty(comboGroups)) {
                comboProducts = PromotionComboDao.getInstance()
                    .query("promotionRuleUid=?", arrayOf(groupUid.toString()))
                if (comboProducts.size == 0) {
                    ManagerApp.getInstance().showToastRes(R.string.combo_product_not_exist)
                    return
                }
                val sdkPromotionRule = comboGroups[0].sdkPromotionRule
                if (sdkPromotionRule == null) {
                    ManagerApp.getInstance().showToastRes(R.string.combo_rule_not_exist)
                    return
                }
                if (sdkPromotionRule.enable == 0) {
                    ManagerApp.getInstance().showToastRes(R.string.combo_disable)
                    return
                }
                val startDatetime = sdkPromotionRule.startDatetime
                val endDatetime = sdkPromotionRule.endDatetime
                val curTime = DateUtil.getDateTimeStr()
                // Rejects a rule whose start is still after now; a null start or end bound is
                // treated as open.
                if (startDatetime != null && startDatetime.compareTo(curTime) > 0) {
                    ManagerApp.getInstance().showToastRes(R.string.combo_expired)
                    return
                }
                if (endDatetime != null && endDatetime.compareTo(curTime) < 0) {
                    ManagerApp.getInstance().showToastRes(R.string.combo_expired)
                    return
                }
                // After the date window, the current moment must also match the rule's cron
                // expression and not fall in its excluded dates.
                if (!TimeExpression.matchesDateRule(Date(), sdkPromotionRule.cronExpression, sdkPromotionRule.excludeDateTime)) {
                    ManagerApp.getInstance().showToastRes(R.string.combo_not_in_time)
                    return
                }
                // A single missing or disabled product in the combo blocks the whole combo.
                for (comboProduct in comboProducts) {
                    val sdkProduct = comboProduct.sdkProduct
                    if (sdkProduct == null || sdkProduct.enable == 0) {
                        ManagerApp.getInstance().showToastRes(R.string.combo_can_not_use)
                        return
                    }
                }
                targetGroup = comboGroups[0]
            }
            val group = targetGroup
            // Null here means no group row was found, since every other failure already returned.
            if (group == null) {
                ManagerApp.getInstance().showToastRes(R.string.combo_product_not_exist)
            } else {
                RamState.sessionData.saleData.passMode = 1

                // Passes the validated combo items plus the group's name and price range; the
                // trailing -1 is forwarded as given.
                ActivityNavigator.openComboSelect(
                    activity,
                    group.comboName,
                    comboProducts,
                    group.comboPrice,
                    group.comboPriceMax,
                    -1
                )
            }
        }

        /**
         * Returns a new list of the passes matching filterMode, keeping input order; a null input
         * or an unknown mode yields an empty list.
         */
        @JvmStatic
        fun filterPassProducts(checkedPassProducts: List<CheckedPassProduct>?, filterMode: Int): List<CheckedPassProduct> {
            val ret = ArrayList<CheckedPassProduct>()
            if (checkedPassProducts != null) {
                for (checkedPassProduct in checkedPassProducts) {
                    val passProduct = checkedPassProduct.passProduct
                    // The pass's memo is read as its end date-time string; now is fetched again
                    // for each pass.
                    val expectDate = passProduct.memo
                    val now = DateUtil.getDateTimeStr()
                    when (filterMode) {
                        // Mode 0 keeps passes with remaining quantity whose memo is set and
                        // already earlier than now.
                        0 -> {
                            if (!StringUtil.isNullOrEmpty(expectDate) && expectDate.compareTo(now) < 0 && passProduct.quantityLimit > 0) {
                                ret.add(checkedPassProduct)
                            }
                        }
                        // Mode 1 keeps passes whose quantityLimit is zero or negative, whatever
                        // their dates.
                        1 -> {
                            if (passProduct.quantityLimit <= 0) {
                                ret.add(checkedPassProduct)
                            }
                        }
                        // Mode 2 keeps passes with non-zero mode and remaining quantity, unless a
                        // set memo is already earlier than now; an empty memo counts as not yet
                        // past.
                        2 -> {
                            if (passProduct.mode != 0 && passProduct.quantityLimit > 0) {
                                if (!StringUtil.isNullOrEmpty(expectDate)) {
                                    if (expectDate.compareTo(now) < 0) {
                                        continue
                                    }
                                }
                                ret.add(checkedPassProduct)
                            }
                        }
                    }
                }
            }
            return ret
        }

        /**
         * Binds a pass row without the effective-date variant, i.e. the end-date display driven by
         * memo alone.
         */
        @JvmStatic
        fun bindPassProductItem(context: Context?, holder: ViewHolder?, passProduct: PromotionRule?) {
            bindPassProductItemDetail(context, holder, passProduct, false)
        }

        /**
         * Fills name, usage and date views of a row; every input may be null, in which case the
         * matching texts render as null values or are skipped.
         */
        @JvmStatic
        fun bindPassProductItemDetail(context: Context?, holder: ViewHolder?, passProduct: PromotionRule?, showEffective: Boolean) {
            holder?.setText(R.id.name_tv, passProduct?.name)
            val stepCount = passProduct?.stepCount
            // Any stepCount other than 1 shows unlimited times; a null stepCount falls through to
            // the counted branch.
            if (stepCount != null && stepCount != 1) {
                holder?.setText(R.id.info_msg_tv, "${passProduct?.uid} ${context?.getString(R.string.not_limit_times)}")
                holder?.setText(R.id.remain_time_tv, context?.getString(R.string.not_limit_times))
            } else {
                // Counted passes show uid, overrideDays and the times label, with quantityLimit as
                // the remaining count.
                holder?.setText(R.id.info_msg_tv, "${passProduct?.uid} x ${passProduct?.overrideDays}${context?.getString(R.string.times)}")
                holder?.setText(R.id.remain_time_tv, context?.getString(R.string.remain_time, passProduct?.quantityLimit))
            }

            var dateTime: String?
            val expectDate = passProduct?.memo
            if (showEffective) {
                // With showEffective, calcMode picks the range: 0 is unlimited, 1 derives start
                // and end, 2 uses startDate through memo, and null or any other value shows an
                // empty string.
                val calcMode = passProduct?.calcMode
                if (calcMode == null || calcMode != 0) {
                    if (calcMode == null || calcMode != 1) {
                        if (calcMode == null || calcMode != 2) {
                            dateTime = ""
                        } else {
                            val startDate = passProduct?.startDate
                            // Each date shown keeps its first ten characters, the year-month-day
                            // part, with dashes turned into slashes.
                            val strStartDate = if (startDate == null) context?.getString(R.string.null_str) as String else startDate.toString().substring(0, 10).replace("-", "/")
                            dateTime = "$strStartDate — "
                            dateTime += expectDate?.substring(0, 10)?.replace("-", "/")
                        }
                    } else {
                        // For calcMode 1 the start is description, or now if empty, and the end is
                        // memo, or start plus maxDays if memo is empty.
                        val overrideDate: String? = if (TextUtils.isEmpty(passProduct?.description)) DateUtil.getDateTimeStr() else passProduct?.description
                        val newExpectDate: String? = if (TextUtils.isEmpty(passProduct?.memo)) DateUtil.getDateTimeAfterDays(overrideDate, passProduct?.maxDays) else passProduct?.memo
                        val strStartDate = overrideDate?.substring(0, 10)?.replace("-", "/")
                        dateTime = "$strStartDate — "
                        dateTime += newExpectDate?.substring(0, 10)?.replace("-", "/")
                    }
                } else {
                    dateTime = context?.getString(R.string.exp_unlimited)
                }
            } else if (StringUtil.isNullOrEmpty(expectDate)) {
                dateTime = context?.getString(R.string.exp_unlimited)
            } else {
                val start = passProduct?.description
                val strStartDate = if (start.isNullOrEmpty()) context?.getString(R.string.null_str) as String else start.toString().substring(0, 10).replace("-", "/")
                dateTime = "$strStartDate — "
                dateTime += expectDate?.substring(0, 10)?.replace("-", "/")
            }
            holder?.setText(R.id.exp_date_tv, dateTime)
        }

        /**
         * Returns the first matching cashier's name, or the null label when userUid is null, zero
         * or not found.
         */
        fun getCashierName(context: Context, userUid: Long?): String {
            var name = context.getString(R.string.null_str)
            if (userUid != null && userUid != 0L) {
                val cashierList = CashierDao.getInstance().query("uid=?", arrayOf(userUid.toString()))
                if (cashierList.isEmpty()) {
                    return name
                }
                name = cashierList[0].name
            }
            return name
        }

        /**
         * Returns the names of the guiders found for the given uids, one per line, or the null
         * label when the list is null or no guider matches.
         */
        fun getGuiderNames(context: Context, guiderUids: List<Long>?): String {
            guiderUids ?: return context.getString(R.string.null_str)
            val list = GuiderDao.getInstance().queryByUids(guiderUids)
            if (list.isEmpty()) {
                return context.getString(R.string.null_str)
            } else {
                val names = ArrayList<String?>()
                for (guider in list) {
                    names.add(guider.name)
                }
                return if (ListUtils.isNotEmpty(names)) {
                    names.joinToString("\n")
                } else {
                    ""
                }
            }
        }

    }
}
