/*
 * Shows one row per product unit, each with wholesale, retail and purchase price fields and a list
 * of customer-category price fields. A field gets a text watcher only while it has focus, and
 * typed values are written straight into the WholesaleProductUnitRelatePrice objects in the shared
 * list. Edits on the row at position 0 also set the matching price on each later unit (the first
 * unit's price times that unit's case quantity), and then the later rows are rebound so they show
 * the new values. The purchase price is replaced by a mask when hiding applies and the cashier
 * lacks product read permission.
 */
package cn.valririo.www.android_phone_pos.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.util.CashierPermission;
import app.common.util.ViewUtil;
import app.util.NumberUtils;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.vo.SdkProductCustomerPrice;
import cn.valririo.www.vo.WholesaleProductUnitRelatePrice;

import com.andreabaccega.widget.FormEditText;

import g.f0.d.j;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 商品规格和价格信息的RecyclerView适配器
 */
public final class ProductUnitAdapter extends RecyclerView.Adapter<ProductUnitAdapter.UnitViewHolder> {
    /**
     * The caller's list is stored as is, so price edits made here change the objects the caller
     * holds.
     */
    private final ArrayList<WholesaleProductUnitRelatePrice> unitRelatePrices;
    private final PrintSink listener;
    /**
     * Takes effect only when the current cashier lacks product read permission; see bind.
     */
    private final boolean hidePurchasePrice;

    public ProductUnitAdapter(ArrayList<WholesaleProductUnitRelatePrice> productUnitRelatePrices, PrintSink listener, boolean hidePurchasePrice) {
        j.c(productUnitRelatePrices, "productUnitRelatePrices");
        j.c(listener, "listener");
        unitRelatePrices = productUnitRelatePrices;
        this.listener = listener;
        this.hidePurchasePrice = hidePurchasePrice;
    }

    public final PrintSink getListener() {
        return listener;
    }

    public final ArrayList<WholesaleProductUnitRelatePrice> getUnitRelatePrices() {
        return unitRelatePrices;
    }

    public final boolean isHidePurchasePrice() {
        return hidePurchasePrice;
    }

    @Override
    public void onBindViewHolder(UnitViewHolder holder, int position) {
        j.c(holder, "holder");
        holder.bind();
    }

    @Override
    public UnitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        j.c(parent, "parent");
        // Not attached to the parent here, because the RecyclerView attaches the row view itself.
        final View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_unit, parent, false);
        j.b(root, "LayoutInflater.from(pare…_add_unit, parent, false)");
        return new UnitViewHolder(root);
    }

    @Override
    public int getItemCount() {
        return unitRelatePrices.size();
    }

    public final class UnitViewHolder extends RecyclerView.ViewHolder {
        /**
         * retailType is 1 and purchaseType is 2; wholesaleType is never assigned, so it holds 0.
         * applyPrice compares its editType against these three values to choose which price field
         * to write.
         */
        private final int retailType;
        private final int purchaseType;
        private int wholesaleType;

        /**
         * One watcher per holder, shared by the three main price fields; it checks which field has
         * focus to tell which price changed.
         */
        private final TextWatcher priceWatcher;

        /**
         * Assigned in bind from the list item at the holder's position; read through
         * getUnitRelatePrice.
         */
        private WholesaleProductUnitRelatePrice unitRelatePrice;

        public UnitViewHolder(View itemView) {
            super(itemView);
            j.c(itemView, "itemView");
            retailType = 1;
            purchaseType = 2;

            priceWatcher = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    j.c(editable, "editable");
                    BigDecimal price = null;
                    // Empty text gives a null price, which clears the stored price and, on row 0,
                    // the derived prices of the other units.
                    boolean empty = editable.length() == 0;
                    if (!empty) {
                        price = NumberUtils.parseDecimal(editable.toString());
                    }
                    FormEditText formEditText =
                            itemView.findViewById(
                                    R.id.wholesalePriceEt);
                    // The watcher is attached only to the focused field, so checking focus in the
                    // order wholesale, retail, purchase finds the field being edited; if none of
                    // them has focus, nothing is written.
                    if (formEditText.hasFocus()) {
                        UnitViewHolder.this.getUnitRelatePrice().setWholesalePrice(price);
                        UnitViewHolder.this.applyPrice(UnitViewHolder.this.getWholesaleType(), price);
                    } else {
                        FormEditText formEditText2 =
                                itemView.findViewById(
                                        R.id.retailPriceEt);
                        if (formEditText2.hasFocus()) {
                            UnitViewHolder.this.getUnitRelatePrice().setRetailPrice(price);
                            UnitViewHolder.this.applyPrice(UnitViewHolder.this.getRetailType(), price);
                        } else {
                            FormEditText formEditText3 =
                                    itemView.findViewById(
                                            R.id.purchasePriceEt);
                            if (formEditText3.hasFocus()) {
                                UnitViewHolder.this.getUnitRelatePrice().setPurchasePrice(price);
                                UnitViewHolder.this.applyPrice(UnitViewHolder.this.getPurchaseType(), price);
                            }
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    j.c(charSequence, "charSequence");
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    j.c(charSequence, "charSequence");
                }
            };
        }

        private final TextWatcher getPriceWatcher() {
            return priceWatcher;
        }

        public final WholesaleProductUnitRelatePrice getUnitRelatePrice() {
            WholesaleProductUnitRelatePrice relatePrice = unitRelatePrice;
            if (relatePrice == null) {
                j.k("unitRelatePrice");
            }

            return relatePrice;
        }

        final ProductUnitAdapter getAdapter() {
            return ProductUnitAdapter.this;
        }

        public final int getPurchaseType() {
            return purchaseType;
        }

        public final int getRetailType() {
            return retailType;
        }

        public final int getWholesaleType() {
            return wholesaleType;
        }

        public final void bind() {
            // Takes the item at the holder's current adapter position, so the holder always shows
            // the list entry at its place.
            Object item = unitRelatePrices.get(getAdapterPosition());
            j.b(item, "productUnitRelatePrices[adapterPosition]");
            unitRelatePrice = (WholesaleProductUnitRelatePrice) item;
            TextView textView = (TextView) itemView.findViewById(R.id
                    .unitTv);
            j.b(textView, "itemView.unitTv");
            textView.setText(getUnitRelatePrice().getSyncProductUnit().getName());
            EditText editText =
                    itemView.findViewById(
                            R.id.wholesalePriceEt);
            // formatWithDefault with "" shows an empty field when the price is null.
            editText.setText(NumberUtils.formatWithDefault(getUnitRelatePrice().getWholesalePrice(), ""));
            EditText editText2 =
                    itemView.findViewById(
                            R.id.retailPriceEt);
            editText2.setText(NumberUtils.formatWithDefault(getUnitRelatePrice().getRetailPrice(), ""));
            // The real purchase price is shown if the cashier has product read permission or
            // hiding is off; otherwise the field shows "***".
            if (CashierPermission.instance.hasCurrentAuth(CashierPermission.instance.getProductReadAuth()) || !ProductUnitAdapter.this.isHidePurchasePrice()) {
                EditText editText3 =
                        itemView.findViewById(
                                R.id.purchasePriceEt);
                editText3.setText(NumberUtils.formatWithDefault(getUnitRelatePrice().getPurchasePrice(), ""));
            } else {
                FormEditText purchasePriceEt =
                        (FormEditText) itemView.findViewById(
                                R.id.purchasePriceEt);
                String maskedPrice = "***";
                purchasePriceEt.setText(maskedPrice);
            }
            TextView unitTextView = itemView.findViewById(
                    R.id.unitTv);
            // A new click listener on each bind replaces the previous one; unit taps are reported
            // to the adapter's listener.
            unitTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    ProductUnitAdapter.this.getListener().onUnitClick();
                }
            });
            FormEditText formEditText = itemView.findViewById(
                    R.id.wholesalePriceEt);
            j.b(formEditText, "itemView.wholesalePriceEt");
            // The three main price fields get the same focus handling, so each is highlighted
            // while focused and feeds priceWatcher only then.
            this.bindFocusHighlight(formEditText);
            formEditText =
                    itemView.findViewById(
                            R.id.retailPriceEt);
            j.b(formEditText, "itemView.retailPriceEt");
            this.bindFocusHighlight(formEditText);
            formEditText = itemView.findViewById(
                    R.id.purchasePriceEt);
            j.b(formEditText, "itemView.purchasePriceEt");
            this.bindFocusHighlight(formEditText);
            // Runs last, after unitRelatePrice has been set, because it reads this row's category
            // prices.
            this.bindCategoryPrices();
        }

        private final void bindCategoryPrices() {
            LinearLayout categoryLl = itemView.findViewById(
                    R.id.categoryLl);
            // Holders are reused, so the old category views are cleared first; without this, each
            // rebind would append duplicate rows.
            categoryLl.removeAllViews();
            boolean empty;
            // With a null or empty category price list, the container is left empty.
            if (this.getUnitRelatePrice().getSdkProductCustomerPrices() != null && !this.getUnitRelatePrice().getSdkProductCustomerPrices().isEmpty()) {
                empty = false;
            } else {
                empty = true;
            }

            if (!empty) {
                WholesaleProductUnitRelatePrice relatePrice = this.getUnitRelatePrice();

                for (SdkProductCustomerPrice customerPrice : relatePrice.getSdkProductCustomerPrices()) {
                    final int categoryViewRes = R.layout.include_category_view;
                    LayoutInflater inflater = LayoutInflater.from(this.itemView.getContext());
                    LinearLayout parentLayout = (LinearLayout) this.itemView.findViewById(R.id.categoryLl);
                    View categoryView = inflater.inflate(categoryViewRes, parentLayout, false);
                    LinearLayout targetLayout = (LinearLayout) this.itemView.findViewById(R.id.categoryLl);
                    targetLayout.addView(categoryView);
                    FormEditText priceEt = categoryView.findViewById(R.id.priceEt);
                    j.b(customerPrice, "customerPrice");
                    priceEt.setText(NumberUtils.formatWithDefault(customerPrice.getPrice(), ""));
                    priceEt.setSelection(priceEt.length());
                    j.b(priceEt, "priceEt");
                    // The category uid is stored as the field's tag; PriceTextWatcher compares it
                    // to find which SdkProductCustomerPrice this field edits.
                    priceEt.setTag(customerPrice.getCategoryUid());
                    // Each category field gets its own watcher, which PriceFocusListener attaches
                    // only while the field has focus, so the setText above does not write back
                    // into the data.
                    PriceTextWatcher priceTextWatcher = new PriceTextWatcher(this, priceEt);
                    priceEt.setOnFocusChangeListener(new PriceFocusListener(priceEt, priceTextWatcher));
                }
            }

        }

        // Edits on the first unit are carried over to the other units, scaled by their case quantity.
        private final void applyPrice(int editType, BigDecimal price) {
            // Only position 0 drives the other rows; edits on later rows stay on their own unit.
            if (this.getAdapterPosition() == 0) {
                int defaultIndex = 0;
                Iterator<WholesaleProductUnitRelatePrice> relatePriceIterator = unitRelatePrices.iterator();
                while (relatePriceIterator.hasNext()) {
                    WholesaleProductUnitRelatePrice unitRelatePrice = relatePriceIterator.next();
                    if (defaultIndex != 0) {
                        // Example: a price of 1.20 on the first unit and a case quantity of 24 on
                        // this unit gives 28.80; a null price clears the field.
                        BigDecimal unitPrice = price == null ? null : unitRelatePrice.getCaseItemProductQuantity().multiply(price);
                        // Because wholesaleType holds 0, a wholesale edit matches here; an
                        // editType matching none of the three leaves the unit unchanged.
                        if (editType == this.wholesaleType) {
                            unitRelatePrice.setWholesalePrice(unitPrice);
                        } else if (editType == this.retailType) {
                            unitRelatePrice.setRetailPrice(unitPrice);
                        } else if (editType == this.purchaseType) {
                            unitRelatePrice.setPurchasePrice(unitPrice);
                        }
                    }

                    ++defaultIndex;
                }

                // Rebinds positions 1 to size-1, for example positions 1 and 2 in a list of three
                // units. Row 0 is not rebound, so the field being edited keeps its text and
                // cursor.
                ProductUnitAdapter.this.notifyItemRangeChanged(1, unitRelatePrices.size() - 1);
            }

        }

        private final void bindFocusHighlight(final EditText editText) {
            // Setting the listener replaces any earlier one on the field, so rebinding does not
            // stack listeners. The watcher is added on focus gain and removed on focus loss, so
            // text set by bind while the field is unfocused is not parsed back into the data.
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public final void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        editText.setTextColor(ViewUtil.getColor2(R.color.color_pink));
                        editText.addTextChangedListener(UnitViewHolder.this.getPriceWatcher());
                    } else {
                        editText.setTextColor(ViewUtil.getColor2(R.color.item_text_normal));
                        editText.removeTextChangedListener(UnitViewHolder.this.getPriceWatcher());
                    }

                }
            });

        }
    }
}
