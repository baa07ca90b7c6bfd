/*
 * List adapter for the quick-checkout cart: each row is either a single product or a group (combo)
 * whose members show in a nested list. Rows are built from a copy of the session's group list, and
 * each row's subtract, delete and add buttons are tagged with their row position and operation
 * type. One shared click listener turns those tags into changes on the session data. Single
 * products move by the product's quantity step, while group rows are deleted or re-added whole.
 * Subtractions may first require cashier authorization through a dialog, and each removal is
 * written to the operation log.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.CaseProductProcessor;
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.hangorder.OperateLogs;
import app.log.Logger;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import app.checkout.sale.SellingManager;
import app.util.DeviceUtil;
import app.util.ImageUrlUtils;
import cn.valririo.www.util.IndustryChecks;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;
import cn.valririo.www.view.NonScrollListView;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.TicketItemPackage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class QuickProductAdapter extends BaseAdapter {
    /**
     * Operation codes stored in each button's tag_type tag and read back by the click listener.
     */
    final int TYPE_SUBTRACT = -1;
    final int TYPE_NONE = 0;
    final int TYPE_ADD = 1;

    /**
     * Row data for this adapter, indexed by the same positions the click listener passes to the
     * session's deleteGroup, setProductAt and deleteProductAt calls, so the two lists are expected
     * to line up.
     */
    List<GroupProduct> groupProducts;
    Activity activity;
    private LayoutInflater inflater;

    @Override
    public int getCount() {
        if (groupProducts != null) {
            return groupProducts.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public QuickProductAdapter(Activity activity) {
        this.activity = activity;
        // ArrayList copy: later additions or removals in the session's list do not change the size
        // or order of this adapter's list.
        groupProducts = new ArrayList<>(RamState.sessionData.groupProducts);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row view and its holder, and rebinds only when the holder currently
        // shows a different GroupProduct object (compared by reference). A row showing the same
        // object keeps its previous text and visibility.
        final GroupProduct groupProduct = groupProducts.get(position);

        Logger.debug("SaleList3Adapter getView");
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_quick_shooping_car_product, parent, false);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
        }

        if (holder.groupProduct == null || holder.groupProduct != groupProduct) {
            holder.bind(position, groupProduct);
            convertView.setTag(holder);
        }

        return convertView;
    }

    /**
     * Shared handler for every row's subtract, delete and add buttons. The row and operation come
     * from the view's tags set in ViewHolder.bind, and clicks without both tags are ignored.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Drops rapid repeat taps and any tap while the sale is being recalculated, so a
            // quantity change is not applied on top of an unfinished recalculation.
            if (DeviceUtil.isFastClick() || SellingManager.recalculating) {
                return;
            }

            final Integer rowPosition = (Integer) v.getTag(R.id.tag_position);
            if (rowPosition == null) {
                return;
            }

            final Integer operationType = (Integer) v.getTag(R.id.tag_type);
            if (operationType == null) {
                return;
            }

            final GroupProduct groupProduct = groupProducts.get(rowPosition);
            // A null main product marks a group row. Those are removed or re-added as a whole,
            // while single products are stepped by quantity below.
            Product product = groupProduct.getMainProduct();
            if (product == null) {
                // For a group row both subtract and delete mean remove the whole group. In
                // authorization mode 1 a cashier without the given permission must authorize
                // first, and cancelling leaves the cart unchanged.
                if (operationType == TYPE_SUBTRACT) {
                    if (RamState.sessionData.authMode == 1 && !RamState.hasCashierAuth(1533391464052506157L)) {
                        AuthDialog authDialog = AuthDialog.newInstance(1533391464052506157L);
                        authDialog.setListener(new AuthDialog.AuthCallback() {
                            @Override
                            public void onAuthorized(SdkCashier authenticator) {
                                RamState.sessionData.deleteGroup(rowPosition, true);

                                BigDecimal groupQty = groupProduct.getGroupQty();
                                OperateLogs.logRemoveProduct(groupProduct.getGroupName(), groupQty, true);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        authDialog.show((cn.valririo.www.android_phone_pos.base.BaseActivity) activity);
                    } else {
                        RamState.sessionData.deleteGroup(rowPosition, true);

                        BigDecimal groupQty = groupProduct.getGroupQty();
                        OperateLogs.logRemoveProduct(groupProduct.getGroupName(), groupQty, true);
                    }
                } else if (operationType == TYPE_ADD) {
                    // Adding a group adds a new copy of every member. Stock is checked for each
                    // member's added quantity, and the first short member aborts the whole add,
                    // so nothing is added unless all members pass.
                    List<Product> products = groupProduct.getGroupProducts();
                    List<Product> deepCopyProducts = new ArrayList<>(products.size());

                    // One batch uid is shared by every member copy, tying the new copies together
                    // as a single group instance.
                    long groupBatchUid = NumberUtils.newBatchUid();
                    for (Product member : products) {
                        Product deepCopyProduct = member.deepCopy();
                        TicketItemPackage ticketItemPackage = deepCopyProduct.getTicketItemPackage();
                        if (ticketItemPackage != null) {
                            BigDecimal packageQty = ticketItemPackage.getQty();
                            // A member sold as a package of more than one unit is scaled back to
                            // one package. For example, qty 6 and amount 30 with package qty 3
                            // become qty 2.000 and amount 10.000 (three decimals, half-even), and
                            // the copied package gets qty 1 and its sell price as price.
                            if (packageQty.compareTo(BigDecimal.ONE) > 0) {
                                deepCopyProduct.setQty(deepCopyProduct.getQty().divide(packageQty, 3, BigDecimal.ROUND_HALF_EVEN));
                                deepCopyProduct.setAmount(deepCopyProduct.getAmount().divide(packageQty, 3, BigDecimal.ROUND_HALF_EVEN));

                                TicketItemPackage deepCopyTicketItemPackage = ticketItemPackage.deepCopy();
                                deepCopyTicketItemPackage.setQty(BigDecimal.ONE);
                                deepCopyTicketItemPackage.setPrice(ticketItemPackage.getSellPrice());
                                deepCopyProduct.setTicketItemPackage(deepCopyTicketItemPackage);
                            }
                        }

                        // Stock is checked against the member's scaled quantity, so each member
                        // needs only what one more group uses.
                        boolean hasStock = RamState.sessionData.hasEnoughStock(deepCopyProduct.getSdkProduct(), deepCopyProduct.getQty());

                        if (!hasStock) {
                            ManagerApp.getCurrentActivity().showShortMessage(R.string.stock_not_enough);
                            return;
                        }
                        deepCopyProduct.setGroupBatchUId(groupBatchUid);

                        deepCopyProducts.add(deepCopyProduct);
                    }

                    // All member copies are added in one call, only after every member has passed
                    // the stock check.
                    RamState.sessionData.addPluProducts(deepCopyProducts);
                }
            } else {
                SdkProduct sdkProduct = product.getSdkProduct();

                BigDecimal originalQty = product.getQty();
                // Working quantity, changed below while originalQty keeps the starting value for
                // logging in updateQty.
                BigDecimal currentQty = originalQty.add(BigDecimal.ZERO);
                final BigDecimal changeQty = RamState.getQuantityStep(sdkProduct);
                if (operationType == TYPE_SUBTRACT) {
                    // Subtract never goes below zero. With a step of 1, qty 3 becomes 2, but qty
                    // 0.5 becomes 0, and updateQty then deletes the row.
                    if (currentQty.compareTo(changeQty) >= 0) {
                        currentQty = currentQty.subtract(changeQty);
                    } else {
                        currentQty = BigDecimal.ZERO;
                    }
                } else if (operationType == TYPE_ADD) {
                    // Products carrying a serial number cannot be increased here, and the message
                    // names the product.
                    String productSnId = product.getProductSn();
                    if (productSnId != null) {
                        ManagerApp.getCurrentActivity().showShortMessage(AndroidUtil.getString(R.string.product_sn_qty_error, sdkProduct.getName()));
                        return;
                    }

                    if (sdkProduct.isWeighting() && IndustryChecks.isFreshWeighing() && !sdkProduct.isAllowUpdateSaleQuantity()) {
                        ManagerApp.getCurrentActivity().showShortMessage(R.string.weight_product_cannot_modify_qty);
                        return;
                    }

                    // Rejects an add that would reach the maximum sale quantity. This check runs
                    // before stock, so an over-limit add never reaches the case-product fallback.
                    if (currentQty.add(changeQty).compareTo(NumberUtils.MAX_SALE_QTY) >= 0) {
                        ManagerApp.getCurrentActivity().showShortMessage(R.string.sale_qty_too_large);
                        return;
                    }

                    // Stock is checked for just the added step, not the new total.
                    boolean hasStock = RamState.sessionData.hasEnoughStock(sdkProduct, changeQty);
                    if (!hasStock) {
                        // On shortage the case-product processor may supply a product instead. Its
                        // callback raises that product's own quantity by the step. When the
                        // product is not a case product, the stock message shows and nothing
                        // changes.
                        CaseProductProcessor caseProductProcessor = new CaseProductProcessor((cn.valririo.www.android_phone_pos.base.BaseActivity) activity, new CaseProductProcessor.CaseProductListener() {
                            @Override
                            public void caseProductSuccess(Product resultProduct) {
                                updateQty(rowPosition, resultProduct, resultProduct.getQty(), resultProduct.getQty().add(changeQty));
                            }
                        });
                        boolean isCaseProduct = caseProductProcessor.processCaseProduct(product, changeQty);
                        if (!isCaseProduct) {
                            ManagerApp.getCurrentActivity().showShortMessage(R.string.stock_not_enough);
                        }
                        return;
                    }

                    currentQty = currentQty.add(changeQty);
                }

                // Only subtraction is gated by authorization, and only in authorization mode 1
                // without the permission. Adds, and subtractions otherwise, apply immediately. A
                // cancelled dialog drops the change.
                if (RamState.sessionData.authMode == 1 && operationType == TYPE_SUBTRACT && !RamState.hasCashierAuth(1533391464052506157L)) {
                    final BigDecimal currentQtyCopy = currentQty;
                    AuthDialog authDialog = AuthDialog.newInstance(1533391464052506157L);
                    authDialog.setListener(new AuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier authenticator) {
                            updateQty(rowPosition, product, originalQty, currentQtyCopy);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    authDialog.show((cn.valririo.www.android_phone_pos.base.BaseActivity) activity);
                } else {
                    updateQty(rowPosition, product, originalQty, currentQty);
                }
            }
        }

        // Commits a single product's new quantity. A positive quantity replaces the product at the
        // row's position and logs any decrease as a partial removal; for example, 5 down to 3 logs
        // 2. Zero deletes the row and logs the whole original quantity as a full removal.
        final void updateQty(Integer position, Product product, BigDecimal original, BigDecimal current) {
            if (current.compareTo(BigDecimal.ZERO) > 0) {
                product.setQty(current);
                RamState.sessionData.setProductAt(product, position);

                if (original.compareTo(current) > 0) {
                    BigDecimal subQty = original.subtract(current);
                    OperateLogs.logRemoveProduct(product.getSdkProduct().getName(), subQty, false);
                }
            } else {
                RamState.sessionData.deleteProductAt(position);
                OperateLogs.logRemoveProduct(product.getSdkProduct().getName(), original, true);
            }
        }
    };

    /**
     * Holds one row's views, filled by the generated ViewBinder, plus the GroupProduct last bound,
     * which getView compares against to skip rebinding.
     */
    class ViewHolder {
        TextView nameTv;
        TextView priceTv;
        ImageView subtractIv;
        LinearLayout qtyLl;
        EditText qtyEt;
        ImageView addIv;
        TextView discountTv;
        TextView attrsTv;
        NonScrollListView groupProductLs;
        LinearLayout extLl;
        LinearLayout groupQtyLl;
        EditText groupQtyEt;
        ImageView delIv;

        GroupProduct groupProduct;

        ViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }

        private void loadCoverImages(Product product) {
            ProductImageDao productImageDao = ProductImageDao.getInstance();
            // Queries the product's cover images by barcode and resolves each non-empty stored
            // path into a usable image location.
            List<SdkProductImage> coverImages = productImageDao.queryImages("barcode=? AND isCover=?", new String[]{product.getSdkProduct().getBarcode(), "1"});
            if (coverImages.size() > 0) {
                for (SdkProductImage productImage : coverImages) {
                    String path = productImage.getPath();
                    if (path != null && !path.equals("")) {
                        path = ImageUrlUtils.resolvePath(path);
                        productImage.setPath(path);
                    }
                }
            }
        }

        /**
         * Shows the pre-discount total struck through, and returns whether it is shown. It is
         * hidden when the device is blocked, when the product has no discount types, or when the
         * only type is NONE. The total is qty × (sell price + sum of tag attribute values). For
         * example, price 10 with tags 2 and 1.5 at qty 2 gives 27.
         */
        private boolean showDiscount(Product product) {
            List<DiscountType> discountTypes = product.getDiscountTypes();
            if (DeviceUtil.isBlocked() || discountTypes.isEmpty() || (discountTypes.size() == 1 && discountTypes.contains(DiscountType.NONE))) {
                discountTv.setText("");
                discountTv.setPaintFlags(0);
                discountTv.setVisibility(View.GONE);
                return false;
            }
            BigDecimal sellPrice = product.getSdkProduct().getSellPrice();

            BigDecimal sumAdditional = BigDecimal.ZERO;
            List<SdkProductAttribute> tags = product.getTags();
            if (ListUtils.isNotEmpty(tags)) {
                for (SdkProductAttribute sdkProductAttribute : tags) {
                    BigDecimal additionPrice = NumberUtils.parseDecimal(sdkProductAttribute.getAttributeValue());
                    sumAdditional = sumAdditional.add(additionPrice);
                }
            }
            sellPrice = sellPrice.add(sumAdditional);

            sellPrice = product.getQty().multiply(sellPrice);

            discountTv.setText(NumberUtils.format(sellPrice));
            discountTv.setPaintFlags(TextPaint.STRIKE_THRU_TEXT_FLAG | TextPaint.ANTI_ALIAS_FLAG);
            discountTv.setVisibility(View.VISIBLE);
            return true;
        }

        /**
         * Fills the row for either kind and always resets the views the other kind uses, since
         * recycled rows may have shown the other kind before.
         */
        public void bind(final int position, final GroupProduct groupProduct) {
            ViewHolder.this.groupProduct = groupProduct;
            final Product product = groupProduct.getMainProduct();
            if (product != null) {
                loadCoverImages(product);

                showDiscount(product);
                showAttributes(product, attrsTv);

                SdkProduct sdkProduct = product.getSdkProduct();
                nameTv.setText(SellingManager.getDisplayName(sdkProduct, true));
                qtyEt.setText(product.getQty() + "");
                priceTv.setText(AppConstants.currencySymbol + NumberUtils.format(product.getAmount()));

                // Clears any member adapter left by a previous group row and switches to the
                // single-product quantity controls.
                groupProductLs.setAdapter(null);
                groupProductLs.setVisibility(View.GONE);
                qtyLl.setVisibility(View.VISIBLE);
                groupQtyLl.setVisibility(View.GONE);
                extLl.setVisibility(View.GONE);

            } else {
                String groupName = groupProduct.getGroupName();
                nameTv.setText(groupName);
                groupQtyEt.setText(NumberUtils.format(groupProduct.getGroupQty()));
                BigDecimal originalPrice = groupProduct.getGroupOriginalPrice();
                // The price shown for a group is its original price.
                groupProduct.getGroupSubtotal();
                priceTv.setText(AppConstants.currencySymbol + NumberUtils.format(originalPrice));

                attrsTv.setVisibility(View.GONE);
                discountTv.setVisibility(View.GONE);

                List<Product> subProducts = groupProduct.getGroupProducts();
                // A new member adapter is built on every rebind. Tapping a member opens its detail
                // screen with both the row position and the member's index.
                SubProductAdapter subProductAdapter = new SubProductAdapter(subProducts);
                groupProductLs.setAdapter(subProductAdapter);
                groupProductLs.setVisibility(View.VISIBLE);
                groupProductLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int memberPosition, long id) {
                        Product subProduct = (Product) groupProduct.getGroupProducts().get(memberPosition);
                        Logger.debug("subProduct = " + subProduct);
                        openProductDetail(subProduct, position, groupName, memberPosition);
                    }
                });

                // 如果是组合商品
                qtyLl.setVisibility(View.GONE);
                groupQtyLl.setVisibility(View.VISIBLE);
                extLl.setVisibility(View.VISIBLE);
            }

            // Tags are refreshed on every bind, because recycled buttons otherwise keep a previous
            // row's position. Delete and subtract share TYPE_SUBTRACT, so for a single product the
            // delete button steps down rather than removing the row.
            subtractIv.setTag(R.id.tag_position, position);
            subtractIv.setTag(R.id.tag_type, TYPE_SUBTRACT);

            delIv.setTag(R.id.tag_position, position);
            delIv.setTag(R.id.tag_type, TYPE_SUBTRACT);

            addIv.setTag(R.id.tag_position, position);
            addIv.setTag(R.id.tag_type, TYPE_ADD);

            delIv.setOnClickListener(onClickListener);

            subtractIv.setOnClickListener(onClickListener);

            addIv.setOnClickListener(onClickListener);
        }
    }

    /**
     * The member index goes in "position", the outer row index in "groupPosition", along with the
     * product itself.
     */
    private void openProductDetail(Product product, Integer groupPosition, String groupName, int position) {
        Intent intent = new Intent(activity, ProductDetailActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("product", product);
        intent.putExtra("groupPosition", groupPosition);

        ActivityNavigator.open(activity, intent);
    }

    /**
     * 显示商品的属性标签
     *
     * @param product
     * @param tv
     * @return 是否显示了标签
     */
    private boolean showAttributes(Product product, TextView tv) {
        String attribute1 = product.getSdkProduct().getAttribute1();
        String attribute2 = product.getSdkProduct().getAttribute2();

        // Attribute values that are empty or just "y"/"n" (any case) are dropped as having nothing
        // to show.
        if (attribute1 == null || attribute1.equals("") || attribute1.equalsIgnoreCase("y") || attribute1.equalsIgnoreCase("n")) {
            attribute1 = "";
        }

        if (attribute2 == null || attribute2.equals("") || attribute2.equalsIgnoreCase("y") || attribute2.equalsIgnoreCase("n")) {
            attribute2 = "";
        }

        // Joins the two attributes as "a1, a2", or uses whichever one is non-empty.
        if (!StringUtil.isEmpty(attribute1)) {
            if (attribute2.length() > 0) {
                attribute1 = attribute1 + ", " + attribute2;
            }
        } else {
            attribute1 = attribute2;
        }


        StringBuffer tagsBuilder = new StringBuffer(20);
        List<SdkProductAttribute> tags = product.getTags();
        if (ListUtils.isNotEmpty(tags)) {
            // Each tag renders as name followed by "(original adjustment)": original 2 with value
            // 3 gives "Name(2+1)", value 1 gives "Name(2-1)" (the negative number brings its own
            // sign), and equal values give "Name(2)". Tags are joined by a comma with no space.
            for (int i = 0, len = tags.size(); i < len; i++) {
                SdkProductAttribute tag = tags.get(i);
                BigDecimal additionPrice = NumberUtils.parseDecimal(tag.getAttributeValue());

                BigDecimal originalPrice = NumberUtils.parseDecimal(tag.getOriginalAttributeValue());

                //标签调价
                BigDecimal adjustment = additionPrice.subtract(originalPrice);

                StringBuilder priceBuilder = new StringBuilder(32);
                priceBuilder.append("(").append(NumberUtils.format(originalPrice));
                if (adjustment.compareTo(BigDecimal.ZERO) < 0) {
                    priceBuilder.append(NumberUtils.format(adjustment));
                } else if (adjustment.compareTo(BigDecimal.ZERO) > 0) {
                    priceBuilder.append('+');//标签+adjustment

                    priceBuilder.append(NumberUtils.format(adjustment));
                }
                priceBuilder.append(")");
                tagsBuilder.append(tag.getAttributeName() + priceBuilder);

                if (i != len - 1) {
                    tagsBuilder.append(",");
                }
            }
        }

        // The final text is attributes, remarks, tags and serial number, in that order, each
        // separated by ", " and with empty parts skipped. If all are empty, the view is cleared
        // and hidden.
        final StringBuilder attrBuilder = new StringBuilder(20);
        if (attribute1.length() > 0) {
            attrBuilder.append(attribute1);
        }

        String productRemarks = product.getRemarks();
        if (!StringUtil.isEmpty(productRemarks)) {
            if (attrBuilder.length() > 0) {
                attrBuilder.append(", ");
            }

            attrBuilder.append(productRemarks);
        }

        if (tagsBuilder.length() > 0) {
            if (attrBuilder.length() > 0) {
                attrBuilder.append(", ");
            }

            attrBuilder.append(tagsBuilder.toString());
        }

        String productSn = product.getProductSn();
        if (StringUtil.isNotEmpty(productSn)) {
            if (attrBuilder.length() > 0) {
                attrBuilder.append(", ");
            }
            attrBuilder.append("SN: ").append(productSn);
        }

        if (attrBuilder.length() > 0) {
            tv.setText(attrBuilder.toString());
            tv.setVisibility(View.VISIBLE);
            return true;
        } else {
            tv.setText("");
            tv.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Lists a group's member products in the nested list, reading straight from the list it was
     * given, so a member list held by the group shows members added to it on the next redraw.
     */
    class SubProductAdapter extends BaseAdapter {
        private List<Product> products;

        SubProductAdapter(List<Product> products) {
            this.products = products;
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Product product = products.get(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_quick_sub_product, parent, false);
            }

            SubProductViewHolder holder = (SubProductViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new SubProductViewHolder();
            }

            // Views are looked up and name and quantity set only when the holder shows a different
            // product object. Attribute text is refreshed on every call.
            if (holder.product == null || holder.product != product) {
                holder.findViews(convertView);
                holder.bindProduct(product);

                convertView.setTag(holder);
            }

            Logger.debug("SubProductAdapter getView");
            showAttributes(product, holder.tagTv);

            return convertView;
        }


        class SubProductViewHolder {
            Product product;
            TextView nameTv;
            TextView qtyTv;

            /**
             * 套餐属性
             */
            TextView tagTv;


            public void findViews(View convertView) {
                nameTv = (TextView) convertView.findViewById(R.id.plu_name_tv);
                qtyTv = (TextView) convertView.findViewById(R.id.plu_num_tv);
                tagTv = (TextView) convertView.findViewById(R.id.tag_tv);
            }

            public void bindProduct(Product product) {
                this.product = product;
                nameTv.setText(product.getSdkProduct().getName());
                // Quantity shows as "x" followed by the formatted number, for example "x2".
                qtyTv.setText("x" + NumberUtils.format(product.getQty()));
            }
        }
    }

    /**
     * Returns this adapter's own copied list, not the session's.
     */
    public List<GroupProduct> getGroupProducts() {
        return groupProducts;
    }
}
