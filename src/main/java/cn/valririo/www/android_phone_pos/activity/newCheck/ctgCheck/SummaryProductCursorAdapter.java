/*
 * Renders each product row of a stock-count summary list from a database cursor. newView inflates
 * a row and stores a ViewHolder as its tag, and bindView reuses that holder. bindView reads the
 * product uid, barcode and name by column name. It adds the optional batch, stock, unit and
 * attribute columns only when they exist. It builds the name with ColoredSuffixHelper and swaps
 * the barcode for a goods-number text for one industry, then passes everything to
 * ViewHolder.fillViews. fillViews shows counted versus original stock, gated by a permission read
 * once in the constructor. It then looks up an adjustment record in CategoryCheckCounter, which
 * overrides the stock display when found.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.dao.CategoryCheckCounter;
import app.log.Logger;
import app.common.util.ViewUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.check.StockTakingManager;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.ColoredSuffixHelper;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.SdkProductCK;

import java.math.BigDecimal;
import java.util.List;

/**
 * Simple Cursor Adapter
 *
 */
public class SummaryProductCursorAdapter extends CursorAdapter {

    /**
     * The inner ViewHolder reads this for its string lookups, because the holder is a non-static
     * inner class.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Read once in the constructor. A change to the cashier's permissions is only seen by an
     * adapter created afterwards.
     */
    private boolean stockCompareEnabled;

    public SummaryProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The fixed id passed here is the permission that turns on the comparison between counted
        // and original stock.
        stockCompareEnabled = RamState.hasCashierAuth(1369619075620456481L);
    }

    /**
     * The view's tag must be the ViewHolder that newView attached, so every view handed to
     * bindView has to come from newView.
     */
    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // The product.uid, product.barcode and product.name columns are read without checking for
        // -1, so the cursor's query must always supply them. The optional columns below are
        // checked first.
        long productUid = cursor.getLong(cursor.getColumnIndex("product.uid"));

        String batchNo = null;
        int batchNoIndex = cursor.getColumnIndex("batchNo");
        // When the cursor has no batchNo column, batchNo stays null. fillViews and the name suffix
        // then treat the row as having no batch.
        if (batchNoIndex > -1) {
            batchNo = cursor.getString(batchNoIndex);
        }

        String barcode = cursor.getString(cursor.getColumnIndex("product.barcode"));
        String productName = cursor.getString(cursor.getColumnIndex("product.name"));

        BigDecimal oldStock = null;
        int oldStockIndex = cursor.getColumnIndex("oldStock");
        // The old stock is stored as text and parsed here. When the column is missing, null leaves
        // out the stock comparison later.
        if (oldStockIndex > -1) {
            oldStock = NumberUtils.toBigDecimal(cursor.getString(oldStockIndex));
        }

        BigDecimal realStock = null;
        String unitName = null;
        int realStockIndex = cursor.getColumnIndex("realStock");
        // A null realStock marks the row as not yet counted. productUnitName is only read
        // alongside realStock, so any cursor that has realStock must also have that column.
        if (realStockIndex != -1) {
            unitName = cursor.getString(cursor.getColumnIndex("productUnitName"));
            realStock = NumberUtils.toBigDecimal(cursor.getString(realStockIndex));
        }

        new StringBuilder(64)
                .append(productName);

        Logger.printObjects("ProductCheckCursorAdapter batchNo = ", batchNo);
        // The suffix flag is true only for a non-empty batch number, so rows without a batch get
        // the plain name styling.
        SpannableStringBuilder nameSuffix = ColoredSuffixHelper.buildSuffixSpannable(productName, StringUtil.isNotEmpty(batchNo));

        // RamState.user must be non-null here. The barcode is replaced only for the apparel
        // industry label compared here.
        if (RamState.user.getIndustry().equals("服装鞋帽")) {
            int index = cursor.getColumnIndex("attribute4");
            if (index > -1) {
                String modelNo = cursor.getString(index);
                if (StringUtil.isNotEmpty(modelNo)) {
                    // A non-empty attribute4 replaces the barcode with the goods_number_ph text
                    // built from it. An empty or missing attribute4 keeps the real barcode.
                    barcode = context.getString(R.string.goods_number_ph, cursor.getString(index));
                }
            }
        }

        holder.fillViews(productUid, barcode, nameSuffix, realStock, unitName, oldStock, batchNo);

        // Only attribute1 is checked, so a cursor with attribute1 must also have attribute2.
        // Without attribute1, setExtInfo is not called for this row.
        if (cursor.getColumnIndex("attribute1") > -1) {
            holder.setExtInfo(cursor.getString(cursor.getColumnIndex("attribute1")), cursor.getString(cursor.getColumnIndex("attribute2")));
        }

        //mark batchNo
        view.setTag(R.id.batch_no, batchNo);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list adds the row itself. The holder is created once
        // per inflated view and then reused through the tag.
        View view = inflater.inflate(R.layout.adapter_check_simple_product, parent, false);
        view.setTag(new ViewHolder(view));

        return view;
    }

    /**
     * Non-static so that it can use the adapter's context and stockCompareEnabled.
     */
    class ViewHolder {

        @Bind(R.id.barcode_tv)
        TextView barcodeTv;
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.checked_stock_tv)
        TextView stockTv;
        @Bind(R.id.ext_tv)
        TextView extTv;
        @Bind(R.id.original_stock_tv)
        TextView originalStockTv;
        @Bind(R.id.batch_no_tv)
        TextView batch_no_tv;
        @Bind(R.id.batch_arrow_iv)
        ImageView batch_arrow_iv;


        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        void fillViews(long productUid, String barcode, SpannableStringBuilder nameSb, BigDecimal realStock, String unitName, BigDecimal oldStock, String batchNo) {
            barcodeTv.setText(barcode);
            nameTv.setText(nameSb);

            // Stock views are updated before the batch arrow. This call can also hit the database
            // for an adjustment record.
            updateStockViews(productUid, realStock, unitName, oldStock);

            // The arrow is hidden only when the row has no batch number and batch mode is off. A
            // batch number, or batch mode alone, shows it.
            if (StringUtil.isEmpty(batchNo)) {
                if (StockTakingManager.batchMode) {
                    batch_arrow_iv.setVisibility(View.VISIBLE);
                } else {
                    batch_arrow_iv.setVisibility(View.GONE);
                }

            } else {
                batch_arrow_iv.setVisibility(View.VISIBLE);
            }

            // The batch number text is hidden for every row in this adapter, whatever batchNo
            // holds.
            batch_no_tv.setVisibility(View.GONE);

        }

        /**
         * Joins the two attributes with "-", skipping null, empty, "y" and "n" in any letter case.
         * For example, "Red" and "XL" give "Red-XL", "Y" and "XL" give "XL", and "n" with "" hides
         * extTv.
         */
        void setExtInfo(String ext1, String ext2) {
            StringBuilder extSb = new StringBuilder(32);
            if (ext1 != null && !ext1.equals("") && !ext1.equalsIgnoreCase("y") && !ext1.equalsIgnoreCase("n")) {
                extSb.append(ext1);
            }

            if (ext2 != null && !ext2.equals("") && !ext2.equalsIgnoreCase("y") && !ext2.equalsIgnoreCase("n")) {
                if (extSb.length() == 0) {
                    extSb.append(ext2);
                } else {
                    extSb.append("-");
                    extSb.append(ext2);
                }
            }

            if (extSb.length() > 0) {
                extTv.setText(extSb.toString());
                extTv.setVisibility(View.VISIBLE);
            } else {
                extTv.setVisibility(View.GONE);
            }
        }

        /**
         * Works in two stages. First it shows the counted stock against the original, or a
         * not-counted state. Then, if an adjustment record exists, it moves that text into
         * originalStockTv and shows the adjusted stock instead.
         */
        void updateStockViews(long productUid, BigDecimal checkedStock, String unitName, BigDecimal originalStock) {
            // Without this, a missing unit would be appended to the numbers as the text "null".
            if (unitName == null) {
                unitName = "";
            }

            if (checkedStock != null) {//已盘点
                stockTv.setText(context.getString(R.string.check_item_cnt, NumberUtils.formatDefault(checkedStock) + unitName));
                stockTv.setTextColor(ViewUtil.getColor2(R.color.check_product_stock_status_tv));
                // Cleared first so that a recycled row does not keep an earlier original-stock
                // text.
                originalStockTv.setText("");
                // The outcome is encoded as view state: neither flag when equal, activated when
                // counted is above original, selected when below. compareTo ignores scale, so 5
                // and 5.00 count as equal. For example, counted 12 against original 10 gives
                // activated, and the original 10 plus unit is shown with the del_line background.
                if (stockCompareEnabled && originalStock != null) {//开启了库存比较功能
                    if (checkedStock.compareTo(originalStock) == 0) {
                        stockTv.setSelected(false);
                        stockTv.setActivated(false);
                        originalStockTv.setVisibility(View.GONE);
                    } else if (checkedStock.compareTo(originalStock) > 0) {
                        stockTv.setSelected(false);
                        stockTv.setActivated(true);
                        originalStockTv.setText(ViewUtil.getString(R.string.adapter_stock, NumberUtils.formatDefault(originalStock) + unitName));
                        originalStockTv.setBackgroundResource(R.drawable.del_line);
                        originalStockTv.setVisibility(View.VISIBLE);
                    } else {
                        stockTv.setSelected(true);
                        stockTv.setActivated(false);
                        originalStockTv.setText(ViewUtil.getString(R.string.adapter_stock, NumberUtils.formatDefault(originalStock) + unitName));
                        originalStockTv.setBackgroundResource(R.drawable.del_line);
                        originalStockTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    stockTv.setSelected(false);
                    stockTv.setActivated(false);
                    originalStockTv.setVisibility(View.GONE);
                }
            } else {//未盘点
                stockTv.setText(context.getString(R.string.has_not_check));
                stockTv.setTextColor(ViewUtil.getColor2(R.color.pp_gray));
                // Both flags are reset because a recycled row may still carry the state of its
                // previous product.
                stockTv.setSelected(false);
                stockTv.setActivated(false);

                originalStockTv.setVisibility(View.GONE);
            }

            // StockTakingManager.currentPlan must be non-null. This query runs on every bind of
            // every row.
            String condition = "planUid=? AND participantUid=? AND uid=?";
            String[] args = {
                    StockTakingManager.currentPlan.getUid() + "",
                    StockTakingManager.getParticipantUid() + "",
                    productUid + ""
            };
            List<SdkProductCK> sdkProductCKS = CategoryCheckCounter.getInstance().query(condition, args);

            if (ListUtils.isNotEmpty(sdkProductCKS)) {
                // Captured before stockTv is overwritten below, together with the original-stock
                // text if it is visible. The two are joined by a space and become the struck-out
                // previous value.
                String oldStr = stockTv.getText().toString();

                if (originalStockTv.getVisibility() == View.VISIBLE) {
                    oldStr += " " + originalStockTv.getText().toString();
                }
                // 盘点调整
                BigDecimal updateStock = sdkProductCKS.get(0).getUpdateStock();
                Logger.printConcatenated("lastCheckAdjustStock:" + updateStock);
                stockTv.setText(context.getString(R.string.check_adjust_stock, NumberUtils.formatDefault(updateStock) + unitName));
                stockTv.setTextColor(ViewUtil.getColor2(R.color.themeRed));
                originalStockTv.setText(oldStr);
                originalStockTv.setBackgroundResource(R.drawable.del_line);
                originalStockTv.setVisibility(View.VISIBLE);
            }

        }
    }
}
