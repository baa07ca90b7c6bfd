/*
 * Renders a preview of a thermal print template for either a sales or a purchase order, filled
 * with fixed sample data instead of a real order. onCreate reads the paper and template settings
 * from the launching intent, sets a width-measuring text according to the paper style and picks
 * the title. Whenever the window gains focus, that text's measured width plus a 10dp margin on
 * each side becomes the width of the template container. On first focus, header lines, a
 * column-title row, twenty sample item rows and footer lines are appended to that one container,
 * each section driven by its own list from the template. View lookups go through a lazily built
 * id-to-view cache.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.ViewUtil;
import app.log.Logger;
import app.util.NumberUtils;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.WholesalePrintPaperSetting;
import cn.valririo.www.vo.WholesalePrintTemplate;
import cn.valririo.www.vo.WholesalePrintTemplateItem;
import cn.valririo.www.vo.WholesaleProductOrderItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 批发小票模板预览
 */
public final class WholesaleThermalTemplatePreviewActivity extends BaseActivity {
    /**
     * Header entries from the template; each entry's item key picks the sample text, and its flag
     * decides whether the line is attached.
     */
    private ArrayList<WholesalePrintTemplateItem> headerSettingList;
    private ArrayList<WholesalePrintTemplateItem> bodySettingList;
    private ArrayList<WholesalePrintTemplateItem> footSettingList;
    /**
     * Replaced in readIntentExtras before any fill runs; it selects which key set (sales or
     * purchase) the header and footer switches accept.
     */
    private boolean isSalesTemplate = true;
    /**
     * Pixel width of the measuring text, refreshed each time the window gains focus.
     */
    private int contentWidth;
    /**
     * Raw map from a boxed view id to the View found for it, created on first lookup.
     */
    private HashMap _$_findViewCache;

    /**
     * For each header entry, in list order, inflates a one-line item view and attaches it to the
     * container only when the flag is 1, then sets its text by item key. Entries with any other
     * flag still get text but are never attached, so they do not show. Keys outside the listed
     * cases leave the text the layout defines.
     */
    private final void fillHeader() {
        if (isSalesTemplate) {
            for (WholesalePrintTemplateItem item : headerSettingList) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.layout_wholesale_thermal_template_item, null);
                // Attaching before setting text is harmless: the same view object is updated
                // afterwards, so the text still appears in the preview.
                if (item.getFlag() == 1) {
                    ((LinearLayout) _$_findCachedViewById(R.id.template_ll)).addView(itemView);
                }

                switch (item.getItem()) {
                    case "orderNo":
                        TextView itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("订单号：202002204123222104");
                        break;
                    case "orderTime":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("下单时间：2019-01-02 16:38:33");
                        break;
                    case "printTime":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("打印时间：2019-01-02 16:38:33");
                        break;
                    case "customerName":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("客户名称：老李");
                        break;
                    case "customerAddress":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("客户地址：示例市示例区示例路100号");
                        break;
                    case "customerTel":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("客户电话：13000000000");
                        break;
                    case "customerRemark":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("客户备注：车号02575，总是停在广场附近");
                        break;
                    case "customRemark":
                        // A custom remark shows the user's own attribute text; when that is empty
                        // the text view is set to GONE so the line takes no vertical space, unlike
                        // the other keys, which always show sample text.
                        if (!TextUtils.isEmpty(item.getAttribute())) {
                            itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                            itemTv.setText(item.getAttribute());
                        } else {
                            itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                            itemTv.setVisibility(View.GONE);
                        }
                }
            }
        } else {
            // Purchase templates use a separate set of keys, so a sales key in this list falls
            // through with no text set.
            for (WholesalePrintTemplateItem item : headerSettingList) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.layout_wholesale_thermal_template_item, null);
                if (item.getFlag() == 1) {
                    ((LinearLayout) _$_findCachedViewById(R.id.template_ll)).addView(itemView);
                }

                switch (item.getItem()) {
                    case "purchasePrintTime":
                        TextView itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("打印时间：2019-01-02 16:38:33");
                        break;
                    case "supplierName":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("供应商：星河总代理");
                        break;
                    case "supplierAddress":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("供应商地址：示例市示例区示例路100号");
                        break;
                    case "supplierTel":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("供应商电话：13000000000");
                        break;
                    case "storageWareHouse":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("入库仓：四号大仓");
                        break;
                    case "purchaseOrderNo":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("订单号：20010116411707232104");
                        break;
                    case "purchaseTime":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("制单时间：2019-01-02 16:38:33");
                        break;
                    case "originator":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("制单人：小李");
                }
            }
        }

    }

    /**
     * Same pattern as fillHeader over the footer list; because onFirstFocus calls it last, these
     * lines sit below the body rows.
     */
    private final void fillFooter() {
        if (isSalesTemplate) {
            for (WholesalePrintTemplateItem item : footSettingList) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.layout_wholesale_thermal_template_item, null);
                if (item.getFlag() == 1) {
                    ((LinearLayout) _$_findCachedViewById(R.id.template_ll)).addView(itemView);
                }

                switch (item.getItem()) {
                    case "totalAmount":
                        TextView itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("应收金额：900");
                        break;
                    case "discountAmount":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("优惠金额：100");
                        break;
                    case "receivedAmount":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("实收金额：500");
                        break;
                    case "debtAmount":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("总欠款：10200");
                        break;
                    case "originalAmount":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("合计：1000");
                        break;
                    case "originalAmountCapital":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("合计金额：壹仟");
                        break;
                    case "orderStaff":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("开单员：小李");
                        break;
                    case "customerSignature":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("客户签名：___________________________");
                        break;
                    // Both custom remark keys share one branch: the attribute text when non-empty,
                    // otherwise the line is hidden with GONE.
                    case "customRemark1":
                    case "customRemark2":
                        if (!TextUtils.isEmpty(item.getAttribute())) {
                            itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                            itemTv.setText(item.getAttribute());
                        } else {
                            itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                            itemTv.setVisibility(View.GONE);
                        }
                        break;
                    case "orderRemark":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("订单备注：XXXXX");
                }
            }
        } else {
            for (WholesalePrintTemplateItem item : footSettingList) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.layout_wholesale_thermal_template_item, null);
                if (item.getFlag() == 1) {
                    ((LinearLayout) _$_findCachedViewById(R.id.template_ll)).addView(itemView);
                }

                switch (item.getItem()) {
                    case "purchaseOrderRemark":
                        TextView itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("订单备注：===================");
                        break;
                    case "purchaseDebtAmount":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("本单欠款：500");
                        break;
                    case "totalDebtAmount":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("总欠款：10500");
                        break;
                    case "payableAmount":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("应付金额：1000");
                        break;
                    case "purchaseOriginalAmount":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("合计：1000");
                        break;
                    case "realPayAmount":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("实付金额：500");
                        break;
                    case "payableAmountCapital":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("应付金额大写：壹仟");
                        break;
                    case "agentSignature":
                        itemTv = (TextView) itemView.findViewById(R.id.item_tv);
                        itemTv.setText("经办人签名：____________");
                }
            }
        }

    }

    /**
     * Must run before applyPaperWidthText and any fill method, since those read paperSetting and
     * the three lists without null checks. getParcelableExtra returns null for a missing key, so
     * an intent without "templateSetting" makes the getTemplateType call throw a
     * NullPointerException.
     */
    private final void readIntentExtras() {
        Parcelable extra = getIntent().getParcelableExtra("paperSetting");
        paperSetting = ((WholesalePrintPaperSetting) extra);

        extra = getIntent().getParcelableExtra("templateSetting");
        templateSetting = ((WholesalePrintTemplate) extra);
        // Type 0 means a sales template; any other value is treated as purchase.
        isSalesTemplate = templateSetting.getTemplateType() == 0;
        headerSettingList = templateSetting.getHeaderList();
        bodySettingList = templateSetting.getBodyList();
        footSettingList = templateSetting.getFooterList();
    }

    /**
     * Sets the measuring text to the same four characters repeated 4, 6 or 8 times (16, 24 or 32
     * characters) for paper style "58", "80" or "110". Its laid-out width later sets the container
     * width, so a wider style gives a wider preview. Any other style string leaves the text as the
     * layout defines it.
     */
    private final void applyPaperWidthText() {
        switch (paperSetting.getPaperStyle()) {
            case "58":
                TextView widthTv58 = (TextView) _$_findCachedViewById(R.id.test_width_tv);
                widthTv58.setText("掌上批发掌上批发掌上批发掌上批发");
                break;
            case "80":
                TextView widthTv80 = (TextView) _$_findCachedViewById(R.id.test_width_tv);
                widthTv80.setText("掌上批发掌上批发掌上批发掌上批发掌上批发掌上批发");
                break;
            case "110":
                TextView widthTv110 = (TextView) _$_findCachedViewById(R.id.test_width_tv);
                widthTv110.setText("掌上批发掌上批发掌上批发掌上批发掌上批发掌上批发掌上批发掌上批发");
        }

    }

    /**
     * Builds one fixed order line: quantity 100 at sell price 9 with total 900, and buy price 5. A
     * new object is returned per call, so rows never share an item.
     */
    private final WholesaleProductOrderItem createSampleItem() {
        WholesaleProductOrderItem item = new WholesaleProductOrderItem();
        item.productBarcode = "167899";
        item.setProductName("棒棒糖");
        item.goodsNo = "XS22";
        item.specification = "大";
        item.setShopSellPrice(new BigDecimal(9));
        item.unit = "打";
        item.setProductQuantity(new BigDecimal(100));
        item.setProductTotalAmount(new BigDecimal(900));
        item.setProductBuyPrice(new BigDecimal(5));
        item.setComment("无");
        return item;
    }

    /**
     * Width 0 with a weight makes the row split its width among cells in proportion to their
     * weights; for example weights 1, 2 and 1 give 25%, 50% and 25%.
     */
    private final LinearLayout.LayoutParams createWeightLayoutParams(float weight) {
        Logger.printConcatenated("weight ===", weight);
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight);
    }

    /**
     * Builds one horizontal row with one cell per body entry whose flag is 1, in list order. When
     * rowNum is "行号" the row is the title row and each cell shows its column name instead of the
     * item value. Sales and purchase keys for the same column share a case, so either template
     * type yields the same cell. Cells guarded by !isPurchase are left with the layout's text when
     * isPurchase is true, but they still take their weighted width; quantity, amount and
     * row-number cells are filled in both cases.
     */
    private final View buildRow(String rowNum, boolean isPurchase, WholesaleProductOrderItem priductOrder) {
        LinearLayout bodyRow = new LinearLayout(this);
        bodyRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (WholesalePrintTemplateItem item : bodySettingList) {
            View itemView = LayoutInflater.from(this).inflate(R.layout.layout_wholesale_thermal_template_row_item, null);

            // the "行号" row is the column title row
            boolean isTitle = "行号".equals(rowNum);
            TextView tv;
            if (item.getFlag() == 1) {
                switch (item.getItem()) {
                    case "barcode":
                    case "purchaseBarcode":
                        if (!isPurchase) {
                            tv = (TextView) itemView.findViewById(R.id.item_tv);
                            tv.setText(isTitle ? "条码" : priductOrder.productBarcode);
                        }

                        // Each matched cell takes the entry's width as its weight. A flagged entry
                        // with an unmatched key is still added, but with no params set, so addView
                        // gives it default wrap-content params and it is sized by its text.
                        itemView.setLayoutParams(createWeightLayoutParams(item.getWidth().floatValue()));
                        break;
                    case "conversionRelation":
                    case "purchaseConversionRelation":
                        if (!isPurchase) {
                            tv = (TextView) itemView.findViewById(R.id.item_tv);
                            // The conversion-relation cell shows this fixed text in both title and
                            // data rows; it is not read from the order item.
                            tv.setText("换算关系");
                        }

                        itemView.setLayoutParams(createWeightLayoutParams(item.getWidth().floatValue()));
                        break;
                    case "price":
                        if (!isPurchase) {
                            tv = (TextView) itemView.findViewById(R.id.item_tv);
                            // Prices and amounts go through NumberUtils.formatDefault, so the
                            // sample sell price 9 is shown in that helper's number format.
                            tv.setText(isTitle ? "单价" : NumberUtils.formatDefault(priductOrder.getShopSellPrice()));
                        }

                        itemView.setLayoutParams(createWeightLayoutParams(item.getWidth().floatValue()));
                        break;
                    case "purchasePrice":
                        if (!isPurchase) {
                            tv = (TextView) itemView.findViewById(R.id.item_tv);
                            tv.setText(isTitle ? "进价" : NumberUtils.formatDefault(priductOrder.getProductBuyPrice()));
                        }

                        itemView.setLayoutParams(createWeightLayoutParams(item.getWidth().floatValue()));
                        break;
                    case "quantity":
                    case "purchaseQuantity":
                        tv = (TextView) itemView.findViewById(R.id.item_tv);
                        tv.setText(isTitle ? "数量" : NumberUtils.formatDefault(priductOrder.getProductQuantity()));

                        itemView.setLayoutParams(createWeightLayoutParams(item.getWidth().floatValue()));
                        break;
                    case "unit":
                    case "purchaseUnit":
                        if (!isPurchase) {
                            tv = (TextView) itemView.findViewById(R.id.item_tv);
                            tv.setText(isTitle ? "单位" : priductOrder.unit);
                        }

                        itemView.setLayoutParams(createWeightLayoutParams(item.getWidth().floatValue()));
                        break;
                    case "specification":
                    case "purchaseSpecification":
                        if (!isPurchase) {
                            tv = (TextView) itemView.findViewById(R.id.item_tv);
                            tv.setText(isTitle ? "规格" : priductOrder.specification);
                        }

                        itemView.setLayoutParams(createWeightLayoutParams(item.getWidth().floatValue()));
                        break;
                    case "brand":
                        if (!isPurchase) {
                            tv = (TextView) itemView.findViewById(R.id.item_tv);
                            // The brand cell, like conversion relation, shows the same fixed text
                            // in every row.
                            tv.setText("品牌");
                        }

                        itemView.setLayoutParams(createWeightLayoutParams(item.getWidth().floatValue()));
                        break;
                    case "amount":
                    case "purchaseAmount":
                        tv = (TextView) itemView.findViewById(R.id.item_tv);
                        tv.setText(isTitle ? "金额" : NumberUtils.formatDefault(priductOrder.getProductTotalAmount()));

                        itemView.setLayoutParams(createWeightLayoutParams(item.getWidth().floatValue()));
                        break;
                    case "productName":
                    case "purchaseProductName":
                        if (!isPurchase) {
                            tv = (TextView) itemView.findViewById(R.id.item_tv);
                            tv.setText(isTitle ? "商品名" : priductOrder.getProductName());
                        }

                        itemView.setLayoutParams(createWeightLayoutParams(item.getWidth().floatValue()));

                        break;
                    case "goodsNo":
                    case "purchaseGoodsNo":
                        if (!isPurchase) {
                            tv = (TextView) itemView.findViewById(R.id.item_tv);
                            tv.setText(isTitle ? "货号" : priductOrder.goodsNo);
                        }

                        itemView.setLayoutParams(createWeightLayoutParams(item.getWidth().floatValue()));

                        break;
                    case "remark":
                        if (!isPurchase) {
                            tv = (TextView) itemView.findViewById(R.id.item_tv);
                            tv.setText(isTitle ? "备注" : priductOrder.getComment());
                        }

                        itemView.setLayoutParams(createWeightLayoutParams(item.getWidth().floatValue()));
                        break;
                    case "rowNum":
                    case "purchaseRowNum":
                        // The row-number cell prints rowNum itself, so the title row shows "行号"
                        // here and data rows show 1 to 20.
                        tv = (TextView) itemView.findViewById(R.id.item_tv);
                        tv.setText(rowNum);

                        itemView.setLayoutParams(createWeightLayoutParams(item.getWidth().floatValue()));
                }
                // Only flagged entries reach this line; cells inflated for unflagged entries are
                // dropped.
                bodyRow.addView(itemView);
            }
        }
        // The row is returned unattached; fillBodyRows adds it with match-parent width and
        // wrap-content height.
        return bodyRow;
    }

    /**
     * Adds the title row first, built from an empty order item whose fields are not read because
     * every title cell uses a column name. Then appends the numbered sample rows; each addView
     * uses -1 and -2, which are MATCH_PARENT width and WRAP_CONTENT height.
     */
    private final void fillBodyRows() {
        ((LinearLayout) _$_findCachedViewById(R.id.template_ll)).addView(buildRow("行号", false, new WholesaleProductOrderItem()), -1, -2);

        BigDecimal allTotalQuantity = BigDecimal.ZERO;
        BigDecimal allTotalPrice = BigDecimal.ZERO;
        int i = 1;
        boolean isLastRow;
        // 20 sample rows
        do {
            WholesaleProductOrderItem rc = createSampleItem();
            View bodyRow = buildRow(String.valueOf(i), false, rc);
            ((LinearLayout) _$_findCachedViewById(R.id.template_ll)).addView(bodyRow, -1, -2);

            // Running sums over the sample rows: after 20 rows the quantity is 2000 (20 × 100) and
            // the amount 18000 (20 × 900).
            allTotalQuantity = allTotalQuantity.add(rc.getProductQuantity());
            allTotalPrice = allTotalPrice.add(rc.getProductTotalAmount());
            // The post-increment compares i before adding one, so on the pass with i equal to 20
            // the test is true and the loop stops; exactly 20 rows numbered 1 to 20 are built.
            isLastRow = i++ >= 20;
        } while (!isLastRow);

        // A fresh item receives the accumulated quantity and amount totals.
        WholesaleProductOrderItem rc = new WholesaleProductOrderItem();
        rc.setProductQuantity(allTotalQuantity);
        rc.setProductTotalAmount(allTotalPrice);
    }

    @Override
    protected boolean onFirstFocus() {
        // The order of these calls is the top-to-bottom order of sections, since all three append
        // to the same container.
        fillHeader();
        fillBodyRows();
        fillFooter();
        return super.onFirstFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wholesale_activity_thermal_template_preview);
        TextView titleTV = (TextView) _$_findCachedViewById(R.id.titleTv);
        titleTV.setText(getString(R.string.wholeSale_template_preview));
        ImageView rightIv = (ImageView) _$_findCachedViewById(R.id.rightIv);
        // The right-hand title-bar icon is hidden on this screen.
        rightIv.setVisibility(View.GONE);
        // readIntentExtras must precede both applyPaperWidthText, which reads paperSetting, and
        // the title choice below, which reads isSalesTemplate.
        readIntentExtras();
        applyPaperWidthText();
        // The preview heading is a fixed sample title that differs only by template type.
        if (isSalesTemplate) {
            TextView templateTitleTv = (TextView) _$_findCachedViewById(R.id.template_title_tv);
            templateTitleTv.setText("星河批发店销售单");
        } else {
            TextView templateTitleTv = (TextView) _$_findCachedViewById(R.id.template_title_tv);
            templateTitleTv.setText("星河批发店采购单");
        }

    }

    /**
     * Only its paper style is read, to choose the measuring text.
     */
    private WholesalePrintPaperSetting paperSetting;
    /**
     * Supplies the template type and the header, body and footer lists.
     */
    private WholesalePrintTemplate templateSetting;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            TextView test_width_tv = (TextView) _$_findCachedViewById(R.id.test_width_tv);
            contentWidth = test_width_tv.getWidth();
            int templateWidth = contentWidth + 2 * ViewUtil.getDimensionPixelSize(R.dimen.dp_10);
            Logger.printConcatenated("chl", "==contentWidth===" + contentWidth);
            Logger.printConcatenated("chl", "==paperWidth===" + templateWidth);
            LinearLayout template_ll = (LinearLayout) _$_findCachedViewById(R.id.template_ll);
            // Only the container's layout-params width changes; its height stays as the layout
            // defines.
            template_ll.getLayoutParams().width = templateWidth;
        }
    }

    /**
     * Creates the map on first use, then returns the cached view for the id. On a miss it calls
     * findViewById and stores the result; a stored null still reads as a miss, so the next call
     * searches again.
     */
    public View _$_findCachedViewById(int viewId) {
        HashMap cache = this._$_findViewCache;
        if (cache == null) {
            cache = new HashMap();
            this._$_findViewCache = cache;
        }

        View view = (View) cache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            cache.put(viewId, view);
        }

        return view;
    }
}
