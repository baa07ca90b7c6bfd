/*
 * Writes a customer-category price typed into one field back into the row's unit price data. When
 * the row is the first unit, it also sets that category's price on every other unit, scaled by
 * each unit's case quantity. The field's tag holds the category uid that picks which
 * SdkProductCustomerPrice to update. PriceFocusListener attaches this watcher only while its field
 * has focus, and the changed rows after the first are then rebound through the adapter.
 */
package cn.valririo.www.android_phone_pos.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.util.NumberUtils;

import cn.valririo.www.vo.SdkProductCustomerPrice;
import cn.valririo.www.vo.WholesaleProductUnitRelatePrice;

import com.andreabaccega.widget.FormEditText;

import kotlin.jvm.internal.Intrinsics;

import java.math.BigDecimal;
import java.util.Iterator;

public final class PriceTextWatcher implements TextWatcher {
    final FormEditText editText;
    final ProductUnitAdapter.UnitViewHolder holder;

    @Override
    public void afterTextChanged(Editable editable) {
        Intrinsics.checkParameterIsNotNull(editable, "editable");
        // Keeps the cursor at the end of the text after each change.
        editText.setSelection(editText.length());
        BigDecimal price = null;
        // Empty text gives a null price. That clears the stored category price and, on the first
        // row, the derived prices as well.
        boolean empty = editable.length() ==
                0;
        if (!empty) {
            price = NumberUtils.parseDecimal(editable.toString());
        }

        WholesaleProductUnitRelatePrice unitRelatePrice =
                holder.getUnitRelatePrice();
        Iterable customerPrices = unitRelatePrice.getSdkProductCustomerPrices();
        Intrinsics.checkExpressionValueIsNotNull(customerPrices, "unitRelatePrice.sdkProductCustomerPrices");
        // Linear search for the entry whose category uid equals the field's tag; found ends as
        // null if no entry matches.
        Iterator priceIterator = customerPrices.iterator();
        Object found;
        boolean matches;
        do {
            if (!priceIterator.hasNext()) {
                found = null;
                break;
            }

            found = priceIterator.next();
            SdkProductCustomerPrice it = (SdkProductCustomerPrice) found;
            Intrinsics.checkExpressionValueIsNotNull(it, "customerPrice");
            long categoryUid = it.getCategoryUid();
            EditText priceEt = editText;
            Intrinsics.checkExpressionValueIsNotNull(priceEt, "priceEt");
            Object tag = priceEt.getTag();
            // bindCategoryPrices sets the tag from a long, so it is boxed as a Long; a tag of any
            // other type never matches.
            matches = tag instanceof Long && categoryUid == ((Long) tag).longValue();
        } while (!matches);

        SdkProductCustomerPrice customerPrice = (SdkProductCustomerPrice) found;
        if (customerPrice != null) {
            customerPrice.setPrice(price);
        }

        // Only edits on the first unit spread to the others; index 0 is skipped below because its
        // price was just set.
        if (holder.getAdapterPosition() == 0) {
            ProductUnitAdapter adapter = holder.getAdapter();
            int index = 0;
            Iterator<WholesaleProductUnitRelatePrice> relatePriceIterator = adapter.getUnitRelatePrices().iterator();

            while (relatePriceIterator.hasNext()) {
                WholesaleProductUnitRelatePrice relatePrice = relatePriceIterator.next();

                if (index != 0) {
                    BigDecimal unitPrice = null;
                    if (price != null) {
                        // Example: a typed price of 2.50 on a unit with case quantity 12 gives
                        // 30.00.
                        unitPrice = relatePrice.getCaseItemProductQuantity().multiply(price);
                    }

                    Iterable sdkProductCustomerPrices = relatePrice.getSdkProductCustomerPrices();
                    Intrinsics.checkExpressionValueIsNotNull(sdkProductCustomerPrices, "relatePrice.sdkProductCustomerPrices");
                    Iterator customerPriceIterator = sdkProductCustomerPrices.iterator();
                    Object matchedElement;

                    while (true) {
                        if (!customerPriceIterator.hasNext()) {
                            matchedElement = null;
                            break;
                        }

                        matchedElement = customerPriceIterator.next();
                        SdkProductCustomerPrice it = (SdkProductCustomerPrice) matchedElement;
                        Intrinsics.checkExpressionValueIsNotNull(it, "it");
                        long otherCategoryUid = it.getCategoryUid();
                        // Matches the same category uid as the edited entry. When no entry was
                        // found above, nothing matches here and no price is set.
                        if (customerPrice != null && otherCategoryUid == customerPrice.getCategoryUid()) {
                            break;
                        }
                    }

                    SdkProductCustomerPrice matchedPrice =
                            (SdkProductCustomerPrice) matchedElement;
                    if (matchedPrice != null) {
                        matchedPrice.setPrice(unitPrice);
                    }
                }

                ++index;
            }
            // Rebinds positions 1 to size-1, so a list with one unit gives a count of 0. Row 0 is
            // not rebound, so the field being typed in keeps its text and cursor.
            adapter.notifyItemRangeChanged(1, adapter.getUnitRelatePrices().size() - 1);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        Intrinsics.checkParameterIsNotNull(charSequence, "charSequence");
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        Intrinsics.checkParameterIsNotNull(charSequence, "charSequence");
    }

    PriceTextWatcher(ProductUnitAdapter.UnitViewHolder holder, FormEditText text) {
        this.holder = holder;
        this.editText = text;
    }
}
