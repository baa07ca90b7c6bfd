/*
 * Keeps three lists in step, one slot per combo entry of a single option group: the combo rows, a
 * product built from each at its combo quantity, and the customer's choice for that cell. The
 * constructor fills the choices from a combo being changed or, in must-select groups, from each
 * product without flavours to choose. Binding draws every cell from those lists, taps and the
 * minus mark change the choice in place, and the caller feeds detail-screen results into
 * setProductAt by cell position before reading getSelectedProducts.
 */
package cn.valririo.www.android_phone_pos.newHys.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.util.NumberUtils;
import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import cn.valririo.www.android_phone_pos.newHys.HysPayNavigator;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkPromotionCombo;

/**
 * 套餐的一个可选分组（自助收银选套餐）：分组里的商品横排，每格显示名称、加价和已选份数。
 * <p>
 * A must-select group ("must") takes every product at its combo quantity; only a product whose
 * flavours must be chosen stays open (null in {@link #getSelectedProducts()}) until it comes back
 * from the detail screen (request 2006, {@link #setProductAt}). In an optional group a tap adds
 * one (up to the group's option quantity; products with flavours go through the detail screen)
 * and the minus mark removes one. A combo being changed starts from its current products.
 */
public class ComboProductCoverAdapter extends RecyclerView.Adapter<ComboProductCoverAdapter.Holder> {

    /**
     * The detail screen's result goes to the activity behind context, not to this adapter.
     */
    private static final int REQUEST_DETAIL = 2006;

    /**
     * Cast to Activity in onCellClick, so the adapter must be built with an Activity context.
     */
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Sent as groupPosition to the detail screen so its result can be matched to this group.
     */
    private final int groupIndex;
    private final SyncPromotionOptionPackage optionPackage;
    /**
     * True for a must-select group: taps do not change quantities and getSelectedProducts keeps
     * null slots.
     */
    private final boolean must;
    /**
     * allProducts, combos and chosen are filled together and keep the same size and indexes.
     */
    private final List<Product> allProducts = new ArrayList<>();
    private final List<SdkPromotionCombo> combos = new ArrayList<>();
    /** Per cell: the chosen product (with its quantity and flavours), or null. */
    private final List<Product> chosen = new ArrayList<>();

    public ComboProductCoverAdapter(Context context, String fromTag, int groupIndex, SyncPromotionOptionPackage optionPackage,
                                    List<SdkPromotionCombo> packageCombos, boolean must, List<Product> currentProducts) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groupIndex = groupIndex;
        this.optionPackage = optionPackage;
        this.must = must;
        if (packageCombos != null) {
            for (SdkPromotionCombo combo : packageCombos) {
                // A combo without a product quantity counts as one piece.
                BigDecimal qty = combo.getProductQuantity() == null ? BigDecimal.ONE : combo.getProductQuantity();
                combos.add(combo);
                allProducts.add(new Product(combo.getSdkProduct(), qty));
                chosen.add(null);
            }
        }
        // Second pass: a product already in the combo being changed is matched by uid and takes
        // the cell, so editing keeps its quantity and flavours ahead of the must-select default.
        for (int i = 0; i < allProducts.size(); i++) {
            Product current = findCurrent(currentProducts, allProducts.get(i).getSdkProduct().getUid());
            if (current != null) {
                chosen.set(i, current.deepCopy());
            } else if (must && !allProducts.get(i).tagHas2Select()) {
                chosen.set(i, allProducts.get(i).deepCopy());
            }
        }
    }

    /**
     * Matches by product uid and skips null entries; the first match wins, and a null list gives
     * null.
     */
    private static Product findCurrent(List<Product> currentProducts, long productUid) {
        if (currentProducts == null) {
            return null;
        }
        for (Product product : currentProducts) {
            if (product != null && product.getSdkProduct().getUid() == productUid) {
                return product;
            }
        }
        return null;
    }

    public SyncPromotionOptionPackage getOptionPackage() {
        return optionPackage;
    }

    public List<Product> getAllProducts() {
        return allProducts;
    }

    /** Must-select groups: one entry per product (null = still to choose); otherwise the chosen ones. */
    public List<Product> getSelectedProducts() {
        // Example: chosen [A, null, B] gives [A, null, B] in a must-select group and [A, B]
        // otherwise, so only must-select results keep cell positions.
        List<Product> selected = new ArrayList<>();
        for (Product product : chosen) {
            if (must || product != null) {
                selected.add(product);
            }
        }
        return selected;
    }

    /** A product back from the detail screen for cell position. */
    public void setProductAt(int position, Product product) {
        // Out-of-range positions are ignored and a null product clears the cell; the cell is not
        // redrawn here.
        if (position >= 0 && position < chosen.size()) {
            chosen.set(position, product);
        }
    }

    /** Shows the starting selection. */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    /**
     * Null cells and null quantities add nothing; e.g. cells at 2 and 1 give 3, checked against
     * the option quantity.
     */
    private BigDecimal chosenTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (Product product : chosen) {
            if (product != null && product.getQty() != null) {
                total = total.add(product.getQty());
            }
        }
        return total;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.hys_adapter_combo_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        Product product = allProducts.get(position);
        SdkPromotionCombo combo = combos.get(position);
        holder.nameTv.setText(product.getSdkProduct().getName());
        BigDecimal addition = combo.getAdditionMoney();
        // A zero addition still gets its text but stays hidden.
        holder.priceTv.setVisibility(addition != null && addition.signum() > 0 ? View.VISIBLE : View.GONE);
        if (addition != null) {
            holder.priceTv.setText("+" + AppConstants.currencySymbol + NumberUtils.formatDefault(addition));
        }
        Product picked = chosen.get(position);
        // Only a positive quantity counts as chosen; it drives the activated background, the xN
        // label and, in optional groups, the minus mark.
        boolean isChosen = picked != null && picked.getQty() != null && picked.getQty().signum() > 0;
        holder.itemView.setActivated(isChosen);
        holder.qtyTv.setVisibility(isChosen ? View.VISIBLE : View.GONE);
        holder.qtyTv.setText(isChosen ? "x" + NumberUtils.formatDefault(picked.getQty()) : "");
        holder.minusIv.setVisibility(isChosen && !must ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCellClick(position);
            }
        });
        // Minus lowers the quantity by one and clears the cell at zero: x2 becomes x1, then x1
        // empties the cell.
        holder.minusIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Product current = chosen.get(position);
                if (current == null) {
                    return;
                }
                BigDecimal qty = current.getQty().subtract(BigDecimal.ONE);
                if (qty.signum() <= 0) {
                    chosen.set(position, null);
                } else {
                    current.setQty(qty);
                }
                notifyItemChanged(position);
            }
        });
    }

    /**
     * Products with flavours go to the detail screen in both group kinds; the cell changes later
     * through setProductAt.
     */
    private void onCellClick(int position) {
        Product product = allProducts.get(position);
        if (product.tagHas2Select()) {
            HysPayNavigator.toProductDetail((Activity) context, product.deepCopy(), groupIndex, position, REQUEST_DETAIL);
            return;
        }
        if (must) {
            return;
        }
        BigDecimal limit = optionPackage == null ? null : optionPackage.getOptionQuantity();
        // Adding stops once the group total reaches the option quantity: with a limit of 2 and
        // cells at 1 and 1, a third tap is ignored. A null package or limit means no cap.
        if (limit != null && chosenTotal().compareTo(limit) >= 0) {
            return;
        }
        Product current = chosen.get(position);
        // The first tap chooses one piece whatever the combo quantity; later taps add one.
        if (current == null) {
            Product one = product.deepCopy();
            one.setQty(BigDecimal.ONE);
            chosen.set(position, one);
        } else {
            current.setQty(current.getQty().add(BigDecimal.ONE));
        }
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return allProducts.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView nameTv;
        final TextView priceTv;
        final TextView qtyTv;
        final View minusIv;

        Holder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.name_tv);
            priceTv = itemView.findViewById(R.id.price_tv);
            qtyTv = itemView.findViewById(R.id.qty_tv);
            minusIv = itemView.findViewById(R.id.minus_iv);
        }
    }
}
