/*
 * Renders stock-taking product rows from a database cursor: barcode or goods number, name, checked
 * quantity, difference against the original stock, batch number and extra attributes. bindView
 * reads the row's columns, most of them optional and looked up by name, and hands them to the
 * ViewHolder that newView created for the row. The holder fully refills when the product uid or
 * batch changes, and otherwise only refreshes the stock text. setStockText chooses between patch
 * mode (stockMode 1) and normal count display, and marks over or under counts through the stock
 * view's selected and activated states.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.util.ViewUtil;
import app.log.Logger;
import app.util.NumberUtils;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.ColoredSuffixHelper;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;

import java.math.BigDecimal;

public class ProductCheckCursorAdapter extends CursorAdapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Product uid whose row is drawn activated; null leaves every row unactivated.
     */
    private Long selectedUid;

    /**
     * When true, a row with a batch number shows the arrow icon instead of the batch text.
     */
    private boolean showArrow;

    // 1: patch mode
    private int stockMode = 0;

    /**
     * Only views inflated after a change use the new layout; rows already inflated and recycled
     * keep theirs.
     */
    private int layoutRes;

    /**
     * Fixed at construction from a cashier permission check; when false, no difference against the
     * original stock is shown.
     */
    private boolean showDiff;

    public ProductCheckCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        showDiff = RamState.hasCashierAuth(1369619075620456481L);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Column 2 is read as the product uid, so the cursor's projection must keep it at that
        // position.
        long productUid = cursor.getLong(2);
        // The batch column is optional; without it, batchNo stays null.
        int batchNoCol = cursor.getColumnIndex("batchNo");
        String batchNo = null;
        if (batchNoCol > -1) {
            batchNo = cursor.getString(batchNoCol);
        }

        // A full refill happens when the holder last showed another product or batch. A holder
        // with a null batch never passes the equality test, so rows without a batch number are
        // always refilled.
        if (viewHolder.uid != productUid || viewHolder.batchNo == null || !viewHolder.batchNo.equals(batchNo)) {
            String barcode = cursor.getString(cursor.getColumnIndex("product.barcode"));
            String name = cursor.getString(cursor.getColumnIndex("product.name"));

            BigDecimal realStock = null;
            BigDecimal oldStock = null;
            String baseUnit = null;

            // Real stock and base unit are read only when oldStock is present and non-null, so
            // without an original stock no difference is computed later.
            int oldStockCol = cursor.getColumnIndex("oldStock");
            if (oldStockCol > -1 && !cursor.isNull(oldStockCol)) {
                oldStock = NumberUtils.parseDecimal(cursor.getString(oldStockCol));
                int realStockCol = cursor.getColumnIndex("realStock");
                if (realStockCol > -1 && !cursor.isNull(realStockCol)) {
                    realStock = NumberUtils.parseDecimal(cursor.getString(realStockCol));
                }
                int baseUnitNameCol = cursor.getColumnIndex("baseUnitName");
                if (baseUnitNameCol > -1 && !cursor.isNull(baseUnitNameCol)) {
                    baseUnit = cursor.getString(baseUnitNameCol);
                }
            }

            BigDecimal checkedStock = null;
            String unitName = null;
            // A null updateStock means the product is not checked yet, and setStockText then shows
            // the not-checked text.
            int checkedStockCol = cursor.getColumnIndex("updateStock");
            if (checkedStockCol > -1) {
                if (!cursor.isNull(checkedStockCol)) {
                    checkedStock = NumberUtils.parseDecimal(cursor.getString(checkedStockCol));
                }

                int unitCol = cursor.getColumnIndex("productUnitName");
                if (unitCol > -1) {
                    unitName = cursor.getString(unitCol);
                }
            }

            // apparel industry shows the goods number instead of the barcode
            if (RamState.user.getIndustry().equals("\u670d\u88c5\u978b\u5e3d")) {
                // When the industry matches, a non-empty attribute4 replaces the barcode with the
                // goods_number_ph text.
                int goodsNoCol = cursor.getColumnIndex("attribute4");
                if (goodsNoCol > -1) {
                    String goodsNo = cursor.getString(goodsNoCol);
                    if (StringUtil.isNotEmpty(goodsNo)) {
                        barcode = context.getString(R.string.goods_number_ph, cursor.getString(goodsNoCol));
                    }
                }
            }

            StringBuilder stringBuilder = new StringBuilder(64);
            stringBuilder.append(name);
            Logger.printConcatenated("ProductCheckCursorAdapter batchNo = ", batchNo);
            // The suffix flag passed to ColoredSuffixHelper is true only when the row has a
            // non-empty batch number.
            viewHolder.fillItem(productUid, barcode, ColoredSuffixHelper.buildSuffixSpannable(name, StringUtil.isNotEmpty(batchNo)), checkedStock, unitName, oldStock, realStock, baseUnit, batchNo);
        } else {
            // Same product and batch: the barcode, name and batch views stay as they are, and only
            // the stock figures are re-read.
            BigDecimal realStock = null;
            BigDecimal oldStock = null;
            String baseUnit = null;

            int oldStockCol = cursor.getColumnIndex("oldStock");
            if (oldStockCol > -1 && !cursor.isNull(oldStockCol)) {
                oldStock = NumberUtils.parseDecimal(cursor.getString(oldStockCol));
                int realStockCol = cursor.getColumnIndex("realStock");
                if (realStockCol > -1 && !cursor.isNull(realStockCol)) {
                    realStock = NumberUtils.parseDecimal(cursor.getString(realStockCol));
                }
                int baseUnitNameCol = cursor.getColumnIndex("baseUnitName");
                if (baseUnitNameCol > -1 && !cursor.isNull(baseUnitNameCol)) {
                    baseUnit = cursor.getString(baseUnitNameCol);
                }
            }

            BigDecimal checkedStock = null;
            String unitName = null;
            int checkedStockCol = cursor.getColumnIndex("updateStock");
            if (checkedStockCol > -1) {
                if (!cursor.isNull(checkedStockCol)) {
                    checkedStock = NumberUtils.parseDecimal(cursor.getString(checkedStockCol));
                }

                int unitCol = cursor.getColumnIndex("productUnitName");
                if (unitCol > -1) {
                    unitName = cursor.getString(unitCol);
                }
            }

            viewHolder.setStockText(checkedStock, unitName, oldStock, realStock, baseUnit);
        }
        // Extra text is shown only when the cursor has an attribute1 column; attribute2 is read
        // alongside it.
        int extCol = cursor.getColumnIndex("attribute1");
        if (extCol > -1) {
            viewHolder.setExtText(cursor.getString(cursor.getColumnIndex("attribute1")), cursor.getString(cursor.getColumnIndex("attribute2")));
        }

        // Activation compares only the product uid, so every batch row of the selected product is
        // activated.
        if (selectedUid != null) {
            if (productUid == selectedUid) {
                view.setActivated(true);
            } else {
                view.setActivated(false);
            }
        } else {
            view.setActivated(false);
        }

        // The row's batch number is stored on the view under R.id.batch_no, or null when the
        // cursor has no batch column.
        view.setTag(R.id.batch_no, batchNo);
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    public void setStockMode(int stockMode) {
        this.stockMode = stockMode;
    }

    /** The row layout; 0 (the default) uses adapter_check_simple_product. */
    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The default is written back into layoutRes, so later views also use it unless
        // setLayoutRes is called again.
        if (layoutRes == 0) {
            layoutRes = R.layout.adapter_check_simple_product;
        }
        View convertView = inflater.inflate(layoutRes, parent, false);
        // The holder lives in the view's tag, which bindView reads back for every bind.
        convertView.setTag(new ViewHolder(convertView));

        return convertView;
    }

    class ViewHolder {
        /**
         * The initial uid of -1 and the null batch force fillItem on the first bind.
         */
        long uid = -1;
        String batchNo = null;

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

        /**
         * The stock text's original colors from the layout. They are restored whenever a stock
         * value is shown, because the not-checked branch replaces them with gray on a view that
         * may be recycled.
         */
        ColorStateList stockTextColors;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
            stockTextColors = stockTv.getTextColors();
        }

        /**
         * Records uid and batch so that bindView can skip the full refill next time, sets the
         * barcode and name, and then picks between arrow and batch text according to showArrow.
         */
        void fillItem(long uid, String barcode, SpannableStringBuilder name, BigDecimal stock, String unitName, BigDecimal original, BigDecimal real, String baseUnit, String batchNo) {
            this.uid = uid;
            this.batchNo = batchNo;

            barcodeTv.setText(barcode);
            nameTv.setText(name);

            // With the arrow, the batch text is always hidden. Without it, the arrow is always
            // hidden and the batch text appears only for a non-empty batch.
            if (showArrow) {
                if (StringUtil.isEmpty(batchNo)) {
                    batch_arrow_iv.setVisibility(View.GONE);
                } else {
                    batch_arrow_iv.setVisibility(View.VISIBLE);
                }
                batch_no_tv.setVisibility(View.GONE);
            } else {
                if (StringUtil.isEmpty(batchNo)) {
                    batch_no_tv.setVisibility(View.GONE);
                } else {
                    batch_no_tv.setText(ViewUtil.getFormattedString(R.string.batch_no_ph, batchNo));
                    batch_no_tv.setVisibility(View.VISIBLE);
                }
                batch_arrow_iv.setVisibility(View.GONE);
            }

            setStockText(stock, unitName, original, real, baseUnit);
        }

        /**
         * Joins the two attributes with a dash, skipping any that is null, empty, or y or n in any
         * case. For example, Red and XL give Red-XL, Y and XL give XL, and two skipped values hide
         * the view.
         */
        void setExtText(String ext1, String ext2) {
            StringBuilder stringBuilder = new StringBuilder(32);

            if (ext1 != null && !ext1.equals("") && !ext1.equalsIgnoreCase("y") && !ext1.equalsIgnoreCase("n")) {
                stringBuilder.append(ext1);
            }
            if (ext2 != null && !ext2.equals("") && !ext2.equalsIgnoreCase("y") && !ext2.equalsIgnoreCase("n")) {
                if (stringBuilder.length() == 0) {
                    stringBuilder.append(ext2);
                } else {
                    stringBuilder.append("-");
                    stringBuilder.append(ext2);
                }
            }

            if (stringBuilder.length() > 0) {
                extTv.setText(stringBuilder.toString());
                extTv.setVisibility(View.VISIBLE);
            } else {
                extTv.setVisibility(View.GONE);
            }
        }

        /**
         * Picks the display from whether a checked stock exists, the stock mode and showDiff.
         * Selected marks a count below the original, activated marks one above it, and neither
         * state means no difference or none shown.
         */
        void setStockText(BigDecimal stock, String unitName, BigDecimal original, BigDecimal real, String baseUnit) {
            if (stock != null) {
                stockTv.setTextColor(stockTextColors);
                if (unitName == null) {
                    unitName = "";
                }

                // In patch mode without an original stock, the row shows the patch label with the
                // adjusted amount on the second line.
                if (stockMode == 1) {
                    if (original == null) {
                        stockTv.setSelected(false);
                        stockTv.setActivated(false);
                        stockTv.setText(R.string.check_patch);
                        originalStockTv.setText(context.getString(R.string.adjust_item_cnt, NumberUtils.formatDefault(stock) + unitName));
                        originalStockTv.setVisibility(View.VISIBLE);
                    } else {
                        if (showDiff) {
                            // The difference is real minus original. Real 12 and original 10 give
                            // +2 followed by the base unit and set activated; real 8 gives the
                            // formatted negative value and sets selected. Only positive
                            // differences get an explicit plus sign.
                            BigDecimal diff = real.subtract(original);
                            int diffSign = diff.signum();
                            if (diffSign == 0) {
                                stockTv.setSelected(false);
                                stockTv.setActivated(false);
                                stockTv.setText("0");
                            } else if (diffSign > 0) {
                                stockTv.setSelected(false);
                                stockTv.setActivated(true);
                                stockTv.setText("+" + NumberUtils.formatDefault(diff) + (baseUnit == null ? "" : baseUnit));
                            } else {
                                stockTv.setSelected(true);
                                stockTv.setActivated(false);
                                stockTv.setText(NumberUtils.formatDefault(diff) + (baseUnit == null ? "" : baseUnit));
                            }

                            originalStockTv.setText(context.getString(R.string.adjust_item_cnt, NumberUtils.formatDefault(stock) + unitName));
                            originalStockTv.setVisibility(View.VISIBLE);
                        } else {
                            // Without showDiff, patch mode shows just the adjusted amount and
                            // hides the second line.
                            stockTv.setSelected(false);
                            stockTv.setActivated(false);
                            stockTv.setText(context.getString(R.string.adjust_item_cnt, NumberUtils.formatDefault(stock) + unitName));
                            originalStockTv.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Normal mode always shows the checked amount with its unit. The original
                    // stock appears below it, with the del_line background, only when showDiff is
                    // on and real differs from original.
                    stockTv.setText(context.getString(R.string.check_item_cnt, NumberUtils.formatDefault(stock) + unitName));

                    if (showDiff) {
                        // Example: original 10 and real 12 activate the count, real 8 selects it,
                        // and real 10 hides the original line.
                        if (original != null && real.compareTo(original) != 0) {
                            if (real.compareTo(original) > 0) {
                                stockTv.setSelected(false);
                                stockTv.setActivated(true);
                                originalStockTv.setText(ViewUtil.getFormattedString(R.string.adapter_stock, NumberUtils.formatDefault(original) + (baseUnit == null ? "" : baseUnit)));
                                originalStockTv.setBackgroundResource(R.drawable.del_line);
                                originalStockTv.setVisibility(View.VISIBLE);
                            } else {
                                stockTv.setSelected(true);
                                stockTv.setActivated(false);
                                originalStockTv.setText(ViewUtil.getFormattedString(R.string.adapter_stock, NumberUtils.formatDefault(original) + (baseUnit == null ? "" : baseUnit)));
                                originalStockTv.setBackgroundResource(R.drawable.del_line);
                                originalStockTv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            stockTv.setSelected(false);
                            stockTv.setActivated(false);
                            originalStockTv.setVisibility(View.GONE);
                        }
                    } else {
                        stockTv.setSelected(false);
                        stockTv.setActivated(false);
                        originalStockTv.setVisibility(View.GONE);
                    }
                }
            } else {
                // No checked stock: gray not-checked text, cleared states and a hidden second
                // line.
                stockTv.setText(context.getString(R.string.has_not_check));
                stockTv.setTextColor(ViewUtil.getColor2(R.color.pp_gray));
                stockTv.setSelected(false);
                stockTv.setActivated(false);
                originalStockTv.setVisibility(View.GONE);
            }
        }
    }
}
