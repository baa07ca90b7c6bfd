/*
 * Binds a list of ColorSizeProduct rows to a RecyclerView. Each row shows its attribute label and
 * one editing section, chosen by the mode given at construction: stock, sell and buy price plus a
 * second stock field, or barcode. Edits go straight into each row's SdkProduct through
 * TextWatchers that are attached on focus and removed on blur, so the caller's list is the shared
 * state it reads back after editing. Three permission flags, read once in the constructor, decide
 * whether buy price and stock are masked as "***" and whether the second stock field can be
 * edited. Tapping a row's scan icon records that row's position and calls
 * PrintLauncher.printDefault; a later applyBarcode call writes the received barcode into the
 * recorded row and rebinds it.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.util.PrintLauncher;
import app.common.util.ViewUtil;
import app.util.NumberUtils;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.vo.ColorSizeProduct;
import cn.valririo.www.vo.SdkProduct;

import com.andreabaccega.widget.FormEditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Objects;

/**
 * The adapter keeps the list reference it was given rather than a copy, so row edits are visible
 * to the caller and through getColorSizeProducts.
 */
public final class StockPriceSettingAdapter extends RecyclerView.Adapter<StockPriceSettingAdapter.ViewHolder> {

    private final Activity activity;
    private final ArrayList<ColorSizeProduct> colorSizeProducts;
    /**
     * Read in bind and bindBarcode; a value other than 1, 2, 3 or 5 binds only the label and
     * dividers of a row.
     */
    private final int mode;
    /**
     * May stay null; it is only consulted in mode 2, where a null check turns row clicks into
     * no-ops.
     */
    private OnItemClickListener listener;
    // Row whose barcode is being filled in by a scan, -1 when none
    private int changePosition;
    // Cashier permissions, read once when the adapter is created
    private boolean stockEditable;
    /**
     * When false, the stock field of the price section shows "***" and is disabled; the stock
     * section of mode 1 does not check it.
     */
    private boolean stockVisible;
    /**
     * When false, the buy price field shows "***" and is disabled.
     */
    private boolean buyPriceVisible;

    public StockPriceSettingAdapter(Activity activity, ArrayList<ColorSizeProduct> colorSizeProducts, int mode) {
        this.activity = activity;
        this.colorSizeProducts = colorSizeProducts;
        this.mode = mode;
        // Each flag comes from RamState.hasCashierAuth with a fixed id and is computed only here,
        // so a permission change is seen only by a new adapter.
        this.stockEditable = RamState.hasCashierAuth(1369619075620503731L);
        this.stockVisible = RamState.hasCashierAuth(1369619075620456481L);
        this.buyPriceVisible = RamState.hasCashierAuth(1376879633495704861L);
        // Starting at -1 makes applyBarcode ignore barcodes until some row's scan icon has been
        // tapped.
        this.changePosition = -1;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final ArrayList<ColorSizeProduct> getColorSizeProducts() {
        return this.colorSizeProducts;
    }

    @Override
    public int getItemCount() {
        return this.colorSizeProducts.size();
    }

    public final int getMode() {
        return this.mode;
    }

    /**
     * Does nothing while changePosition is -1. Otherwise it sets the barcode on the recorded row's
     * SdkProduct and calls notifyItemChanged, so bind redraws the text and its colour.
     * changePosition is not reset here, so a second call writes into the same row again.
     */
    public final void applyBarcode(String barcode) {
        if (this.changePosition > -1) {
            ColorSizeProduct colorSizeProduct = this.colorSizeProducts.get(this.changePosition);
            SdkProduct sdkProduct = colorSizeProduct.getSdkProduct();
            sdkProduct.setBarcode(barcode);
            notifyItemChanged(this.changePosition);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The holder looks its row up by position in the shared list, so the list must not shrink
        // between notify calls and binding.
        holder.bind(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params while leaving the attaching to the RecyclerView.
        View view = LayoutInflater.from(this.activity).inflate(R.layout.adapter_set_stock_price, parent, false);
        return new ViewHolder(view);
    }

    public final void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Invoked with the adapter position captured when the row was bound, and only for rows bound
     * in mode 2.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Holds every view of the row layout. Each bind helper makes only its own section visible, so
     * the other sections keep whatever visibility the layout gives them.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView colorSizeTextView;
        private final ImageView scanImageView;
        private final View colorDivider;
        private final View genDivider;

        private final LinearLayout barcodeLayout;
        private final FormEditText barcodeEditText;

        private final LinearLayout stockLayout;
        private final FormEditText stockEditText;

        private final LinearLayout priceLayout;
        private final TextView sellPriceTextView;
        private final FormEditText sellPriceEditText;
        private final TextView buyPriceTextView;
        private final FormEditText buyPriceEditText;

        /**
         * The stock field inside the price section. It is separate from stockEditText in the stock
         * section, but both write the same SdkProduct stock.
         */
        private final FormEditText stockEditText2;

        private final View scanDivider;
        /**
         * Made visible only in mode 5, for rows without a default barcode.
         */
        private final TextView unChangeTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.colorSizeTextView = (TextView) itemView.findViewById(R.id.colorSizeTv);
            this.scanImageView = (ImageView) itemView.findViewById(R.id.scanIv);
            this.colorDivider = itemView.findViewById(R.id.colorDv);
            this.genDivider = itemView.findViewById(R.id.genDv);
            this.barcodeLayout = (LinearLayout) itemView.findViewById(R.id.barcodeLl);
            this.barcodeEditText = (FormEditText) itemView.findViewById(R.id.barcodeEt);
            this.stockLayout = (LinearLayout) itemView.findViewById(R.id.stockLl);
            this.stockEditText = (FormEditText) itemView.findViewById(R.id.stockEt);
            this.priceLayout = (LinearLayout) itemView.findViewById(R.id.priceLl);
            this.sellPriceTextView = (TextView) itemView.findViewById(R.id.sellPriceTv);
            this.sellPriceEditText = (FormEditText) itemView.findViewById(R.id.sellPriceEt);
            this.buyPriceTextView = (TextView) itemView.findViewById(R.id.buyPriceTv);
            this.buyPriceEditText = (FormEditText) itemView.findViewById(R.id.buyPriceEt);
            this.stockEditText2 = (FormEditText) itemView.findViewById(R.id.stockEt2);
            this.scanDivider = itemView.findViewById(R.id.scanDv);
            this.unChangeTextView = (TextView) itemView.findViewById(R.id.unChangeTv);
        }

        /**
         * Fills and colours the barcode field and wires its focus-bound watcher and the scan icon.
         * position is captured by the scan click handler for later use by applyBarcode.
         */
        private final void bindBarcode(ColorSizeProduct colorSizeProduct, int position) {
            this.barcodeLayout.setVisibility(View.VISIBLE);

            this.barcodeEditText.setText(colorSizeProduct.getSdkProduct().getBarcode());
            // Puts the cursor after the existing text so typing appends to it.
            this.barcodeEditText.setSelection(this.barcodeEditText.length());

            // Only mode 5 toggles enablement, the scan icon and the background; mode 3 leaves
            // those as the layout gives them and only sets the text colour.
            if (mode == 5) {
                // Without a default barcode the barcode cannot be changed
                if (colorSizeProduct.getDefaultBarcode() == null) {
                    barcodeLayout.setEnabled(false);
                    barcodeEditText.setEnabled(false);
                    scanDivider.setVisibility(View.GONE);
                    scanImageView.setVisibility(View.GONE);
                    unChangeTextView.setVisibility(View.VISIBLE);
                    barcodeEditText.setTextColor(ViewUtil.getColor2(R.color.product_color_size_item_name));
                    barcodeLayout.setBackgroundColor(ViewUtil.getColor2(R.color.product_edit_un_change_item));
                } else {
                    barcodeLayout.setEnabled(true);
                    barcodeEditText.setEnabled(true);
                    scanDivider.setVisibility(View.VISIBLE);
                    scanImageView.setVisibility(View.VISIBLE);
                    unChangeTextView.setVisibility(View.GONE);
                    // Colour priority: red if the row is flagged as repeated or already existing,
                    // blue if the current barcode differs from the default, grey otherwise. For
                    // example, default "A" and barcode "B" gives blue. Objects.equals treats two
                    // nulls as equal, which gives grey.
                    if (colorSizeProduct.isBarcodeRepeat() || colorSizeProduct.isBarcodeExist()) {
                        barcodeEditText.setTextColor(ViewUtil.getColor2(R.color.themeRed));
                    } else if (!Objects.equals(colorSizeProduct.getSdkProduct().getBarcode(), colorSizeProduct.getDefaultBarcode())) {
                        barcodeEditText.setTextColor(ViewUtil.getColor2(R.color.pp_blue));
                    } else {
                        barcodeEditText.setTextColor(ViewUtil.getColor2(R.color.pp_disable));
                    }
                    barcodeLayout.setBackgroundColor(ViewUtil.getColor2(R.color.white));
                }
            } else {
                // The same three-way colour rule as in mode 5, applied without changing whether
                // the field can be edited.
                if (colorSizeProduct.isBarcodeRepeat() || colorSizeProduct.isBarcodeExist()) {
                    barcodeEditText.setTextColor(ViewUtil.getColor2(R.color.themeRed));
                } else if (!Objects.equals(colorSizeProduct.getSdkProduct().getBarcode(), colorSizeProduct.getDefaultBarcode())) {
                    barcodeEditText.setTextColor(ViewUtil.getColor2(R.color.pp_blue));
                } else {
                    barcodeEditText.setTextColor(ViewUtil.getColor2(R.color.pp_disable));
                }
            }

            TextWatcher barcodeWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The text is written back to the product only when testValidity() returns
                    // true; otherwise the model keeps its previous barcode.
                    if (barcodeEditText.testValidity()) {
                        colorSizeProduct.getSdkProduct().setBarcode(barcodeEditText.getText().toString());
                        // After an edit only blue or grey is chosen; red is shown again only when
                        // the row is rebound with a repeat or exist flag set.
                        if (!Objects.equals(colorSizeProduct.getSdkProduct().getBarcode(), colorSizeProduct.getDefaultBarcode())) {
                            barcodeEditText.setTextColor(ViewUtil.getColor2(R.color.pp_blue));
                        } else {
                            barcodeEditText.setTextColor(ViewUtil.getColor2(R.color.pp_disable));
                        }
                    }
                }
            };
            // The watcher is only attached while the field has focus, so binding does not write back
            barcodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public final void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        barcodeEditText.addTextChangedListener(barcodeWatcher);
                    } else {
                        barcodeEditText.removeTextChangedListener(barcodeWatcher);
                    }
                }
            });
            // The click focuses the field first, which attaches the watcher, and then records this
            // row's position so that applyBarcode targets it.
            scanImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    barcodeEditText.requestFocus();
                    changePosition = position;
                    PrintLauncher.printDefault(getActivity());
                }

            });
        }

        /**
         * Fills sell price, buy price and the second stock field, applies the permission masks,
         * and wires one focus-bound watcher for each field.
         */
        private final void bindPrice(ColorSizeProduct colorSizeProduct) {
            priceLayout.setVisibility(View.VISIBLE);

            sellPriceTextView.setText(ViewUtil.getString2(R.string.product_sellprice_add));
            buyPriceTextView.setText(ViewUtil.getString2(R.string.product_buyprice_add));

            // Only positive values are shown. Null, zero or negative values leave the field empty
            // with hint "0"; for example, a sell price of 0 shows an empty field hinted "0".
            if (colorSizeProduct.getSdkProduct().getSellPrice() != null && colorSizeProduct.getSdkProduct().getSellPrice().compareTo(BigDecimal.ZERO) > 0) {
                String sellPrice = NumberUtils.formatDefault(colorSizeProduct.getSdkProduct().getSellPrice());
                sellPriceEditText.setText(sellPrice);
                sellPriceEditText.setSelection(sellPriceEditText.length());
            } else {
                sellPriceEditText.setText("");
                sellPriceEditText.setHint("0");
            }
            // Masking also disables the field, so the "***" text cannot be edited and fed through
            // the watcher into the buy price.
            if (buyPriceVisible) {
                if (colorSizeProduct.getSdkProduct().getBuyPrice() != null && colorSizeProduct.getSdkProduct().getBuyPrice().compareTo(BigDecimal.ZERO) > 0) {
                    String buyPrice = NumberUtils.formatDefault(colorSizeProduct.getSdkProduct().getBuyPrice());
                    buyPriceEditText.setText(buyPrice);
                    buyPriceEditText.setSelection(buyPriceEditText.length());
                } else {
                    buyPriceEditText.setText("");
                    buyPriceEditText.setHint("0");
                }
            } else {
                buyPriceEditText.setText("***");
                buyPriceEditText.setEnabled(false);
            }
            if (stockVisible) {
                if (colorSizeProduct.getSdkProduct().getStock() != null && colorSizeProduct.getSdkProduct().getStock().compareTo(BigDecimal.ZERO) > 0) {
                    String stock = NumberUtils.formatDefault(colorSizeProduct.getSdkProduct().getStock());
                    stockEditText2.setText(stock);
                    stockEditText2.setSelection(stockEditText2.length());
                } else {
                    stockEditText2.setText("");
                    stockEditText2.setHint("0");
                }
            } else {
                stockEditText2.setText("***");
                stockEditText2.setEnabled(false);
            }
            // Checked after stockVisible, so the field ends up disabled when either flag is false.
            if (!stockEditable) {
                stockEditText2.setEnabled(false);
            }

            TextWatcher sellPriceWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Every text change replaces the sell price with whatever
                    // NumberUtils.parseDecimal makes of the whole current text.
                    colorSizeProduct.getSdkProduct().setSellPrice(NumberUtils.parseDecimal(sellPriceEditText.getText().toString()));
                }
            };
            sellPriceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public final void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        sellPriceEditText.addTextChangedListener(sellPriceWatcher);
                    } else {
                        sellPriceEditText.removeTextChangedListener(sellPriceWatcher);
                    }
                }
            });

            TextWatcher buyPriceWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Every text change replaces the buy price with the parsed whole text of the
                    // field.
                    colorSizeProduct.getSdkProduct().setBuyPrice(NumberUtils.parseDecimal(buyPriceEditText.getText().toString()));
                }
            };
            buyPriceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public final void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        buyPriceEditText.addTextChangedListener(buyPriceWatcher);
                        // The early return has the same effect as the else branch in the sibling
                        // listeners.
                        return;
                    }
                    buyPriceEditText.removeTextChangedListener(buyPriceWatcher);
                }

            });

            TextWatcher stockWatcher2 = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Writes the same stock value that bindStock's watcher writes, from the price
                    // section's stock field.
                    colorSizeProduct.getSdkProduct().setStock(NumberUtils.parseDecimal(stockEditText2.getText().toString()));
                }
            };
            stockEditText2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public final void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        stockEditText2.addTextChangedListener(stockWatcher2);
                    } else {
                        stockEditText2.removeTextChangedListener(stockWatcher2);
                    }
                }

            });

        }

        /**
         * Stock-only section for mode 1. It uses the same positive-value display rule as bindPrice
         * but no permission checks.
         */
        private final void bindStock(ColorSizeProduct colorSizeProduct) {
            this.stockLayout.setVisibility(View.VISIBLE);

            if (colorSizeProduct.getSdkProduct().getStock() != null && colorSizeProduct.getSdkProduct().getStock().compareTo(BigDecimal.ZERO) > 0) {
                stockEditText.setText(NumberUtils.formatDefault(colorSizeProduct.getSdkProduct().getStock()));
                stockEditText.setSelection(stockEditText.length());
            } else {
                stockEditText.setText("");
                stockEditText.setHint("0");
            }

            TextWatcher stockWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Every text change replaces the stock with the parsed whole text of the
                    // field.
                    colorSizeProduct.getSdkProduct().setStock(NumberUtils.parseDecimal(stockEditText.getText().toString()));
                }
            };
            stockEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public final void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        stockEditText.addTextChangedListener(stockWatcher);
                    } else {
                        stockEditText.removeTextChangedListener(stockWatcher);
                    }
                }

            });
        }

        @SuppressLint({"SetTextI18n"})
        public final void bind(int position) {
            ColorSizeProduct colorSizeProduct = getColorSizeProducts().get(position);
            SdkProduct sdkProduct = colorSizeProduct.getSdkProduct();
            CharSequence attribute1 = sdkProduct.getAttribute1();
            CharSequence attribute2 = sdkProduct.getAttribute2();
            // Label rule: if both attributes are non-empty it shows "first -- second", for example
            // "Red" and "M" give "Red -- M". If only the first is non-empty it shows the first.
            // Otherwise it shows the second, even when that is null or empty.
            if (attribute1 != null && attribute1.length() != 0 && attribute2 != null && attribute2.length() != 0) {
                colorSizeTextView.setText(sdkProduct.getAttribute1() + " -- " + sdkProduct.getAttribute2());
            } else if (attribute1 != null && attribute1.length() != 0) {
                colorSizeTextView.setText(sdkProduct.getAttribute1());
            } else {
                colorSizeTextView.setText(sdkProduct.getAttribute2());
            }
            // The dividers are visible only on rows flagged as last, and hidden otherwise so that
            // recycled holders do not keep them.
            if (colorSizeProduct.isLast()) {
                colorDivider.setVisibility(View.VISIBLE);
                genDivider.setVisibility(View.VISIBLE);
            } else {
                colorDivider.setVisibility(View.GONE);
                genDivider.setVisibility(View.GONE);
            }
            // The mode decides which part of the row is edited: 1 stock, 2 prices, 3 and 5 barcode
            switch (getMode()) {
                case 1:
                    bindStock(colorSizeProduct);
                    break;
                case 2:
                    bindPrice(colorSizeProduct);
                    // A row click listener is set only in mode 2; it forwards the bound position
                    // to the adapter's listener if one is set.
                    itemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public final void onClick(View view) {
                            OnItemClickListener listener = StockPriceSettingAdapter.this.listener;
                            if (listener != null) {
                                listener.onItemClick(position);
                            }
                        }
                    });
                    break;
                case 3:
                case 5:
                    bindBarcode(colorSizeProduct, position);
                    break;
            }
        }
    }
}
