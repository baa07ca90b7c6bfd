/*
 * Classifies the current shop by reading the logged-in user from RamState and comparing its
 * industry or second industry with fixed labels. Some checks also combine this with the
 * AppSettings values industryModeEnabled, editionType or versionVariant. Every check reads this
 * state at call time and caches nothing, so results follow any change of user or settings. The
 * edition checks look at editionType alone, and isHospitality ORs several of the industry checks
 * with isSpecialEdition. The IndustryChecks object forwards only some of the checks as statics.
 */
package cn.valririo.www.util

import cn.valririo.www.app.AppSettings
import cn.valririo.www.app.RamState
/**
 * Industry checks that test AppSettings.industryModeEnabled return false when that flag is off.
 * Checks that don't test it rely only on sdkUser. All return false when no sdkUser is set.
 */
fun isWholesale(): Boolean {
    // The user is read once into a local so that the null check and the getIndustry call see the
    // same object and the smart cast holds.
    val sdkUser = RamState.user
    return AppSettings.industryModeEnabled && sdkUser != null && sdkUser.getIndustry() == "批发行业"
}


/**
 * 是否是服装鞋帽行业
 */
fun isClothingShoes(): Boolean {
    val sdkUser = RamState.user
    return AppSettings.industryModeEnabled && sdkUser != null && sdkUser.getIndustry() == "服装鞋帽"
}

/**
 * 是否是母婴行业
 */
fun isMaternity(): Boolean {
    val sdkUser = RamState.user
    return AppSettings.industryModeEnabled && sdkUser != null && sdkUser.getIndustry() == "母婴行业"
}

/**
 * 是否为美业休闲行业
 */
fun isBeautyLeisure(): Boolean {
    val sdkUser = RamState.user
    // The editionType 8 branch stands on its own, so this returns true even with industry mode off
    // and no user.
    return (AppSettings.industryModeEnabled && sdkUser != null && sdkUser.getIndustry() == "美业休闲")
            || (AppSettings.editionType == 8)
}

/**
 * 是否为生鲜称重
 */
fun isFreshWeighing(): Boolean {
    val sdkUser = RamState.user
    // Unlike the checks above, this and the following industry checks ignore industryModeEnabled.
    return (sdkUser != null && sdkUser.getIndustry() == "生鲜称重")
}

/**
 * 是否为生活服务
 */
fun isLifeService(): Boolean {
    val sdkUser = RamState.user
    return (sdkUser != null && sdkUser.getIndustry() == "生活服务版本")
}

/**
 * 是否为零售行业
 */
fun isRetail(): Boolean {
    val sdkUser = RamState.user
    return sdkUser != null && sdkUser.getIndustry() == "零售行业"
}

/**
 * 是否为餐饮行业
 */
fun isCatering(): Boolean {
    val sdkUser = RamState.user
    return sdkUser != null && sdkUser.getIndustry() == "餐饮行业"
}

/**
 * 是否为茶饮行业
 */
fun isTea(): Boolean {
    val sdkUser = RamState.user
    return sdkUser != null && sdkUser.getIndustry() == "茶饮行业"
}

/**
 * 是否为烘焙行业
 */
fun isBaking(): Boolean {
    val sdkUser = RamState.user
    return sdkUser != null && sdkUser.getIndustry() == "烘焙行业"
}

/**
 * 是否为宠物行业
 */
fun isPet(): Boolean {
    val sdkUser = RamState.user
    return sdkUser != null && sdkUser.getIndustry() == "宠物行业"
}

/**
 * 版本类型是否为 0、2、3、4 之一
 */
fun isMainEdition(): Boolean {
    // Accepts edition 3 in addition to the editions that isBasicEdition accepts.
    return ((AppSettings.editionType == 0)
            || (AppSettings.editionType == 4)
            || (AppSettings.editionType == 3)
            || (AppSettings.editionType == 2))
}

/**
 * 版本类型是否为 0、2、4 之一
 */
fun isBasicEdition(): Boolean {
    return ((AppSettings.editionType == 0)
            || (AppSettings.editionType == 4)
            || (AppSettings.editionType == 2))
}

/**
 * 是否为餐饮、茶饮、宠物、烘焙、生活服务行业或特殊版本
 */
fun isHospitality(): Boolean {
    // Evaluated left to right and stops at the first true; the isSpecialEdition term makes this
    // true without any user.
    return isCatering() || isTea() || isPet() || isBaking() || isLifeService() || isSpecialEdition()
}

/**
 * 二级行业是否为数码家电
 */
fun isDigitalAppliance(): Boolean {
    val sdkUser = RamState.user
    return (sdkUser != null && sdkUser.getSecondIndustry() != null
            && sdkUser.getSecondIndustry() == "数码家电")
}

/**
 * 是否是精品百货行业
 */
fun isBoutique(): Boolean {
    val sdkUser = RamState.user
    return (sdkUser != null && sdkUser.getSecondIndustry() != null
            && sdkUser.getSecondIndustry() == "精品百货"
            && (AppSettings.industryModeEnabled || AppSettings.editionType == 0))
}

/**
 * 是否是生鲜超市行业
 */
fun isFreshSupermarket(): Boolean {
    val sdkUser = RamState.user
    return (sdkUser != null && sdkUser.getSecondIndustry() != null
            && sdkUser.getSecondIndustry() == "生鲜超市(鲜慧版)"
            && (AppSettings.industryModeEnabled || AppSettings.editionType == 7))
}

/**
 * 版本变体是否为 6
 */
fun isSpecialEdition(): Boolean {
    // Reads versionVariant, a different setting from the editionType used by the other edition
    // checks.
    return AppSettings.versionVariant == 6;
}

/**
 * The checks above under the IndustryChecks name, for callers that write IndustryChecks.isX()
 * (Java and Kotlin alike).
 */
object IndustryChecks {
    /**
     * Members call the top-level functions by qualified name, because an unqualified call here
     * would resolve to the member itself.
     */
    @JvmStatic
    fun isWholesale(): Boolean = cn.valririo.www.util.isWholesale()

    @JvmStatic
    fun isClothingShoes(): Boolean = cn.valririo.www.util.isClothingShoes()

    @JvmStatic
    fun isMaternity(): Boolean = cn.valririo.www.util.isMaternity()

    @JvmStatic
    fun isBeautyLeisure(): Boolean = cn.valririo.www.util.isBeautyLeisure()

    @JvmStatic
    fun isFreshWeighing(): Boolean = cn.valririo.www.util.isFreshWeighing()

    @JvmStatic
    fun isRetail(): Boolean = cn.valririo.www.util.isRetail()

    @JvmStatic
    fun isCatering(): Boolean = cn.valririo.www.util.isCatering()

    @JvmStatic
    fun isTea(): Boolean = cn.valririo.www.util.isTea()

    @JvmStatic
    fun isMainEdition(): Boolean = cn.valririo.www.util.isMainEdition()

    @JvmStatic
    fun isDigitalAppliance(): Boolean = cn.valririo.www.util.isDigitalAppliance()

    @JvmStatic
    fun isSpecialEdition(): Boolean = cn.valririo.www.util.isSpecialEdition()
}
