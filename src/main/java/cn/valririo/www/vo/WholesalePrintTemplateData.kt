/*
 * Collects the constants that describe a wholesale print template: section codes, page divide and
 * width options, document template types, and the string keys that name each template field.
 * Nothing here holds state or runs logic. Sale and purchase field keys sit in two nested objects
 * that reuse the same constant names, so a reference must be qualified by its object. No key
 * string occurs in both objects, so one string-keyed map can hold both sets without clashes.
 */
package cn.valririo.www.vo

/**
 * Every member is const, so Kotlin inlines the value at each use; a changed value reaches only
 * code compiled against it.
 */
object WholesalePrintTemplateData {

    /**
     * 大分区，分为 头、体、尾
     */
    const val TYPE_OF_HEADER = 0
    /**
     * Section codes run 0, 1, 2 in the order header, body, footer.
     */
    const val TYPE_OF_BODY = 1
    const val TYPE_OF_FOOT = 2

    /**
     * Page style values are Strings, not Ints, so they must be compared as strings; "1" here is
     * not the Int 1 used by the section and type codes.
     */
    const val PAGE_STYLE_DIVIDE_1 = "1"
    const val PAGE_STYLE_DIVIDE_2 = "2"
    const val PAGE_STYLE_DIVIDE_3 = "3"
    /**
     * Width options are the plain strings "58", "80", "110" and "241"; no unit is attached to them
     * here.
     */
    const val PAGE_STYLE_WIDTH_58 = "58"
    const val PAGE_STYLE_WIDTH_80 = "80"
    const val PAGE_STYLE_WIDTH_110 = "110"
    const val PAGE_STYLE_WIDTH_241 = "241"

    /**
     * 销售与采购单据模版类型
     */
    const val TEMPLATE_TYPE_SALE = 0
    /**
     * Types 0 to 7 are consecutive: each preview code is its base code plus 2 (sale 0 becomes 2,
     * purchase 1 becomes 3), and every sale variant is even while every purchase variant is odd.
     */
    const val TEMPLATE_TYPE_PURCHASE = 1
    const val TEMPLATE_TYPE_SALE_PREVIEW = 2
    const val TEMPLATE_TYPE_PURCHASE_PREVIEW = 3
    const val TEMPLATE_TYPE_SALE_REFUND = 4
    const val TEMPLATE_TYPE_PURCHASE_REFUND = 5
    const val TEMPLATE_TYPE_SETTLEMENT_SALE = 6
    /**
     * TEMPLATE_TYPE_PRINT_SETTING below uses 99, outside 0 to 7, so a new document type can take 8
     * without a clash.
     */
    const val TEMPLATE_TYPE_SETTLEMENT_PURCHASE = 7

    /**
     * 其它模版类型，例如打印机设置模版
     */
    const val TEMPLATE_TYPE_PRINT_SETTING = 99


    /**
     * 销售模版表格列对应模版的字段名称
     */
    object SaleTemplateTableItem {
        /**
         * 表体模版表格列对应模版的字段名称
         */
        const val BODY_ROW_NUM = "rowNum"                       //序号
        /**
         * Sale keys are unprefixed camelCase; the purchase object prefixes most of its keys with
         * "purchase" instead.
         */
        const val BODY_REMARK = "remark"                        //备注
        const val BODY_PRODUCT_NAME = "productName"             //商品名称
        const val BODY_GOODS_NO = "goodsNo"                     //货号
        const val BODY_BRAND = "brand"                          //品牌
        const val BODY_BARCODE = "barcode"                      //条码
        const val BODY_UNIT = "unit"                            //单位
        const val BODY_QUANTITY = "quantity"                    //数量
        const val BODY_PRICE = "price"                          //价格
        const val BODY_RETAIL_PRICE = "retailPrice"             //零售价
        const val BODY_AMOUNT = "amount"                        //金额
        const val BODY_SPECIFICATION = "specification"          //规格
        const val BODY_CONVERSION_RELATION = "conversionRelation"//包装单位关系

        /**
         * 表头模版表格列对应模版的字段名称
         */

        const val HEADER_PRINT_TIME = "printTime"               //打印时间
        const val HEADER_CUSTOMER_NAME = "customerName"         //客户名称
        const val HEADER_CUSTOMER_TEL = "customerTel"           //客户电话
        const val HEADER_CUSTOMER_ADDRESS = "customerAddress"   //客户地址
        const val HEADER_ORDER_NO = "orderNo"                   //单号
        const val HEADER_ORDER_TIME = "orderTime"               //单据时间
        /**
         * customerRemark and customRemark differ by only two letters, yet they are separate keys,
         * so a typo silently names the other field.
         */
        const val HEADER_CUSTOMER_REMARK = "customerRemark"     //客户备注
        const val HEADER_CUSTOM_REMARK = "customRemark"         //自定义备注


        /**
         * 表尾模版表格列对应模版的字段名称
         */
        const val FOOTER_CUSTOM_REMARK_1 = "customRemark1"      //自定义备注1
        /**
         * The numbered footer remarks add a trailing digit, which keeps them apart from the
         * header's customRemark.
         */
        const val FOOTER_CUSTOM_REMARK_2 = "customRemark2"      //自定义备注2
        const val FOOTER_ORDER_STAFF = "orderStaff"             //录单员
        const val FOOTER_ORDER_REMARK = "orderRemark"           //订单备注
        const val FOOTER_STORE_CODE = "storeCode"               //商店编码
        const val FOOTER_MERCHANT_WX_CODE = "merchantWxCode"    //商家微信二维码
        const val FOOTER_CUSTOMER_SIGNATURE = "customerSignature"//客户签名
        const val FOOTER_TOTAL_QUANTITY = "totalQuantity"       //总件数
        const val FOOTER_DISCOUNT_AMOUNT = "discountAmount"     //优惠金额
        const val FOOTER_ORIGINAL_AMOUNT = "originalAmount"     //原始金额
        const val FOOTER_ORIGINAL_AMOUNT_CAPITAL =
            "originalAmountCapital"   //原始金额大写
        const val FOOTER_DEBT_AMOUNT = "debtAmount"             //欠款金额
        const val FOOTER_RECEIVED_AMOUNT = "receivedAmount"     //实收金额
        const val FOOTER_TOTAL_AMOUNT = "totalAmount"           //总金额
        const val FOOTER_PAYMENT_CODE = "paymentCode"           //收款码

    }


    /**
     * Purchase counterpart of SaleTemplateTableItem: it reuses constant names such as BODY_ROW_NUM
     * with different strings, so importing both objects' members unqualified would be ambiguous.
     */
    object PurchaseTemplateTableItem {
        /**
         * 表体模版表格列对应模版的字段名称
         */
        const val BODY_ROW_NUM = "purchaseRowNum"                //序号
        /**
         * The prefix keeps purchase keys apart from their sale twins, for example
         * purchaseProductName against productName.
         */
        const val BODY_PRODUCT_NAME = "purchaseProductName"      //商品名称
        const val BODY_GOODS_NO = "purchaseGoodsNo"              //货号
        const val BODY_BARCODE = "purchaseBarcode"               //条码
        const val BODY_SPECIFICATION = "purchaseSpecification"   //规格
        const val BODY_CONVERSION_RELATION = "purchaseConversionRelation"  //包装单位关系
        const val BODY_QUANTITY = "purchaseQuantity"             //数量
        const val BODY_PRICE = "purchasePrice"                   //价格
        const val BODY_AMOUNT = "purchaseAmount"                 //金额
        const val BODY_UNIT = "purchaseUnit"                     //单位

        /**
         * 表头模版表格列对应模版的字段名称
         */
        const val HEADER_PRINT_TIME = "purchasePrintTime"         //打印时间
        /**
         * Supplier and staff keys such as supplierName and originator have no prefix, yet they
         * still match no sale key.
         */
        const val HEADER_SUPPLIER_NAME = "supplierName"           //供应商名称
        const val HEADER_SUPPLIER_TEL = "supplierTel"             //供应商电话
        const val HEADER_SUPPLIER_ADDRESS = "supplierAddress"     //供应商地址
        const val HEADER_ORIGINATOR = "originator"                //制单人
        const val HEADER_STORAGE_WAREHOUSE = "storageWareHouse"   //入库仓库
        const val HEADER_ORDER_NO = "purchaseOrderNo"             //单号
        /**
         * The order time key is "purchaseTime", not "purchaseOrderTime"; templates must use the
         * value exactly as written.
         */
        const val HEADER_ORDER_TIME = "purchaseTime"              //单据时间


        /**
         * 表尾模版表格列对应模版的字段名称
         */
        const val FOOTER_AGENT_SIGNATURE = "agentSignature"      //经手人签名
        const val FOOTER_TOTAL_QUANTITY = "purchaseTotalQuantity"//总数量
        const val FOOTER_REAL_PAY_AMOUNT = "realPayAmount"        //实付金额
        const val FOOTER_PAYABLE_AMOUNT = "payableAmount"         //应付金额
        const val FOOTER_PAYABLE_AMOUNT_CAPITAL = "payableAmountCapital"//应付金额大写
        const val FOOTER_DEBT_AMOUNT = "purchaseDebtAmount"      //欠款金额
        /**
         * totalDebtAmount is a separate key beside purchaseDebtAmount, one for the running total
         * and one for this document.
         */
        const val FOOTER_TOTAL_DEBT_AMOUNT = "totalDebtAmount"      //累计欠款金额
        const val FOOTER_ORDER_REMARK = "purchaseOrderRemark"      //单据备注
        const val FOOTER_ORIGINAL_AMOUNT = "purchaseOriginalAmount"   //原始金额

    }
}
