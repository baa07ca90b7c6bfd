/*
 * Converts shopping card data between the local sync tables, the SDK value objects and the
 * checkout engine's types, and reads card usage back from a DiscountedBasket.
 * calculateShoppingCardCosts takes the cart's products and keeps each session card that is
 * enabled, has a positive balance, is inside its date window, has an enabled rule and matches the
 * cart. A card matches by category basis or by its product selection rule, and each match becomes
 * a ShoppingCardCost. toShoppingCard turns such a cost into a checkout ShoppingCard. sumUseAmount
 * and buildShoppingCardResult total the amounts a discounted basket drew from the cards.
 * calculateShoppingCardCosts and findSdkShoppingCard both read the card list in
 * RamState.sessionData.saleData.shoppingCards.
 */
package cn.valririo.www.ordernum.promotion

import cn.garravan.valririo.checkout.discount.DiscountedBasket
import cn.garravan.valririo.checkout.vo.ShoppingCard
import cn.garravan.valririo.checkout.vo.ShoppingCardBasis
import cn.garravan.valririo.checkout.vo.ShoppingCardProductSelectionRule
import cn.garravan.valririo.checkout.vo.ShoppingCardProductSelectionRuleItem
import cn.garravan.valririo.sync.entity.SyncShoppingCardBasis
import cn.valririo.www.app.RamState
import cn.valririo.www.database.ProductBrandDao
import app.data.dao.ShoppingCardBasisDao as ShoppingCardBasisTable
import app.data.dao.ShoppingCardSelectionRuleDao as ShoppingCardRuleItemTable
import app.data.dao.ShoppingCardRuleDao as ShoppingCardRuleTable
import app.log.Logger
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.ShoppingCardResult
import app.util.DateUtil
import app.util.ListUtils
import app.util.NumberUtils
import app.util.StringUtil
import cn.valririo.www.vo.SdkShoppingCard
import cn.valririo.www.vo.SdkShoppingCardProductSelectionRule
import cn.valririo.www.vo.ShoppingCardCost
import java.math.BigDecimal

/**
 * 购物卡工具类
 */
object ShoppingCardHelper {

    @JvmStatic
    fun queryBasisByRuleUid(shoppingCardRuleUid: Long): List<ShoppingCardBasis> {
        // The rule uid is bound as a string argument of the query, and only uid and categoryUid of
        // each row survive the conversion.
        val syncShoppingCardBasis = ShoppingCardBasisTable.getInstance().query("shoppingCardRuleUid=?", arrayOf(shoppingCardRuleUid.toString()))
        return convertBasises(syncShoppingCardBasis)
    }

    @JvmStatic
    fun convertBasises(syncShoppingCardBasises: List<SyncShoppingCardBasis>?): List<ShoppingCardBasis> {
        // A null input gives an empty list, never null, and the output keeps the input order.
        val basiss = mutableListOf<ShoppingCardBasis>()
        if (syncShoppingCardBasises == null) {
            return basiss
        }
        for (b in syncShoppingCardBasises) {
            val basis = ShoppingCardBasis().apply {
                uid = b.uid
                categoryUid = b.categoryUid
            }
            basiss.add(basis)
        }
        return basiss
    }

    @JvmStatic
    fun toShoppingCard(shoppingCardCost: ShoppingCardCost) = ShoppingCard().apply {
        uid = shoppingCardCost.uid
        balance = shoppingCardCost.balance
        // useAmount starts at the full balance, so the card is offered for all that is left on it.
        useAmount = shoppingCardCost.balance
        shoppingCardRuleUid = shoppingCardCost.shoppingCardRuleUid
        shoppingCardBasiss = shoppingCardCost.shoppingCardBasiss
        // This is null when the cost was built from a category basis match, because
        // calculateShoppingCardCosts leaves productSelectionRule null in that case.
        selectionRule = convertRule(shoppingCardCost.productSelectionRule)
    }

    @JvmStatic
    fun queryRuleByRuleUid(shoppingCardRuleUid: Long): ShoppingCardProductSelectionRule? {
        // Only the first row found for the rule is converted, and no row gives null.
        val items = ShoppingCardRuleItemTable.getInstance().query("shoppingCardRuleUid=?", arrayOf(shoppingCardRuleUid.toString()))
        return if (items.isNotEmpty()) convertRule(items[0]) else null
    }

    @JvmStatic
    fun convertRule(sdkRule: SdkShoppingCardProductSelectionRule?): ShoppingCardProductSelectionRule? {
        if (sdkRule == null) {
            return null
        }
        val rule = ShoppingCardProductSelectionRule()
        rule.uid = sdkRule.uid
        rule.setIsIncludeAll(sdkRule.getIsIncludeAll())
        // Items are copied field by field into new checkout objects in the same order, so the
        // result shares no item objects with the SDK rule.
        val items = ArrayList<ShoppingCardProductSelectionRuleItem>(sdkRule.items.size)
        for (item in sdkRule.items) {
            val posItem = ShoppingCardProductSelectionRuleItem()
            posItem.uid = item.uid
            posItem.includeType = item.includeType
            posItem.entityType = item.entityType
            posItem.entityKey = item.entityKey
            posItem.productSelectionRuleUid = item.productSelectionRuleUid
            items.add(posItem)
        }
        rule.items = items
        return rule
    }

    @JvmStatic
    fun sumUseAmount(discountResult: DiscountedBasket?): BigDecimal {
        var useAmount = BigDecimal.ZERO
        discountResult?.let {
            for (usedCard in it.shoppingCardUseMoney) {
                Logger.log("chlll  ShoppingCard >>> ", NumberUtils.format(usedCard.realUseAmount))
                useAmount = useAmount.add(usedCard.realUseAmount)
            }
        }
        return useAmount
    }

    @JvmStatic
    fun buildShoppingCardResult(discountResult: DiscountedBasket?): ShoppingCardResult {
        // The result is built with zero and comes back unchanged when the basket is null or used
        // no card.
        var shoppingCardUseAmount = BigDecimal.ZERO
        val result = ShoppingCardResult(shoppingCardUseAmount)
        discountResult?.let {
            val usedCards = it.shoppingCardUseMoney
            if (usedCards.isNullOrEmpty()) {
                // Because let is inline, this return leaves buildShoppingCardResult itself, not
                // just the lambda.
                return result
            }
            val shoppingCostCards = ArrayList<ShoppingCardCost>(usedCards.size)
            for (c in usedCards) {
                Logger.log("chlll  ShoppingCard >>> ", NumberUtils.format(c.realUseAmount))
                // Only cards that actually paid something are counted. For example, cards using 30
                // and 0 give a total of 30 and one cost entry.
                if (c.realUseAmount.compareTo(BigDecimal.ZERO) > 0) {
                    shoppingCardUseAmount = shoppingCardUseAmount.add(c.realUseAmount)
                    // Dates come from the session card with the same uid. If there is no such
                    // card, expireDateTime and startUseDateTime stay null.
                    val sdkShoppingCard = findSdkShoppingCard(c.uid)
                    val shoppingCardCost = ShoppingCardCost()
                    shoppingCardCost.uid = c.uid
                    shoppingCardCost.amount = c.realUseAmount
                    shoppingCardCost.balance = c.balance
                    shoppingCardCost.expireDateTime = sdkShoppingCard?.expireDateTime
                    shoppingCardCost.startUseDateTime = sdkShoppingCard?.startUseDateTime
                    shoppingCardCost.name = c.shoppingCardRule.name
                    shoppingCostCards.add(shoppingCardCost)
                }
            }
            // Both fields are set only after the loop, so they hold the full total and list.
            result.shoppingCardCostAmount = shoppingCardUseAmount
            result.shoppingCardCosts = shoppingCostCards
        }
        return result
    }

    /**
     * A linear search by uid that returns null when the session list is null, empty or has no
     * match.
     */
    private fun findSdkShoppingCard(cardUid: Long): SdkShoppingCard? {
        val sdkShoppingCards = RamState.sessionData.saleData.shoppingCards
        if (sdkShoppingCards == null || sdkShoppingCards.isEmpty()) {
            return null
        }
        for (sdkShoppingCard in RamState.sessionData.saleData.shoppingCards) {
            if (cardUid == sdkShoppingCard.uid) {
                return sdkShoppingCard
            }
        }
        return null
    }

    @JvmStatic
    fun calculateShoppingCardCosts(caculateProducts: MutableList<Product>): ArrayList<ShoppingCardCost> {
        val shoppingCardCosts = arrayListOf<ShoppingCardCost>()
        // These lists gather the cart's category, product and brand uids, duplicates included. The
        // matching below checks them with contains.
        val categoryUidList: MutableList<Long> = ArrayList()
        val productUidList: MutableList<Long> = ArrayList()
        val brandUidList: MutableList<Long> = ArrayList()
        //构造可用品类列表
        for (p in caculateProducts) {
            val sdkProduct = p.sdkProduct
            var categoryUid = sdkProduct.categoryUid
            // A category uid of 0 means unset. The code then falls back to the attached SDK
            // category, and a product with neither category adds nothing to categoryUidList.
            if (categoryUid == 0L) {
                val sdkCategory = sdkProduct.sdkCategory
                categoryUid = sdkCategory?.uid ?: 0
            }

            if (categoryUid != 0L) {
                categoryUidList.add(categoryUid)
            }
            productUidList.add(sdkProduct.uid)
            // The brand is looked up once per product through the DAO. Products without a brand
            // add nothing.
            val brand = ProductBrandDao.getInstance().getBrandByProductUid(sdkProduct.uid)
            if (brand != null) {
                brandUidList.add(brand.uid)
            }
        }
        val sdkShoppingCards = RamState.sessionData.saleData.shoppingCards
        // With no cards in the session the result is empty, though the product lists have already
        // been built.
        if (!ListUtils.isNotEmpty(sdkShoppingCards)) {
            return shoppingCardCosts
        }
        val shoppingCardBasisTable = ShoppingCardBasisTable.getInstance()
        // The start and expiry strings are compared with this one timestamp by plain String
        // comparison, so the order is textual.
        val nowDateTime = DateUtil.getDateTimeStr()
        for (sdkShoppingCard in sdkShoppingCards) {
            Logger.logMessage("sdkShoppingCard = ${sdkShoppingCard.uid}, banlance = ${sdkShoppingCard.balance}")
            val startUseDateTime = sdkShoppingCard.startUseDateTime
            val expireDateTime = sdkShoppingCard.expireDateTime
            // Cards with enable 0 or a balance of zero or less are skipped.
            if (sdkShoppingCard.enable != 0 && sdkShoppingCard.balance.compareTo(BigDecimal.ZERO) > 0) {
                // 跳过未到启用时间或已过期的购物卡
                if (!StringUtil.isEmpty(startUseDateTime)) {
                    // An empty start or expiry value means no limit on that side. A card whose
                    // expiry equals nowDateTime still passes, since the test is strict.
                    if (startUseDateTime > nowDateTime) {
                        continue
                    }
                }
                if (!StringUtil.isEmpty(expireDateTime)) {
                    if (expireDateTime < nowDateTime) {
                        continue
                    }
                }
                // The card's rule must exist with enable set to 1. Otherwise the card is dropped.
                val syncShoppingCardRules = ShoppingCardRuleTable.getInstance().query(
                    "uid=? and enable=?", arrayOf("${sdkShoppingCard.shoppingCardRuleUid}", "1")
                )
                if (syncShoppingCardRules.isNotEmpty()) {
                    val shoppingCardBasises = shoppingCardBasisTable.query(
                        "shoppingCardRuleUid=?", arrayOf("${sdkShoppingCard.shoppingCardRuleUid}")
                    )
                    Logger.logMessage("shoppingCardRuleUid = ${sdkShoppingCard.shoppingCardRuleUid}, shoppingCardBasises = ${shoppingCardBasises.size}")
                    // 购物卡规则的品类是否包含商品品类
                    var hasBasis = false
                    for (basis in shoppingCardBasises) {
                        if (categoryUidList.contains(basis.categoryUid)) {
                            hasBasis = true
                            break
                        }
                    }
                    // 否则按商品选择规则匹配品类、品牌或商品
                    var productSelectionRuleOne: SdkShoppingCardProductSelectionRule? = null
                    // The selection rule is consulted only when no basis matched, and only its
                    // first row is used. With isIncludeAll set to 1 any cart matches. Otherwise an
                    // item matches when its entityKey is found in the category, brand or product
                    // uid lists alike.
                    if (!hasBasis) {
                        val productSelectionRules = ShoppingCardRuleItemTable.getInstance().query(
                            "shoppingCardRuleUid=?", arrayOf("${sdkShoppingCard.shoppingCardRuleUid}")
                        )
                        if (productSelectionRules.size > 0) {
                            val productSelectionRule = productSelectionRules[0]
                            if (productSelectionRule.isIncludeAll == 1) {
                                productSelectionRuleOne = productSelectionRule
                            } else {
                                for (syncShoppingCardProductSelectionRuleItem in productSelectionRule.items) {
                                    if (categoryUidList.contains(syncShoppingCardProductSelectionRuleItem.entityKey)
                                            || brandUidList.contains(syncShoppingCardProductSelectionRuleItem.entityKey)
                                            || productUidList.contains(syncShoppingCardProductSelectionRuleItem.entityKey)) {
                                        productSelectionRuleOne = productSelectionRule
                                        break
                                    }
                                }
                            }
                        }
                    }
                    if (hasBasis || productSelectionRuleOne != null) {
                        if (syncShoppingCardRules.size > 0) {
                            val shoppingCardCost = ShoppingCardCost()
                            shoppingCardCost.uid = sdkShoppingCard.uid
                            if (categoryUidList.size > 0) {
                                // The recorded category is the first one collected from the cart,
                                // not necessarily the one that matched a basis.
                                shoppingCardCost.categoryUid = categoryUidList[0]
                            }

                            shoppingCardCost.balance = sdkShoppingCard.balance

                            shoppingCardCost.expireDateTime = sdkShoppingCard.expireDateTime
                            shoppingCardCost.startUseDateTime = sdkShoppingCard.startUseDateTime
                            shoppingCardCost.shoppingCardRuleUid = sdkShoppingCard.shoppingCardRuleUid
                            shoppingCardCost.shoppingCardBasiss = convertBasises(shoppingCardBasises)
                            // The card's display name is taken from the first enabled rule row.
                            shoppingCardCost.name = syncShoppingCardRules[0].name
                            // This stays null when the card matched through a category basis.
                            shoppingCardCost.productSelectionRule = productSelectionRuleOne
                            shoppingCardCosts.add(shoppingCardCost)
                        }
                    }
                }
            }
        }
        return shoppingCardCosts
    }
}
