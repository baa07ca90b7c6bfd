package cn.valririo.www.android_phone_pos.activity.customer

import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopGuiderChooseActivity

/**
 * 导购选择（会员、套餐、挂单等页面）：the guider picker {@link PopGuiderChooseActivity}
 * ("sdkGuiders" chosen before, "singleSelect", "title"; the choice comes back as "sdkGuiders" or
 * "singleGuider").
 */
class GuiderChooseActivity : PopGuiderChooseActivity()
