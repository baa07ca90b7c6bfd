/*
 * Builds one RecyclerView row per attribute package, filled with a check box for each attribute
 * whose packageUid matches, plus an optional last row of related products. Check boxes write
 * straight into the caller's selectedTags list through toggle. toggle also enforces single choice
 * in type-1 packages and redraws the rows, then the tag listener gets that same list. Picking a
 * related product builds a new Product with the current quantity and hands it to the product
 * listener; selectedTags is not touched.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;

/**
 * 商品口味 / 属性分组：每个属性包一行（包名 + 该包的属性），点属性在 selectedTags（调用方持有的同一个
 * 列表）里加入或移除。A package of type 1 allows one attribute at a time; the listener, if any, is
 * told after each change.
 */
public class TagPackageAdapter extends RecyclerView.Adapter<TagPackageAdapter.Holder> {

    public interface OnTagChangeListener {
        void onTagsChanged(List<SdkProductAttribute> selectedTags);
    }

    /** Told when one of the related products (shown as the last row) is picked instead. */
    public interface OnProductChangeListener {
        void onProductChanged(Product newProduct);
    }

    private final LayoutInflater inflater;
    private final Context context;
    private final Product product;
    private final List<SyncProductAttributePackage> packages;
    private final List<SdkProductAttribute> attributes;
    private final List<SdkProductAttribute> selectedTags;
    /**
     * May be null, in which case toggle only updates selectedTags.
     */
    private final OnTagChangeListener listener;
    /** Products related to this one (same style, other size/colour ...); the last row when any. */
    private final List<SdkProduct> relatedProducts;
    /**
     * Set after construction; while it is null, picking a related product has no effect.
     */
    private OnProductChangeListener productChangeListener;

    public TagPackageAdapter(Context context, Product product, List<SyncProductAttributePackage> packages,
                             List<SdkProductAttribute> attributes, List<SdkProductAttribute> selectedTags,
                             OnTagChangeListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.product = product;
        // Null lists are replaced by empty ones so the binding code needs no null checks. A given
        // selectedTags is kept as the same object, so the caller sees every change.
        this.packages = packages == null ? new ArrayList<SyncProductAttributePackage>() : packages;
        this.attributes = attributes == null ? new ArrayList<SdkProductAttribute>() : attributes;
        this.selectedTags = selectedTags == null ? new ArrayList<SdkProductAttribute>() : selectedTags;
        this.listener = listener;
        this.relatedProducts = new ArrayList<>();
    }

    /** As above, with the related products as a last row to switch to (null: none). */
    public TagPackageAdapter(Context context, Product product, List<SyncProductAttributePackage> packages,
                             List<SdkProductAttribute> attributes, List<SdkProductAttribute> selectedTags,
                             List<SdkProduct> relatedProducts) {
        // The cast picks the listener constructor, because a bare null would match both overloads.
        this(context, product, packages, attributes, selectedTags, (OnTagChangeListener) null);
        if (relatedProducts != null) {
            // The related products are copied, so later changes to the caller's list do not reach
            // the adapter.
            this.relatedProducts.addAll(relatedProducts);
        }
    }

    public void setOnProductChangeListener(OnProductChangeListener productChangeListener) {
        this.productChangeListener = productChangeListener;
    }

    public Product getProduct() {
        return product;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.adapter_tag_package, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // A position past the packages can only be the related-products row, which getItemCount
        // adds when that list is non-empty.
        if (position >= packages.size()) {
            bindRelatedProducts(holder);
            return;
        }
        final SyncProductAttributePackage pack = packages.get(position);
        holder.nameTv.setText(pack.getPackageName());
        // The holder may be recycled from another package, so its old check boxes are removed
        // before this package's are added.
        holder.tagsLl.removeAllViews();
        for (final SdkProductAttribute attribute : attributes) {
            if (attribute.getPackageUid() != pack.getUid()) {
                continue;
            }
            CheckBox tagCb = new CheckBox(context);
            tagCb.setText(attribute.getAttributeValue());
            // The checked state is set before the listener is attached, so building the box does
            // not call toggle.
            tagCb.setChecked(isSelected(attribute));
            tagCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    toggle(pack, attribute, isChecked);
                }
            });
            holder.tagsLl.addView(tagCb);
        }
    }

    private boolean isSelected(SdkProductAttribute attribute) {
        for (SdkProductAttribute tag : selectedTags) {
            if (tag.getUid() == attribute.getUid()) {
                return true;
            }
        }
        return false;
    }

    private void toggle(SyncProductAttributePackage pack, SdkProductAttribute attribute, boolean checked) {
        // Walking backwards lets remove(i) run without skipping the next entry. Example: in a
        // type-1 package with A ticked, ticking B removes A as samePackageSingle and then adds B,
        // leaving [B]. Unticking B removes it through same and adds nothing.
        for (int i = selectedTags.size() - 1; i >= 0; i--) {
            SdkProductAttribute tag = selectedTags.get(i);
            boolean same = tag.getUid() == attribute.getUid();
            boolean samePackageSingle = pack.getPackageType() == 1 && tag.getPackageUid() == pack.getUid();
            if (same || (checked && samePackageSingle)) {
                selectedTags.remove(i);
            }
        }
        if (checked) {
            selectedTags.add(attribute);
        }
        // Only a single-choice package can change other boxes (A in the example above), so only
        // then are the rows redrawn to show A unchecked.
        if (pack.getPackageType() == 1) {
            notifyDataSetChanged();
        }
        if (listener != null) {
            listener.onTagsChanged(selectedTags);
        }
    }

    /** The related products, this one checked; picking another hands it to the listener. */
    private void bindRelatedProducts(Holder holder) {
        holder.nameTv.setText("");
        holder.tagsLl.removeAllViews();
        // 0 stands for no current product, so no related box starts checked.
        long currentUid = product != null && product.getSdkProduct() != null ? product.getSdkProduct().getUid() : 0L;
        for (final SdkProduct related : relatedProducts) {
            CheckBox productCb = new CheckBox(context);
            productCb.setText(related.getName());
            productCb.setChecked(related.getUid() == currentUid);
            productCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked && productChangeListener != null) {
                        // The new product keeps the current quantity, or 1 when none is known.
                        // Unchecking a box does nothing.
                        BigDecimal qty = product != null && product.getQty() != null ? product.getQty() : BigDecimal.ONE;
                        productChangeListener.onProductChanged(new Product(related, qty));
                    }
                }
            });
            holder.tagsLl.addView(productCb);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 packages and some related products give 4 rows; with no related products, 3
        // rows.
        return packages.size() + (relatedProducts.isEmpty() ? 0 : 1);
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView nameTv;
        final LinearLayout tagsLl;

        Holder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.name_tv);
            tagsLl = itemView.findViewById(R.id.tags_ll);
        }
    }
}
