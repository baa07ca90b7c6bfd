/*
 * Moves wholesale print layouts between the local database, bundled asset JSON and the server. The
 * two save methods copy the cached request values, add their fields, encrypt the JSON with the
 * account password and queue an ApiRequest. The load methods read rows through
 * PrintPaperSettingDao and PrintTemplateDao and fall back to asset JSON when no rows match.
 * buildTemplate sorts rows into header, body and footer lists and forces a quantity total into a
 * fixed footer slot. localizeTemplateAttributes then fills display labels for body items by key.
 */
package cn.valririo.www.android_phone_pos.wholesale

import cn.garravan.valririo.sync.entity.SyncRetailTemplate
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.database.PrintPaperSettingDao
import cn.valririo.www.database.PrintTemplateDao
import cn.valririo.www.http.ApiRequest
import cn.valririo.www.http.ApiUrls
import app.util.CryptoUtil
import app.json.JsonHelper
import app.util.AssetReader
import cn.valririo.www.vo.WholesalePrintPaperPage
import cn.valririo.www.vo.WholesalePrintPaperSetting
import cn.valririo.www.vo.WholesalePrintTemplate
import cn.valririo.www.vo.WholesalePrintTemplateItem
import java.math.BigDecimal

/**
 * 批发打印模板、纸张设置与默认模板加载。
 */
object WholesalePrintTemplates {

    /**
     * The whole parameter map, cached values included, is serialized to JSON and encrypted with
     * the current account's password. Both the map and the encrypted string go to ApiRequest,
     * which is added to the app's request queue; nothing is returned to the caller.
     */
    fun saveTemplate(template: WholesalePrintTemplate, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/retail/template/save")
        // HashMap copies ApiUrls.CachedValues, so adding template fields leaves the shared map
        // unchanged.
        val parameters = HashMap<String, Any>(ApiUrls.CachedValues)
        parameters["name"] = template.name
        parameters["templateType"] = template.templateType
        parameters["paperStyle"] = template.paperStyle
        parameters["headerList"] = template.headerList
        parameters["bodyList"] = template.bodyList
        parameters["footerList"] = template.footerList
        val jsonString = JsonHelper.getInstance().toJson(parameters)
        val gzipString = CryptoUtil.encrypt(jsonString, RamState.account.getPassword())
        val request = ApiRequest<Any>(url, parameters, null, requestTag, gzipString)
        request.setRetryPolicy(ApiRequest.getDefaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }

    /**
     * Same request path as saveTemplate, carrying only the paper style and the page object.
     */
    fun savePaperSetting(paperSetting: WholesalePrintPaperSetting, requestTag: String) {
        val url = ApiUrls.concatUrl(ApiUrls.WholeSaleApiUrl, "zdwlapi/retail/template/paper/save")
        val parameters = HashMap<String, Any>(ApiUrls.CachedValues)
        parameters["paperStyle"] = paperSetting.paperStyle
        parameters["page"] = paperSetting.page
        val jsonString = JsonHelper.getInstance().toJson(parameters)
        val gzipString = CryptoUtil.encrypt(jsonString, RamState.account.getPassword())
        val request = ApiRequest<Any>(url, parameters, null, requestTag, gzipString)
        request.setRetryPolicy(ApiRequest.getDefaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
    }

    fun loadPaperSetting(): WholesalePrintPaperSetting {
        val printPaperSetting: WholesalePrintPaperSetting
        // templateType 为 99 的记录保存纸张设置
        val syncRetailTemplateInfoList = PrintPaperSettingDao.getInstance().query("templateType=?", arrayOf(99.toString()))
        // Only the first matching row is used. Its name column holds the page JSON rather than a
        // label, and its paperStyle column supplies the style. With no row, the bundled
        // printSetting asset is parsed instead.
        if (syncRetailTemplateInfoList.size > 0) {
            val syncRetailTemplateInfo = syncRetailTemplateInfoList[0]
            val paperSetting = JsonHelper.getInstance().fromJson(syncRetailTemplateInfo.getName(), WholesalePrintPaperPage::class.java) as WholesalePrintPaperPage
            printPaperSetting = WholesalePrintPaperSetting(paperSetting, syncRetailTemplateInfo.getPaperStyle())
        } else {
            printPaperSetting = loadDefaultPaperSetting()
        }
        return printPaperSetting
    }

    fun loadDefaultPaperSetting(): WholesalePrintPaperSetting {
        // Parses the asset as a complete WholesalePrintPaperSetting, whereas loadPaperSetting
        // assembles one from a page plus a style.
        val jsonString = AssetReader.getString(ManagerApp.getInstance(), "printSetting")
        return JsonHelper.getInstance().fromJson(jsonString, WholesalePrintPaperSetting::class.java)
    }

    /**
     * 加载打印模板.
     */
    fun loadTemplate(templateType: Int): WholesalePrintTemplate {
        // Rows keep the DAO's order, and buildTemplate relies on that order for body seq values
        // and footer positions.
        val itemList = PrintTemplateDao.getInstance().query("templateType=?",
                arrayOf(templateType.toString()))
        return buildTemplate(templateType, itemList)
    }

    /**
     * 构建批发打印模板.
     */
    fun buildTemplate(templateType: Int, templates: List<SyncRetailTemplate>): WholesalePrintTemplate {
        // An empty row list means nothing is stored for this type, so the bundled default template
        // is returned instead of an empty one.
        if (templates.size > 0) {
            // 模板名称与纸张样式
            val syncRetailTemplateInfos = PrintPaperSettingDao.getInstance().query("templateType=?", arrayOf(templateType.toString()))
            val name: String
            val paperStyle: String
            // Name and paper style come from the paper-setting row that shares this templateType.
            // Without such a row, the built-in default name and paperStyle "1" are used.
            if (syncRetailTemplateInfos.size > 0) {
                name = syncRetailTemplateInfos[0].getName()
                paperStyle = syncRetailTemplateInfos[0].getPaperStyle()
            } else {
                name = "系统默认模板"
                paperStyle = "1"
            }

            // 处理itemList部分的值
            val headerList: ArrayList<WholesalePrintTemplateItem> = ArrayList()
            val footerList: ArrayList<WholesalePrintTemplateItem> = ArrayList()
            val bodyList: ArrayList<WholesalePrintTemplateItem> = ArrayList()

            var hasTotalQuantity = false
            var hasPriceTotalQuantity = false
            var hasRetailPrice = false
            var priceTemplateItem: WholesalePrintTemplateItem? = null
            var totalQuantityTemplateItem: WholesalePrintTemplateItem? = null
            var priceTotalQuantityTemplateItem: WholesalePrintTemplateItem? = null
            for (template in templates) {
                // tableType 0 goes to the header, 1 to the body and 2 to the footer; rows with any
                // other tableType are dropped.
                when (template.tableType) {
                    0 -> headerList.add(WholesalePrintTemplateItem(template.attribute, template.flag.toInt(),
                            template.item, template.width))
                    1 -> {
                        if (template.item == "retailPrice") {
                            // 标记已存在零售价节点
                            hasRetailPrice = true
                        }
                        if (template.item == "price") {
                            // 记录单价节点，之后可在其后插入零售价节点
                            priceTemplateItem = WholesalePrintTemplateItem(template.attribute, template.flag.toInt(),
                                    template.item, template.width)
                        }
                        // Only body items carry a seq: their position in the stored order (the table keeps no seq column).
                        bodyList.add(WholesalePrintTemplateItem(template.attribute, template.flag.toInt(),
                                template.item, template.width, bodyList.size))
                    }
                    2 -> {
                        val tempItem = WholesalePrintTemplateItem(template.attribute, template.flag.toInt(),
                                template.item, template.width)
                        // paymentCode, merchantWxCode and storeCode rows are dropped from the
                        // footer. For totalQuantity and purchaseTotalQuantity the same object is
                        // both added and remembered, so indexOf can find it when it is moved
                        // below. With duplicates, the last one is remembered.
                        when (template.item) {
                            "paymentCode" -> {
                            }
                            "merchantWxCode" -> {
                            }
                            "storeCode" -> {
                            }
                            "totalQuantity" -> {
                                hasTotalQuantity = true
                                totalQuantityTemplateItem = tempItem
                                footerList.add(tempItem)
                            }
                            // 采购总数量节点
                            "purchaseTotalQuantity" -> {
                                hasPriceTotalQuantity = true
                                priceTotalQuantityTemplateItem = tempItem
                                footerList.add(tempItem)
                            }
                            else -> footerList.add(tempItem)
                        }
                    }
                }
            }
            // templateType 0 is the sale layout; every other value is treated as purchase.
            when (templateType) {
                0 -> {
                    // 销售打印
                    if (!hasTotalQuantity) {
                        // When the footer lacks a sale total, a placeholder with an empty
                        // attribute, flag 1 and zero width is inserted at index 2, pushing later
                        // items down.
                        footerList.add(2, WholesalePrintTemplateItem("", 1, "totalQuantity",
                                BigDecimal.ZERO))
                    } else {
                        // 把销售总数量（totalQuantity）调整到第3个位置
                        val totalQuantityIndex = footerList.indexOf(totalQuantityTemplateItem)
                        if (totalQuantityIndex > -1) {
                            footerList.removeAt(totalQuantityIndex)
                            footerList.add(2, totalQuantityTemplateItem!!)
                        }
                    }

                    // Adds a retailPrice column directly after price when the stored body has
                    // none. priceTemplateItem is a separate object from the body entry, so indexOf
                    // matches it through the item type's equality; on -1 nothing is inserted. The
                    // new item reuses price's width and seq, leaving the seq values of the rest of
                    // the body unchanged.
                    if (!hasRetailPrice && priceTemplateItem != null) {
                        val index = bodyList.indexOf(priceTemplateItem)
                        if (index > -1) {
                            bodyList.add(index + 1, WholesalePrintTemplateItem("", 1, "retailPrice",
                                    priceTemplateItem!!.width, priceTemplateItem!!.seq))
                        }
                    }
                }

                else -> {
                    // 采购打印（把采购总数量节点调整到第2个位置）
                    if (!hasPriceTotalQuantity) {
                        // Same rule at index 1: a missing purchaseTotalQuantity gets a zero-width
                        // placeholder, while an existing one is moved there. For example, [x, y,
                        // purchaseTotalQuantity] becomes [x, purchaseTotalQuantity, y].
                        footerList.add(1, WholesalePrintTemplateItem("", 1, "purchaseTotalQuantity",
                                BigDecimal.ZERO))
                    } else {
                        val index = footerList.indexOf(priceTotalQuantityTemplateItem)
                        if (index > -1) {
                            footerList.removeAt(index)
                            footerList.add(1, priceTotalQuantityTemplateItem!!)
                        }
                    }
                }
            }
            return WholesalePrintTemplate(bodyList, footerList, headerList, name, paperStyle, templateType)
        } else {
            // 加载默认打印模板
            return loadDefaultTemplate(templateType)
        }
    }

    /**
     * 加载缺省的批发打印模板.
     */
    fun loadDefaultTemplate(templateType: Int): WholesalePrintTemplate {
        val strJson: String
        val context = ManagerApp.getInstance()
        // Any non-zero templateType reads the purchase asset, matching the sale/purchase split in
        // buildTemplate.
        strJson = if (templateType == 0) {
            AssetReader.getString(context, "sale_default_template")
        } else {
            AssetReader.getString(context, "purchase_default_template")
        }
        return JsonHelper.getInstance().fromJson(strJson, WholesalePrintTemplate::class.java)
    }

    /**
     * 把模板项的英文名翻译到中文.
     */
    fun localizeTemplateAttributes(templateSetting: WholesalePrintTemplate) {
        // Overwrites attribute in place for known item keys, including the empty-attribute
        // retailPrice entry that buildTemplate inserts. Unknown keys keep their attribute, only
        // bodyList is touched, and types other than 0 and 1 are left as they are. Sale keys are
        // plain names while purchase keys carry the purchase prefix, so each branch matches only
        // its own layout's items.
        if (templateSetting.templateType == 0) {
            for (templateItem in templateSetting.bodyList) {
                // !! throws NullPointerException if bodyList holds a null entry.
                val temp = templateItem!!.item
                when (temp) {
                    "productName" -> templateItem.attribute = "商品名"
                    "retailPrice" -> templateItem.attribute = "零售价"
                    "amount" -> templateItem.attribute = "金额"
                    "conversionRelation" -> templateItem.attribute = "换算关系"
                    "quantity" -> templateItem.attribute = "数量"
                    "remark" -> templateItem.attribute = "备注"
                    "rowNum" -> templateItem.attribute = "行号"
                    "barcode" -> templateItem.attribute = "条码"
                    "unit" -> templateItem.attribute = "单位"
                    "brand" -> templateItem.attribute = "品牌"
                    "price" -> templateItem.attribute = "单价"
                    "goodsNo" -> templateItem.attribute = "货号"
                    "specification" -> templateItem.attribute = "规格"
                }
            }
        } else if (templateSetting.templateType == 1) {
            for (templateItem in templateSetting.bodyList) {
                val temp = templateItem!!.item
                when (temp) {
                    "purchaseUnit" -> templateItem.attribute = "单位"
                    "purchaseBarcode" -> templateItem.attribute = "条码"
                    "purchasePrice" -> templateItem.attribute = "进价"
                    "purchaseGoodsNo" -> templateItem.attribute = "货号"
                    "purchaseConversionRelation" -> templateItem.attribute = "换算关系"
                    "purchaseQuantity" -> templateItem.attribute = "数量"
                    "purchaseSpecification" -> templateItem.attribute = "规格"
                    "purchaseAmount" -> templateItem.attribute = "金额"
                    "purchaseProductName" -> templateItem.attribute = "商品名"
                    "purchaseRowNum" -> templateItem.attribute = "行号"
                }
            }
        }
    }
}
