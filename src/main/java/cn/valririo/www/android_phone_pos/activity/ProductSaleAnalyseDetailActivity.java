/*
 * Shows one product's wholesale sales report in detail. onCreate reads the report object and its
 * list position from the launching intent, sets up the title bar and then calls bindReportViews.
 * bindReportViews fills each text view from that report, loads the product picture through
 * loadProductImage and looks up the base unit name through queryBaseUnitName. Cost and profit
 * figures appear only when the cashier holds the product-read permission; otherwise they show "*".
 * Every view lookup goes through _$_findCachedViewById, so each id is searched in the layout only
 * once.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.util.CashierPermission;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.database.ProductUnitDao;
import app.data.dao.TableProductUnitExchange;
import app.log.Logger;
import app.net.ApiUrls;
import app.util.ImageUrlUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.garravan.valririo.sync.entity.SyncProductUnitExchange;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.view.RoundAngleImageView2;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.WholesaleSingleProductReportInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ProductSaleAnalyseDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Map from view id to View, created on the first lookup, so it stays null until a view is
     * first requested.
     */
    private HashMap _$_findViewCache;

    /**
     * Set only in onCreate from the "INTENT" extra; bindReportViews dereferences it without a null
     * check, so the extra must be present.
     */
    private WholesaleSingleProductReportInfo reportInfo;
    /**
     * Index of this product in the calling list; stays -1 if the "POSITION" extra is absent, which
     * then displays as 0.
     */
    private int position = -1;

    /**
     * If the product uid is not in the local product table, only the default and error images are
     * set and no URL is requested.
     */
    private final void loadProductImage(long productUid) {
        SdkProductImage sdkProductImage;
        SdkProduct sdkProduct = ProductDao.getInstance().queryByUid(productUid);
        ((RoundAngleImageView2) _$_findCachedViewById(R.id.img)).setDefaultImageResId(R.drawable.wholesale_product_bg_default);
        ((RoundAngleImageView2) _$_findCachedViewById(R.id.img)).setErrorImageResId(R.drawable.wholesale_product_bg_default);
        if (sdkProduct != null) {
            StringBuilder imagePath = new StringBuilder();
            List<SdkProductImage> productImageGroup;
            // Images are matched by the product's barcode, not its uid; the first row is the
            // fallback when no cover is flagged.
            if ((productImageGroup = ProductImageDao.getInstance().query("barcode=?", new String[]{sdkProduct.getBarcode()})).size() > 0) {
                sdkProductImage = productImageGroup.get(0);
                sdkProductImage.setPath(ImageUrlUtils.normalizePath(sdkProductImage.getPath()));

                // Prefer the cover image when one is set
                for (SdkProductImage image : productImageGroup) {
                    // The loop never breaks, so when several rows are covers with non-empty paths,
                    // the last one in the list wins.
                    if ((!TextUtils.isEmpty(image.getPath())) && image.getIsCover() == 1) {
                        image.setPath(ImageUrlUtils.normalizePath(image.getPath()));
                        sdkProductImage = image;

                    }
                }
            } else {
                // With no image rows the path below is null, so the view gets a null URL instead
                // of a stale one.
                sdkProductImage =null;
            }
            String path = sdkProductImage != null ? sdkProductImage.getPath() : null;
            if (!StringUtil.isNullOrEmpty(path)) {
                // The full URL is the order server base plus the normalized relative path.
                imagePath.append(ApiUrls.getOrderUrl()).append(path);
                String imgUrl = imagePath.toString();
                Logger.printChunked("MainProductAdapter imgUrl = " + imgUrl);
                ((RoundAngleImageView2) _$_findCachedViewById(R.id.img)).setImageUrl(imgUrl, ManagerApp.getImageLoader());
            } else {
                ((RoundAngleImageView2) _$_findCachedViewById(R.id.img)).setImageUrl(null, ManagerApp.getImageLoader());
            }
        }
    }

    /**
     * Returns the name of the product's base unit, or an empty string if none is found.
     */
    public final String queryBaseUnitName(long productUid) {
        // Stays empty when the product has no exchange rows or none of them resolves to an
        // existing base unit.
        String str = "";

        // Each exchange row links the product to one unit by uid; the uid is turned into a string
        // for the query argument.
        ArrayList<SyncProductUnitExchange> exchangeList = TableProductUnitExchange.getInstance().query("productUid=?", new String[]{(productUid + "" + "")});

        if (!exchangeList.isEmpty()) {
            for (SyncProductUnitExchange exchange : exchangeList) {
                ArrayList unitList = ProductUnitDao.getInstance().query("uid=?", new String[]{(exchange.getProductUnitUid() + "" + "")});

                // Non-base exchanges are skipped, and so is a base exchange whose unit row is
                // missing, so the search goes on to later rows; the first base exchange with a
                // unit found wins.
                if (exchange.getIsBase() != 1 || unitList.isEmpty()) {
                    continue ;
                }
                str = ((SyncProductUnit)unitList.get(0)).getName();
                break;
            }
        }

        return str;
    }

    /**
     * Needs the layout set and reportInfo non-null; the repeated reads of this.reportInfo below
     * all return the same object.
     */
    public final void bindReportViews() {
        WholesaleSingleProductReportInfo reportInfo = this.reportInfo;

        loadProductImage(reportInfo.getProductUid());
        TextView orderTv = (TextView) _$_findCachedViewById(R.id.order_tv);
        // Shown as a one-based rank, for example position 0 displays "1".
        orderTv.setText(String.valueOf(position + 1));

        TextView nameTv = (TextView) _$_findCachedViewById(R.id.name_tv);
        reportInfo = this.reportInfo;

        nameTv.setText(reportInfo.getProductName());
        TextView specificationTv = (TextView) _$_findCachedViewById(R.id.specification_tv);

        reportInfo = this.reportInfo;

        specificationTv.setText(getString(R.string.wholesale_report_specification, new Object[]{reportInfo.getSpecification()}));
        reportInfo = this.reportInfo;
        String unitName = queryBaseUnitName(reportInfo.getProductUid());


        TextView unitTv = (TextView) _$_findCachedViewById(R.id.unit_tv);

        unitTv.setText(getString(R.string.wholesale_report_unit, new Object[]{unitName}));
        TextView stockTv = (TextView) _$_findCachedViewById(R.id.stock_tv);

        reportInfo = this.reportInfo;
        stockTv.setText(getString(R.string.wholesale_report_stock, new Object[]{reportInfo.getStock()}));
        reportInfo = this.reportInfo;
        int sellOrderNumber = reportInfo.getSellOrderNumber();
        reportInfo = this.reportInfo;
        // Total receipts add sale and return receipt counts as stored, for example 5 sales plus 2
        // returns gives 7.
        int count = sellOrderNumber + reportInfo.getReturnOrderNumber();
        TextView receiptCountsTv = (TextView) _$_findCachedViewById(R.id.receipt_counts_tv);
        receiptCountsTv.setText(getString(R.string.wholesale_report_receipt_counts, new Object[]{Integer.valueOf(count)}));

        TextView saleReceiptCountsTv = (TextView) _$_findCachedViewById(R.id.sale_receipt_counts_tv);

        reportInfo = this.reportInfo;
        saleReceiptCountsTv.setText(getString(R.string.wholesale_report_receipt_sale, new Object[]{String.valueOf(reportInfo.getSellOrderNumber())}));
        TextView refundReceiptCountsTv = (TextView) _$_findCachedViewById(R.id.refund_receipt_counts_tv);
        reportInfo = this.reportInfo;
        refundReceiptCountsTv.setText(getString(R.string.wholesale_report_receipt_refund, new Object[]{String.valueOf(reportInfo.getReturnOrderNumber())}));
        reportInfo = this.reportInfo;
        BigDecimal sellNumber = reportInfo.getSellNumber();
        reportInfo = this.reportInfo;
        // Total quantity is sell quantity plus return quantity as stored, for example 10 plus 3
        // gives 13, formatted by NumberUtils.formatDefault.
        BigDecimal bigDecimalA = sellNumber.add(reportInfo.getReturnNumber());
        TextView productSalesTv = (TextView) _$_findCachedViewById(R.id.product_sales_tv);
        productSalesTv.setText(getString(R.string.wholesale_report_product_sales, new Object[]{NumberUtils.formatDefault(bigDecimalA)}));
        TextView productSaleCountsTv = (TextView) _$_findCachedViewById(R.id.product_sale_counts_tv);
        reportInfo = this.reportInfo;
        productSaleCountsTv.setText(getString(R.string.wholesale_report_receipt_sale, new Object[]{NumberUtils.formatDefault(reportInfo.getSellNumber())}));
        TextView productRefundCountsTv = (TextView) _$_findCachedViewById(R.id.product_refund_counts_tv);


        reportInfo = this.reportInfo;
        productRefundCountsTv.setText(getString(R.string.wholesale_report_receipt_refund, new Object[]{NumberUtils.formatDefault(reportInfo.getReturnNumber())}));
        reportInfo = this.reportInfo;
        BigDecimal sellMoney = reportInfo.getSellMoney();
        reportInfo = this.reportInfo;
        // Total amount is built the same way from the sell and return money fields.
        BigDecimal bigDecimalB = sellMoney.add(reportInfo.getReturnMoney());
        TextView totalSaleAmountTv = (TextView) _$_findCachedViewById(R.id.total_sale_amount_tv);
        totalSaleAmountTv.setText(getString(R.string.wholesale_report_sale_amount, new Object[]{NumberUtils.formatDefault(bigDecimalB)}));
        TextView saleTotalAmountTv = (TextView) _$_findCachedViewById(R.id.sale_total_amount_tv);
        reportInfo = this.reportInfo;
        saleTotalAmountTv.setText(getString(R.string.wholesale_report_receipt_sale, new Object[]{NumberUtils.formatDefault(reportInfo.getSellMoney())}));
        TextView refundTotalAmountTv = (TextView) _$_findCachedViewById(R.id.refund_total_amount_tv);
        reportInfo = this.reportInfo;
        refundTotalAmountTv.setText(getString(R.string.wholesale_report_receipt_refund, new Object[]{NumberUtils.formatDefault(reportInfo.getReturnMoney())}));

        // Costs and profit are masked without the required permission
        CashierPermission permission = CashierPermission.instance;
        // Gates all four cost and profit views; the sales, quantity and receipt figures above are
        // shown regardless.
        if (permission.hasCurrentAuth(permission.getProductReadAuth())) {
            reportInfo = this.reportInfo;
            BigDecimal bigDecimalC = reportInfo.getSellCost();
            reportInfo = this.reportInfo;
            BigDecimal bigDecimalD = bigDecimalC.add(reportInfo.getReturnCost());
            TextView totalCostTv = (TextView) _$_findCachedViewById(R.id.total_cost_amount_tv);

            // Cost values have trailing zeros stripped before formatting, unlike the sales
            // figures, for example 12.500 becomes 12.5 first.
            totalCostTv.setText(getString(R.string.wholesale_report_total_cost, new Object[]{NumberUtils.formatDefault(bigDecimalD.stripTrailingZeros())}));
            TextView saleCostTv = (TextView) _$_findCachedViewById(R.id.sale_cost_amount_tv);

            reportInfo = this.reportInfo;
            saleCostTv.setText(getString(R.string.wholesale_report_receipt_sale, new Object[]{NumberUtils.formatDefault(reportInfo.getSellCost().stripTrailingZeros())}));
            TextView refundCostTv = (TextView) _$_findCachedViewById(R.id.refund_cost_amount_tv);
            reportInfo = this.reportInfo;

            refundCostTv.setText(getString(R.string.wholesale_report_receipt_refund, new Object[]{NumberUtils.formatDefault(reportInfo.getReturnCost().stripTrailingZeros())}));

            TextView totalProfitTv = (TextView) _$_findCachedViewById(R.id.total_profit_amount_tv);


            reportInfo = this.reportInfo;
            // Gross profit is read directly from the report rather than derived from the money and
            // cost fields shown above.
            totalProfitTv.setText(getString(R.string.wholesale_sale_profit, new Object[]{NumberUtils.formatDefault(reportInfo.getGrossProfit())}));
        } else {
            TextView totalCostTv = (TextView) _$_findCachedViewById(R.id.total_cost_amount_tv);

            // Without permission each of the four cost and profit views keeps its label but shows
            // "*" as the value.
            totalCostTv.setText(getString(R.string.wholesale_report_total_cost, new Object[]{"*"}));
            TextView saleCostTv = (TextView) _$_findCachedViewById(R.id.sale_cost_amount_tv);


            saleCostTv.setText(getString(R.string.wholesale_report_receipt_sale, new Object[]{"*"}));
            TextView refundCostTv = (TextView) _$_findCachedViewById(R.id.refund_cost_amount_tv);


            refundCostTv.setText(getString(R.string.wholesale_report_receipt_refund, new Object[]{"*"}));

            TextView totalProfitTv = (TextView) _$_findCachedViewById(R.id.total_profit_amount_tv);

            totalProfitTv.setText(getString(R.string.wholesale_sale_profit, new Object[]{"*"}));
        }
    }

    @Override
    public void onClick(View v) {
        Integer num;
        // A null view yields a null id, so the click is ignored instead of throwing.
        if (v != null) {
            num = Integer.valueOf(v.getId());
        } else {
            num = null;
        }

        if (num != null) {
            // Only the left title-bar icon reacts; it closes the screen.
            if (num.intValue() == R.id.leftIv) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When the base activity flags a restore from saved state, no layout, listeners or
        // bindings are set up here.
        if (fromSavedState) {
            return;
        }
        setContentView(R.layout.activity_productsale_analyse_detail);
        registerBus();


        Parcelable parcelableExtra = getIntent().getParcelableExtra("INTENT");
        // The cast assumes the extra is a WholesaleSingleProductReportInfo; a missing extra leaves
        // null, which bindReportViews cannot handle.
        reportInfo = (WholesaleSingleProductReportInfo) parcelableExtra;
        position = getIntent().getIntExtra("POSITION", -1);
        TextView titleTv = (TextView) _$_findCachedViewById(R.id.titleTv);


        titleTv.setText(getString(R.string.wholesale_product_sell_detail));
        ((ImageView) _$_findCachedViewById(R.id.leftIv)).setOnClickListener(this);

        ImageView mImageView = (ImageView) _$_findCachedViewById(R.id.rightIv);

        // INVISIBLE keeps the right icon's space in the title bar while hiding it.
        mImageView.setVisibility(View.INVISIBLE);
        // Binding runs last because it needs both the content view and the intent data set above.
        bindReportViews();
    }

    /**
     * Looks the view up with findViewById on first use and stores it under its id.
     */
    public View _$_findCachedViewById(int i) {
        if (_$_findViewCache== null) {
            _$_findViewCache = new HashMap();
        }
        View view = null;
        // A null result is stored as null, so ids not found in the layout are searched again on
        // every call.
        if (_$_findViewCache.get(i) == null) {
            view = findViewById(i);
            _$_findViewCache.put(i, view);
        } else {
            view = (View) _$_findViewCache.get(i);
        }
        return view;
    }


}
