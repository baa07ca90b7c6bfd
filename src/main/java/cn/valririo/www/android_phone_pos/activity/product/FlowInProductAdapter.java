/*
 * Shows the products of a stock-in list as RecyclerView rows, each with barcode, name, attributes,
 * buy prices, quantity and an optional supplier badge. bindHolder sets the activated state and
 * hands the product to Holder.bindProduct, which fills the row. groupBySupplier reorders the
 * shared mDataList in place and attaches a SupplierColor to each product that has a supplier.
 * bindProduct reads that colour when supplier info is switched on. setShowSupplierInfo fills the
 * colour palette that groupBySupplier indexes, so it has to be called before grouping.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ListUtils;
import app.util.NumberUtils;

import app.common.util.ViewUtil;

import app.checkout.sale.SellingManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SupplierColor;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSupplier;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 入库的商品
 */
public class FlowInProductAdapter extends BaseRecyclerViewAdapter<Product> {

    /**
     * Six colours loaded in setShowSupplierInfo; groupBySupplier picks one per supplier number,
     * cycling when there are more suppliers.
     */
    private int[] colorResources;

    /**
     * Only row 0 can show as activated, and only while this is true.
     */
    private boolean firstItemActivated = false;

    private boolean showSupplierInfo = false;

    public FlowInProductAdapter(List<Product> mDataList, RecyclerView recyclerView) {
        super(mDataList, recyclerView);
    }

    public void setFirstItemActivated(boolean firstItemActivated) {
        this.firstItemActivated = firstItemActivated;
    }

    /**
     * Every row uses the same single layout, so one constant view type is enough.
     */
    @Override
    public int getViewType(int position) {
        return 1;
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position) {
        // Activation is set on every bind, false as well as true, because recycled holders keep
        // the state from the row they showed before.
        if (holder instanceof Holder) {
            if (position == 0) {
                if (firstItemActivated) {
                    holder.itemView.setActivated(true);
                } else {
                    holder.itemView.setActivated(false);
                }
            } else {
                holder.itemView.setActivated(false);
            }

            ((Holder) holder).bindProduct(mDataList.get(position));
        }
    }

    /**
     * The palette is rebuilt on each call, whatever the flag's value. Changing the flag does not
     * itself redraw rows already bound.
     */
    public void setShowSupplierInfo(boolean showSupplierInfo) {
        this.showSupplierInfo = showSupplierInfo;

        colorResources = new int[6];
        colorResources[0] = ViewUtil.getColor2(R.color.flow_supplier_color1);
        colorResources[1] = ViewUtil.getColor2(R.color.flow_supplier_color2);
        colorResources[2] = ViewUtil.getColor2(R.color.flow_supplier_color3);
        colorResources[3] = ViewUtil.getColor2(R.color.flow_supplier_color4);
        colorResources[4] = ViewUtil.getColor2(R.color.flow_supplier_color5);
        colorResources[5] = ViewUtil.getColor2(R.color.flow_supplier_color6);
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView add the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_flow_list_new, parent, false);
        return new Holder(itemView);
    }

    class Holder extends RecyclerView.ViewHolder {
        @Bind(R.id.barcode_tv)
        TextView barcodeTv;
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.attr_tv)
        TextView attrTv;
        @Bind(R.id.current_amount_tv)
        TextView currentAmountTv;
        @Bind(R.id.last_amount_tv)
        TextView lastAmountTv;
        @Bind(R.id.qty_tv)
        TextView qtyTv;
        @Bind(R.id.supplier_color_tv)
        TextView supplierColorTv;
        @Bind(R.id.supplier_name_tv)
        TextView supplierNameTv;
        @Bind(R.id.supplier_info_ll)
        LinearLayout supplierInfoLl;

        public Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The previous buy price is always drawn struck through, so it reads as the old price
            // next to the current one.
            lastAmountTv.getPaint().setFlags(lastAmountTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        private void bindProduct(Product product) {
            SdkProduct sdkProduct = product.getSdkProduct();
            barcodeTv.setText(sdkProduct.getBarcode());
            nameTv.setText(sdkProduct.getName());
            String attrStr = SellingManager.getProductAttrText(product.getSdkProduct());
            if (!TextUtils.isEmpty(attrStr)) {
                attrTv.setText(attrStr);
                attrTv.setVisibility(View.VISIBLE);
            } else {
                // With no attribute text the view is removed from the layout, not just left blank.
                attrTv.setVisibility(View.GONE);
            }

            // 有权限时才显示进货价
            if (RamState.hasCashierAuth(1376879633495704861L)) {
                lastAmountTv.setVisibility(View.VISIBLE);

                // With the authority, the current buy price gets the currency symbol and the last
                // buy price is shown without one. When there is no last price, the text is cleared
                // so a recycled row does not keep another product's value.
                BigDecimal lastAmount = product.getLastBuyPrice();
                if (lastAmount != null) {
                    currentAmountTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(sdkProduct.getBuyPrice()));
                    lastAmountTv.setText(NumberUtils.formatDefault(lastAmount));
                } else {
                    currentAmountTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(sdkProduct.getBuyPrice()));
                    lastAmountTv.setText("");
                }
            } else {
                // Without the authority the price is masked, and the last-price view is removed
                // entirely.
                currentAmountTv.setText("**");
                lastAmountTv.setVisibility(View.GONE);
            }

            qtyTv.setText(NumberUtils.formatDefault(product.getQty()));

            // The badge needs three things at once: the flag, a supplier with a non-empty name,
            // and a SupplierColor. Without all three the whole supplier block is hidden. The
            // colour is only present after groupBySupplier has run.
            if (showSupplierInfo) {
                SdkSupplier supplier = product.getSdkProduct().getSdkSupplier();
                if (supplier != null && !TextUtils.isEmpty(supplier.getName())) {
                    SupplierColor supplierColor = product.getSupplierColor();
                    if (supplierColor != null) {
                        supplierInfoLl.setVisibility(View.VISIBLE);
                        // The badge shows the supplier's group number from groupBySupplier, on a
                        // rounded background of that group's colour.
                        supplierColorTv.setText("" + supplierColor.getIndex());
                        supplierColorTv.setBackgroundDrawable(ViewUtil.createRoundedDrawable(supplierColor.getColorRes()));
                        supplierNameTv.setText(supplier.getName());
                    } else {
                        supplierInfoLl.setVisibility(View.GONE);
                    }
                } else {
                    supplierInfoLl.setVisibility(View.GONE);
                }
            } else {
                supplierInfoLl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 根据供应商分组
     */
    public void groupBySupplier() {
        // On an empty list the order is left unchanged and no colours are assigned.
        if (ListUtils.isNotEmpty(mDataList)) {
            List<Product> supplierProducts = new ArrayList<>();
            List<Product> withoutSupplierProducts = new ArrayList<>();

            // The first product's supplier group goes first, in its original order. If that
            // product has no supplier, only products equal to it go first.
            Product product = mDataList.get(0);
            SdkSupplier currentSupplier = product.getSdkProduct().getSdkSupplier();
            for (Product p : mDataList) {
                if (currentSupplier != null) {
                    if (currentSupplier.equals(p.getSdkProduct().getSdkSupplier())) {
                        supplierProducts.add(p);
                    } else {
                        withoutSupplierProducts.add(p);
                    }
                } else {
                    if (p.equals(product)) {
                        supplierProducts.add(p);
                    } else {
                        withoutSupplierProducts.add(p);
                    }
                }
            }

            // Orders the remaining products by supplier uid ascending. Products without a supplier
            // come before any that have one. Collections.sort is stable, so items with equal keys
            // keep their relative order.
            Collections.sort(withoutSupplierProducts, new Comparator<Product>() {
                @Override
                public int compare(Product p1, Product p2) {
                    SdkSupplier supplier1 = p1.getSdkProduct().getSdkSupplier();
                    SdkSupplier supplier2 = p2.getSdkProduct().getSdkSupplier();
                    if (supplier1 != null && supplier2 != null) {
                        return Long.compare(supplier1.getUid(), supplier2.getUid());
                    } else if (supplier1 != null) {
                        return 1;
                    } else if (supplier2 != null) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });

            // Rebuilds the same list object the adapter displays. This method does not notify the
            // adapter itself.
            mDataList.clear();
            mDataList.addAll(supplierProducts);
            mDataList.addAll(withoutSupplierProducts);

            // Numbers suppliers in display order, starting a new number each time the uid changes
            // from the previous supplier-bearing product. Products with no supplier or uid 0 are
            // skipped and get no colour. Since lastSupplierUid starts at 0, the first real
            // supplier always gets number 1.
            int supplierIndex = 0;
            long lastSupplierUid = 0;
            for (Product p : mDataList) {
                SdkSupplier supplier = p.getSdkProduct().getSdkSupplier();
                if (supplier != null && supplier.getUid() != 0) {
                    SupplierColor supplierColor = new SupplierColor();
                    if (supplier.getUid() != lastSupplierUid) {
                        supplierIndex++;
                        lastSupplierUid = supplier.getUid();
                    }

                    supplierColor.setIndex(supplierIndex);
                    // The numbers run from 1, so 1 is subtracted before cycling through the six
                    // colours. For example, supplier 1 gets colour index 0, supplier 6 gets 5, and
                    // supplier 7 gets (7 - 1) % 6 = 0 again. This reads colorResources, so
                    // setShowSupplierInfo must already have filled it.
                    supplierColor.setColorRes(colorResources[(supplierIndex - 1) % colorResources.length]);
                    p.setSupplierColor(supplierColor);
                }
            }
        }
    }

}
