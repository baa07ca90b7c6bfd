/*
 * Backs a wholesale product search list: each cursor row is grouped with the enabled products that
 * share its attribute5 value, and the first of that group is shown as the row. Holder.bind fills
 * in the image, the name and a stock summary across units. It picks a price by priceType, which a
 * cached last order price can override, and marks whether the item is already in the RamState
 * session sale list. One click listener per holder dispatches on the R.id.tag_type value that bind
 * sets on each view. Add, subtract and quantity-input clicks edit the session sale list through
 * mainProduct and selectedIndex, so they rely on the latest bind of that holder.
 */
package cn.valririo.www.android_phone_pos.view

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.ImageView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.activity.WholesaleProductEditActivity
import cn.valririo.www.android_phone_pos.activity.comm.CaseProductProcessor
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.dialog.QtyInputDialog
import cn.valririo.www.android_phone_pos.dialog.WholesalePriceRecordDialog
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil
import cn.valririo.www.android_phone_pos.wholesale.WholesaleSettings
import cn.valririo.www.android_phone_pos.wholesale.WholesaleState
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.app.RamState
import cn.valririo.www.database.ProductCustomerPriceDao
import cn.valririo.www.database.ProductDao
import cn.valririo.www.database.ProductImageDao
import cn.valririo.www.http.ApiUrls
import app.log.Logger
import cn.valririo.www.mo.Product
import app.util.DeviceUtil
import app.util.ImageUrlUtils
import app.util.NumberUtils
import app.util.StringUtil
import cn.valririo.www.vo.ProductImageClickListener
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductImage
import cn.valririo.www.vo.SdkProductUnit
import cn.valririo.www.vo.WholesaleLastPrice
import com.android.volley.toolbox.NetworkImageView
import java.io.Serializable
import java.math.BigDecimal

/**
 * 批发销售-商品搜索适配器
 */
class WholesaleSellingProductCursorAdapter(context: Context, cursor: Cursor, autoRequery: Boolean, priceType: Int) : CursorAdapter(context, cursor, autoRequery) {
    /**
     * Fetched once in init and reused for every row, both to read the cursor row and to query
     * same-style products.
     */
    private val productDao: ProductDao
    /**
     * Optional; image clicks do nothing while this is null.
     */
    private var imageClickListener: ProductImageClickListener? = null

    fun setImageClickListener(productImageClickListener: ProductImageClickListener) {
        imageClickListener = productImageClickListener
    }

    /**
     * Selects the shown price in Holder.bind: 0 uses sellPrice2, 1 uses sellPrice, 2 uses the
     * customer category price with sellPrice2 as fallback, and any other value uses buyPrice.
     * Value 3 also shows the edit button and hides the price record button. Rows pick up a change
     * only at their next bind.
     */
    var priceType: Int = 0
	
	//初始化传进来的价格模式  和商品数据库
    init {
        productDao = ProductDao.getInstance()
        this.priceType = priceType
    }
	
	//创建行项目bindView 创建 Holder 高清存一些行项目数据 优化 listView 滑动性能
    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The row is inflated without attaching it to the parent, because the list attaches it.
        // The holder kept in the view tag lets recycled rows skip findViewById in bindView.
        val view = inflater.inflate(R.layout.wholesale_adapter_selling_product, parent, false)
        val holder = Holder()
        holder.findViews(view)
        view.tag = holder
        return view
    }

    override fun bindView(view: View, context: Context, cursor: Cursor) {
	//获取行项目对应holder 其实是一个 view传递
        val holder = view.tag as Holder
		//游标当前行的商品信息
        val product = productDao.readProductModel(cursor)
		//获取商品详细数据，同款 规格商品
        val productList = collectSameAttributeProducts(product)
		//	持有商品和上下文 用于区分被选中商品显示，初始化传进来上下文，查询来的商品集
        holder.bind(productList, context)
    }

	//查询
    private fun collectSameAttributeProducts(product: Product): List<SdkProduct> {
        var productList: MutableList<SdkProduct> = ArrayList()
        val sdkProduct = product.sdkProduct
		//属性5(款式编号)不为空，同款商品放进list
        if (!TextUtils.isEmpty(sdkProduct.attribute5)) {
			
            // Only enabled products with the same attribute5 are returned. If the cursor row
            // itself is not enabled and nothing else matches, the row's own product is used.
            productList = productDao.queryProducts("attribute5=? AND enable=1", arrayOf(product.sdkProduct.attribute5))
			//循环 查找显示选中展示到第一位
            for (sameAttributeProduct in productList) {
                // Only the first product flagged "1" in attribute7 is moved to the front. For
                // example, [A, B, C] with B flagged becomes [B, A, C]. The break is required
                // because changing the list inside a for-each loop would throw
                // ConcurrentModificationException on the next step.
                if ("1" == sameAttributeProduct.attribute7) {
                    productList.remove(sameAttributeProduct)
                    productList.add(0, sameAttributeProduct)
                    break
                }
            }
            if (productList.isEmpty()) {
                productList.add(sdkProduct)
            }
        } else {
            // Without a style number the row stands for its own product only, so the returned list
            // is never empty.
            productList.add(product.sdkProduct)
        }
        return productList
    }

/**
 * ---------------------------------------数据绑定层。---------------------------------------------------
 * -  绑定 (bind) 事件回调，桥梁，将点击事件与外部逻辑连接起来
 */
    inner class Holder {
	
        var img: NetworkImageView? = null
        var subIv: ImageView? = null
        var countTv: TextView? = null
        var addIv: ImageView? = null
        var nameTv: TextView? = null
        var stockTv: TextView? = null
        var priceTv: TextView? = null
        var priceRecordTv: TextView? = null
        var editTv: TextView? = null
        var singleIv: ImageView? = null
        var multiIv: ImageView? = null
        var inShoppingCartIv: ImageView? = null //加入购物车图片
		
        /**
         * The first element of the bound list; it drives the name, image, price and every click
         * action.
         */
        var mainSdkProduct: SdkProduct? = null	//商品主信息
        /**
         * Deep copy of the matching session sale entry, or null when no product of the group is in
         * the sale list.
         */
        var mainProduct: Product? = null		//选中的同款商品（销售状态）
        var context: Context? = null			//上下文
        /**
         * Index of mainProduct's entry in RamState.sessionData.saleData.productList, or -1 when
         * not found; passed back to setSellingProduct and deleteProductAt.
         */
        var selectedIndex = -1					//选中购物项索引
		
		
        var wholesaleLastPrices: ArrayList<WholesaleLastPrice>? = null // 商品最后历史价格
		
		//操作常量
        private val typeCount = 0				//数量（弹窗输入）
        /**
         * Each constant is stored under R.id.tag_type on a clickable view and compared in
         * onClickListener.
         */
        private val typeSub = -1				//减1
        private val typeAdd = 1					//加1
        private val typePriceRecord = 2			//销售记录
        private val typeEdit = 3
        private val typeImage = 4
        /**
         * Mirrors mainProduct's quantity after bind, or zero when the group is not in the sale
         * list.
         */
        var qty = BigDecimal.ZERO				//同款销售的购物数量

		//初始化 holder绑定行项目查找控件
        fun findViews(rootView: View) {
            img = rootView.findViewById(R.id.img)
            nameTv = rootView.findViewById(R.id.name_tv)
            editTv = rootView.findViewById(R.id.edit_tv)
            stockTv = rootView.findViewById(R.id.stock_tv)//库存
            priceTv = rootView.findViewById(R.id.price_tv)
            priceRecordTv = rootView.findViewById(R.id.price_record_tv)
            subIv = rootView.findViewById(R.id.sub_iv)
            countTv = rootView.findViewById(R.id.count_tv)
            addIv = rootView.findViewById(R.id.add_iv)
            singleIv = rootView.findViewById(R.id.single_iv)
            multiIv = rootView.findViewById(R.id.multi_iv)
            inShoppingCartIv = rootView.findViewById(R.id.productInShoppingCartIv)
        }


		//绑定智能绑定view 适配器+ holder 填充数据
        fun bind(sdkProducts: List<SdkProduct>, context: Context) {
            // Returns without touching any view or field; bindView never passes an empty list
            // because collectSameAttributeProducts always adds at least one product.
            if (sdkProducts.isEmpty())
                return
            mainSdkProduct = sdkProducts[0]
            this.context = context
			
			//加载缩略图
            loadProductImage(mainSdkProduct!!, this)
			//弹出销售界面搜索后item item就显示 对应款号的状态
            val isSelecting = updateSellingState(sdkProducts)
            // INVISIBLE rather than GONE keeps the cart icon's space in the layout.
            inShoppingCartIv!!.visibility = if (isSelecting) View.VISIBLE else View.INVISIBLE
			
            nameTv!!.setText(mainSdkProduct!!.name)
			//编辑按钮 
			//editTv 编辑按钮布局
            editTv!!.visibility = if (priceType == 3) View.VISIBLE else View.GONE
			
			//收集属性6的取值
            val colorList = HashSet<String?>()
            // buildStockText fills colorList as a side effect, so it has to run before the
            // multi-spec check below reads colorList.size.
            val stockStr = buildStockText(colorList, sdkProducts)
            stockTv!!.setText(stockStr)//显示库存
			//属性6取值多于一种或属性8为真时显示多规格标识
            if (colorList.size > 1 || mainSdkProduct!!.attribute8 == WholesaleSettings.instance.trueValue) {
                multiIv!!.visibility = View.VISIBLE
                singleIv!!.visibility = View.GONE
                subIv!!.visibility = View.GONE
                countTv!!.visibility = View.GONE
                addIv!!.visibility = View.GONE
            } else {
                multiIv!!.visibility = View.GONE
                // Single-spec rows already in the sale list show the minus/count/plus stepper.
                // mainProduct is non-null here because updateSellingState returns true only after
                // assigning it.
                if (isSelecting) {
                    singleIv!!.visibility = View.GONE
                    subIv!!.visibility = View.VISIBLE
                    countTv!!.visibility = View.VISIBLE
                    addIv!!.visibility = View.VISIBLE
                    countTv!!.setText(NumberUtils.format(mainProduct!!.qty))//交易数量
                } else {
                    singleIv!!.visibility = View.VISIBLE
                    subIv!!.visibility = View.GONE
                    countTv!!.visibility = View.GONE
                    addIv!!.visibility = View.GONE
                }
            }

            val sellUnit = mainSdkProduct!!.baseUnit
            // For a base unit named "箱" this gives "/箱"; without a base unit the price has no
            // suffix.
            val unitStr = if (sellUnit != null) "/" + sellUnit.syncProductUnit.name else ""

            // 按价格类型取单价
            var priceVal: BigDecimal = when (priceType) {
                0 -> mainSdkProduct!!.sellPrice2
                1 -> mainSdkProduct!!.sellPrice
                // 2 : 优先查询客户分类价，查不到取 sellPrice2
                2 -> {
                    val customer = WholesaleState.wholesaleCustomer
                    val categoryUid = customer?.customerCategoryUid
                    // The customer category price table is skipped only when the category uid is
                    // exactly 0; a missing customer or category still runs the query.
                    if (categoryUid == null || categoryUid != 0L) {
                        val customerPrices = ProductCustomerPriceDao.getInstance().query(
                            "productUid=? AND categoryUid=?",
                            arrayOf(mainSdkProduct?.uid.toString(), categoryUid.toString())
                        )
                        // The first matching customer price row wins.
                        if (customerPrices.isNotEmpty()) customerPrices[0].price else mainSdkProduct!!.sellPrice2
                    } else {
                        mainSdkProduct!!.sellPrice2
                    }
                }
                // 其他(如3 编辑模式)：使用进价 buyPrice
                else -> mainSdkProduct!!.buyPrice
            }

            // 聚合历史数据
            val historicalPrices = collectLastPrices(sdkProducts)
            wholesaleLastPrices = historicalPrices

            // 动态更新 priceVal：如果当前SKU编码在历史价格表中存在，以历史的单笔成交价为准
            val matchedLastPrice = historicalPrices.firstOrNull { it.productUid == mainSdkProduct!!.uid }
            if (matchedLastPrice?.lastOrderPrice != null) {
                priceVal = matchedLastPrice.lastOrderPrice
            }

            priceTv!!.setText("￥${NumberUtils.format(priceVal)}$unitStr")
			
            // Shown when any product in the group has a cached last price, except in priceType 3.
            priceRecordTv!!.visibility = if (wholesaleLastPrices!!.size > 0 && priceType != 3) View.VISIBLE else View.GONE
			
            // Tags are set again on every bind because rows are recycled. The shared listener
            // reads this holder's current fields at click time, not the values from when the
            // listener was created.
            img!!.setTag(R.id.tag_type, typeImage)
            img!!.setOnClickListener(onClickListener)
			
            editTv!!.setTag(R.id.tag_type, typeEdit)
            editTv!!.setOnClickListener(onClickListener)
			
            priceRecordTv!!.setTag(R.id.tag_type, typePriceRecord)
            priceRecordTv!!.setOnClickListener(onClickListener)
			
            subIv!!.setTag(R.id.tag_type, typeSub)
            subIv!!.setOnClickListener(onClickListener)
			
            addIv!!.setTag(R.id.tag_type, typeAdd)
            addIv!!.setOnClickListener(onClickListener)
			
            countTv!!.setTag(R.id.tag_type, typeCount)
            countTv!!.setOnClickListener(onClickListener)
        }



		/**
			 * 聚合商品的最近历史价格数据
			 */
			private fun collectLastPrices(sdkProducts: List<SdkProduct>): ArrayList<WholesaleLastPrice> {
				// Walks every group product against the whole WholesaleState.lastPrices cache.
				// unitName is written onto the cached objects themselves, so the global cache
				// entries carry the unit name afterwards. The result is empty when the cache is
				// null or nothing matches.
				val lastPrices = ArrayList<WholesaleLastPrice>()
				// 从全局缓存中匹配
				WholesaleState.lastPrices?.let { cache ->
					for (sdkProduct in sdkProducts) {
						for (lastPrice in cache) {
							if (sdkProduct.uid == lastPrice.productUid) {
								val baseUnitName = sdkProduct.baseUnit?.syncProductUnit?.name
								lastPrice.unitName = baseUnitName
								lastPrices.add(lastPrice)
							}
						}
					}
				}
				return lastPrices
			}

        /**
         * Stock of products using the first product's base unit, or any unit whose
         * caseItemProductQuantity is not 1, is converted through getWholesaleBaseUnitQty and
         * summed into allOuterQty. Stock in another unit with a quantity of exactly 1 is summed
         * separately per unit. The total is then broken down unit by unit in sorted order.
         */
        private fun buildStockText(colors: HashSet<String?>, sdkProducts: List<SdkProduct>): String {
            val baseUnitMap = HashMap<Long, SdkProductUnit>()
            val separateStocks = HashMap<SdkProductUnit, BigDecimal>()// <baseUnit, qty>

            var allOuterQty: BigDecimal = BigDecimal.ZERO
            for (sdkProduct in sdkProducts) {
				//获取属性6
                colors.add(sdkProduct.attribute6)
				//查找商品unit
                val baseUnit = sdkProduct.baseUnit
				//获取单位list首个 unit
                val firstBaseUnit = sdkProducts[0].baseUnit
                if (baseUnit != null) {
                    //与首个商品基本单位相同
                    if (firstBaseUnit != null && baseUnit.syncProductUnit.uid == firstBaseUnit.syncProductUnit.uid) {
                        // Keyed by unit uid, so several products in the same unit leave one entry,
                        // and the last one written wins.
                        baseUnitMap[baseUnit.syncProductUnit.uid] = baseUnit
                        allOuterQty = allOuterQty.add(
                                sdkProduct.getWholesaleBaseUnitQty(sdkProduct.stock, baseUnit, firstBaseUnit))
                    } else {
                        //换算数量为1的单位单独累加
                        if (baseUnit.caseItemProductQuantity.compareTo(BigDecimal.ONE) == 0) {//1件数
                            // Keyed by the SdkProductUnit object itself, so grouping depends on
                            // that class's equals/hashCode; the first stock for a unit starts its
                            // sum.
                            var summedStock = separateStocks[baseUnit]
                            summedStock = summedStock?.add(sdkProduct.stock) ?: sdkProduct.stock
                            separateStocks[baseUnit] = summedStock!!
                        } else {
                            baseUnitMap[baseUnit.syncProductUnit.uid] = baseUnit
                            allOuterQty = allOuterQty.add(
                                    sdkProduct.getWholesaleBaseUnitQty(sdkProduct.stock, baseUnit, firstBaseUnit))
                        }
                    }
                }
            }
			//将baseUnitMap 查到的单位list 循环加进集合
            val units = ArrayList<SdkProductUnit>(baseUnitMap.values)
            // The order from SdkProductUnit's own comparison decides how the total is broken down.
            // If a unit of 12 sorts before a unit of 1, a total of 25 prints as 2 of the first and
            // 1 of the second.
            units.sort()
			
            val sb = StringBuilder()
            sb.append(AndroidUtil.getString(R.string.wholesale_product_stock))
			
            var mainAllQty = allOuterQty
            //按单位计算库存
            for (unit in units) {
                // A unit whose caseItemProductQuantity is zero would make divideAndRemainder throw
                // ArithmeticException.
                val divided = mainAllQty.divideAndRemainder(unit.caseItemProductQuantity)
                var unitQty = divided[0]
                // Separately summed stock in a unit with the same uid is folded into this unit's
                // count and removed, so it is not printed again below.
                val iterator = separateStocks.entries.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    val uid = entry.key.syncProductUnit.uid
                    if (uid == unit.syncProductUnit.uid) {
                        unitQty = unitQty.add(entry.value)
                        iterator.remove()
                    }
                }
                // Only the remainder carries on to the next, smaller unit in the sorted order.
                mainAllQty = divided[1]
                sb.append(NumberUtils.format(unitQty)).append(unit.syncProductUnit.name)
            }

            // Whatever separate stock had no matching unit in the breakdown is appended after it.
            for (entry in separateStocks.entries) {
                sb.append(NumberUtils.format(entry.value)).append(entry.key.syncProductUnit.name)
            }

            return sb.toString()
        }

        /**
         * The first image is the default cover, and any later image with a non-empty path and
         * isCover == 1 replaces it, so the last such image wins. The view's plain tag remembers
         * the loaded path, so a recycled row is not reloaded for the same image.
         */
        private fun loadProductImage(product: SdkProduct, holder: Holder) {
            val productImages = ProductImageDao.getInstance().queryImages("barcode=?", arrayOf(product.barcode))
            var coverImage: SdkProductImage? = null
            if (productImages.size > 0) {
                coverImage = productImages[0]
                coverImage.path = ImageUrlUtils.normalizePath(coverImage.path)
                for (image in productImages) {
                    if (!TextUtils.isEmpty(image.path) && image.isCover == 1) {//选择封面图
                        image.path = ImageUrlUtils.normalizePath(image.path)
                        coverImage = image
                    }
                }
            }

            // This is the key-less view tag, separate from the R.id.tag_type tag, so the two do
            // not overwrite each other.
            val tagPath = holder.img!!.getTag() as String?
            holder.img!!.setDefaultImageResId(R.drawable.wholesale_product_bg_default)
            holder.img!!.setErrorImageResId(R.drawable.wholesale_product_bg_default)
            val imagePath: String? = coverImage?.path
            //无图片，显示默认
            if (StringUtil.isNullOrEmpty(imagePath)) {
                // A null URL makes the Volley NetworkImageView drop any pending request and show
                // the default resource; clearing the tag forces a reload once a path appears.
                holder.img!!.setImageUrl(null, ManagerApp.getImageLoader())
                holder.img!!.setTag(null)
            } else {
                //无图片变有图，图片有变化
                if (StringUtil.isNullOrEmpty(tagPath) || tagPath != imagePath) {
                    // The full URL is the store image base followed by the relative path.
                    val imgUrl = ApiUrls.getStoreImageUrl() + imagePath
                    Logger.debug("MainProductAdapter imgUrl = $imgUrl")
                    holder.img!!.setImageUrl(imgUrl, ManagerApp.getImageLoader())
                    holder.img!!.setTag(imagePath)
                }
            }
        }

        /**
         * Scans the session sale list from its end for each group product and keeps the match with
         * the smallest batchId. Because the comparison is strict, a tie keeps the entry with the
         * higher index met first. The kept entry is deep-copied, so the session changes only
         * through setSellingProduct or deleteProductAt in the click handlers.
         */
        private fun updateSellingState(sdkProducts: List<SdkProduct>): Boolean {
		//二次选购 回显 -- 销售状态控制（数量、选中与否等）
            var isSelling = false
            mainProduct = null
			
            selectedIndex = -1
            qty = BigDecimal.ZERO
            for (sdkProduct in sdkProducts) {
                var product: Product?
                for (i in RamState.sessionData.saleData.productList.size - 1 downTo 0) {
                    product = RamState.sessionData.saleData.productList[i]
                    if (sdkProduct.uid == product!!.sdkProduct!!.uid && (mainProduct == null || mainProduct!!.batchId > product.batchId)) {
			
                        isSelling = true
                        mainProduct = product!!.deepCopy()
                        selectedIndex = i
                        qty = mainProduct!!.qty
                    }
                }
            }
            return isSelling
        }
/**
 * --------------------------------------- 事件处理层
 */
        private val onClickListener = View.OnClickListener callback@ { v ->
            if (DeviceUtil.isFastClick()) {
                return@callback
            }

            if (mainSdkProduct == null) {
                return@callback
            }

            // Views without an Int tag_type are ignored.
            val type =  v.getTag(R.id.tag_type)
            if (type !is Int) {
                return@callback
            }
            if (type==typePriceRecord) {
				//售价明细按钮(记录)
                val wholesalePriceRecordDialog = WholesalePriceRecordDialog.newInstance(mainSdkProduct!!.getName(),wholesaleLastPrices!!)
                // The adapter's context must be a BaseActivity for this cast and the dialogs
                // below.
                wholesalePriceRecordDialog.show(context as BaseActivity)
            } else if (type==typeEdit) {
				//编辑按钮
                val editIntent = Intent(context, WholesaleProductEditActivity::class.java)
                // The product is passed by Java serialization, so the edit screen receives a copy.
                editIntent.putExtra("sdkProduct", mainSdkProduct as Serializable?)
                context!!.startActivity(editIntent)
            } else if (type==typeImage) {
				//图像按钮
                if(imageClickListener !=null) {
                    imageClickListener!!.onImageClick(mainSdkProduct!!.getUid())
                }
            } else if (type==typeAdd) {
				//添加按钮
                qty = if (qty.compareTo(BigDecimal.ONE.negate()) == 0) BigDecimal.ONE else qty.add(BigDecimal.ONE)
				
                val sessionData = RamState.sessionData
                //核实库存是否可以继续增加
                if (!sessionData.hasEnoughStock(mainProduct!!.sdkProduct, BigDecimal.ONE)) {
                    val packProduct = mainProduct!!.deepCopy()
                    packProduct.setQty(qty)
                    val caseProductProcessor = CaseProductProcessor(context as BaseActivity?, object : CaseProductProcessor.CaseProductListener {
                        override fun caseProductSuccess(caseProduct: Product) {
                            Logger.debug("xxxxx---->拆包成功")
                        }
                    })
                    if (!caseProductProcessor.unpackCase(packProduct, BigDecimal.ONE)) {//拆包
                        Logger.debug("xxxxxx----->" + AndroidUtil.getString(R.string.stock_not_enough))
                    }
                }
				//添加1到总销售数
                mainProduct!!.setQty(qty)
                // Writes the updated copy back at selectedIndex. mainProduct is non-null here
                // because the plus button is visible only for products found in the sale list.
                sessionData.setSellingProduct(mainProduct, selectedIndex, true, true)
            } else if (type==typeSub) {
				//减按钮
                qty = if (qty.compareTo(BigDecimal.ONE) == 0) BigDecimal.ONE.negate() else qty.subtract(BigDecimal.ONE)
                if (qty.compareTo(BigDecimal.ZERO) == 0) {
				//等于0 移除产品
                    RamState.sessionData.deleteProductAt(selectedIndex)
                } else {
                    mainProduct!!.setQty(qty)
					//替换购物项
                    RamState.sessionData.setSellingProduct(mainProduct, selectedIndex, true, true)
                }

            } else if (type==typeCount) {
                // The dialog opens with the current quantity; its result is handled in
                // onOpenSettings.
                val qtyInputDialog = QtyInputDialog.newInstance(qty)
                qtyInputDialog.show(context as BaseActivity)
                qtyInputDialog.setListener(object : BaseDialogFragment.ActionListener {
                    override fun onOpenSettings(data: Intent?) {
					//弹框 回调计算  传输原来qty 进去计算
                        if (selectedIndex >= RamState.sessionData.saleData.productList.size) {
                            return
                        }
                        val resultQty = data?.getSerializableExtra("qty") as BigDecimal
						//非0的初始化值
                        if (resultQty.signum() != 0) {
                            //获取结果值和原来值变化
                            val changeQty = resultQty.subtract(qty)
                            val sessionData = RamState.sessionData
                            //核实库存是否可以继续增加 进行下一步操作
                            if (!sessionData.hasEnoughStock(mainProduct!!.sdkProduct, changeQty)) {
                            //库存不够 从整箱拆零 进行数量替换
                                val packProduct = mainProduct!!.deepCopy()
                                packProduct.setQty(resultQty)
                                val caseProductProcessor = CaseProductProcessor(context as BaseActivity?, object : CaseProductProcessor.CaseProductListener {
                                    override fun caseProductSuccess(caseProduct: Product) {
                                        Logger.debug("xxxxx---->拆包成功")
                                    }
                                })
                                if (!caseProductProcessor.unpackCase(packProduct, changeQty)) {
                                    Logger.debug("xxxxxx----->" + AndroidUtil.getString(R.string.stock_not_enough))
                                }
                            }
					//(弹框输入)添加到总销售数
                            mainProduct!!.setQty(resultQty)
                            sessionData.setSellingProduct(mainProduct, selectedIndex, true, true)
                        } else {
                            // Entering zero removes the item from the sale list.
                            RamState.sessionData.deleteProductAt(selectedIndex)
                        }

                    }

                    override fun onCancel2() {

                    }

                    override fun onQuit() {

                    }
                })

            }
        }
    }
}
