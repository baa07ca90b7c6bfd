/*
 * Lets the cashier pick the products of one promotion combo group before it is added to the sale.
 * onCreate reads the combos from shared session state and splits them in two. Combos without a
 * usable option package form a fixed list in RamState-backed RegularProductAdapter; real option
 * packages each become one group of an expandable list, and each group hosts an
 * OptionProductAdapter that tracks the chosen product and quantity per row. Detail, remark and
 * guider screens report back through onActivityResult, where currentPackage decides which adapter
 * receives a returned product. The choose button checks package totals, tags and stock, then
 * writes the products into the session cart or returns them to the caller in pass mode.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.checkout.promotion.PromotionRule;
import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.log.Logger;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import cn.valririo.www.android_phone_pos.activity.customer.GuiderChooseActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.view.NonScrollListView;
import cn.valririo.www.view.StaticExpandableListView;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.TicketItemPackage;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

import static java.math.BigDecimal.ONE;
import static java.math.BigDecimal.ZERO;

public class ComboSelectActivity extends BaseActivity {

    /**
     * All combos of the group, taken from the session's sale data. The first entry also supplies
     * the combo group and the promotion rule when the choice is committed.
     */
    private List<SdkPromotionCombo> combos;
    private String groupName;
    /**
     * Price range passed by the caller. Equal bounds show one price and possibly a crossed-out
     * original; unequal bounds show the range as min~max.
     */
    private BigDecimal minComboPrice;
    private BigDecimal maxComboPrice;

    /**
     * Only real option packages, each mapped to its combos. These become the groups of the
     * expandable list, and the lists are the same objects held in allPackageComboMap.
     */
    private Map<SyncPromotionOptionPackage, List<SdkPromotionCombo>> optionPackageComboMap = new HashMap<>(3);
    /**
     * Every package key, including defaultPackage, which collects combos that have no package, a
     * null quantity or a zero quantity.
     */
    private Map<SyncPromotionOptionPackage, List<SdkPromotionCombo>> allPackageComboMap = new HashMap<>(3);
    /**
     * Sentinel key, compared by identity (==) in onCreate and onActivityResult to mean the fixed
     * list rather than an option package.
     */
    private SyncPromotionOptionPackage defaultPackage = new SyncPromotionOptionPackage();
    /**
     * Null until the guider picker returns under request 41. On commit it is written onto every
     * product of the group.
     */
    private List<SdkGuider> guiders;
    /**
     * Filled from request 42. On commit it is applied only to products whose own remarks are
     * empty.
     */
    private String remark;
    /**
     * Index into RamState.sessionData.groupProducts of a group being edited, or -1 for a new one.
     * When set, that group is deleted and replaced on commit.
     */
    private int maxComboPosition = -1;
    /**
     * Products of the edited group. When non-empty, both adapters preselect matching products from
     * it instead of using their defaults.
     */
    private List<Product> groupProducts;
    /**
     * True only when the passProductSelect extra is 1. The chosen products are then returned in
     * the result instead of being added to the cart.
     */
    private boolean passProductSelect = false;

    @Override
    protected void onResume() {
        super.onResume();

        // Immersive mode is applied again on every resume while ticketFunction is 4, the same
        // value that hides the guider control in onCreate.
        if (AppSettings.ticketFunction == 4) {
            applyImmersiveMode();
        }
    }

    /**
     * Reads the combo list from RamState.sessionData.uidMapping rather than from the intent. The
     * intent only carries the group name, the price range, the set position and the pass flags.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_combo_select);
        // Binding has to come before any use of the @Bind fields below, starting with titleTv.
        ButterKnife.bind(this);
        registerBus();

        titleTv.setText(R.string.option_combo);
        Intent intent = getIntent();
        groupName = intent.getStringExtra("groupName");
        minComboPrice = (BigDecimal) intent.getSerializableExtra("minComboPrice");
        maxComboPrice = (BigDecimal) intent.getSerializableExtra("maxComboPrice");
        // The combo list comes from RamState.sessionData.saleData.promotionCombos. An empty or
        // null list ends the screen a few lines below with an error toast.
        combos = RamState.sessionData.saleData.promotionCombos;
        maxComboPosition = intent.getIntExtra("maxComboPosition", -1);
        String btnStr = intent.getStringExtra("chooseBtnStr");
        int passFlag = intent.getIntExtra("passProductSelect", -1);
        passProductSelect = 1 == passFlag;
        // Any non-empty chooseBtnStr, or pass mode, relabels the confirm button with the
        // pass-product text. The content of chooseBtnStr itself is never shown.
        if (!TextUtils.isEmpty(btnStr) || passProductSelect) {
            chooseBtn.setText(getString(R.string.use_pass_product));
        }

        // finish followed by return stops setup here, so neither adapter is created in this case.
        if (!ListUtils.isNotEmpty(combos)) {
            showToastRes(R.string.combo_error);
            finish();
            return;
        }

        // A position above -1 means an existing set in RamState.sessionData.productSets is being
        // edited. Its items are used to preselect matching products in both adapters.
        if (maxComboPosition > -1) {
            groupProducts = RamState.sessionData.groupProducts.get(maxComboPosition).getGroupProducts();
        }

        // Groups the combos by option package, and a package with no usable quantity falls into
        // defaultPackage. Keys go through HashMap, so two package objects share one list only if
        // the package class treats them as equal. Example: A with no package, and B and C both
        // with package P of quantity 2, give {default: [A], P: [B, C]}.
        allPackageComboMap.clear();
        optionPackageComboMap.clear();
        for (SdkPromotionCombo sdkCombo : combos) {
            SyncPromotionOptionPackage currentPackage = sdkCombo.getSyncPromotionOptionPackage();
            Logger.printChunked("currentPackage = " + currentPackage);
            // compareTo is used instead of equals, so a quantity of 0.00 also counts as zero.
            if (currentPackage == null || currentPackage.getOptionQuantity() == null || currentPackage.getOptionQuantity().compareTo(BigDecimal.ZERO) == 0) {
                currentPackage = defaultPackage;
            }
            List<SdkPromotionCombo> packageCombos = allPackageComboMap.get(currentPackage);
            if (packageCombos == null) {
                packageCombos = new ArrayList<>();
            }
            packageCombos.add(sdkCombo);
            allPackageComboMap.put(currentPackage, packageCombos);
        }
        // Copies every real package into optionPackageComboMap. The identity check keeps the
        // sentinel out, so the fixed part never appears as a group of the expandable list.
        for (SyncPromotionOptionPackage key : allPackageComboMap.keySet()) {
            if (key != defaultPackage) {
                optionPackageComboMap.put(key, allPackageComboMap.get(key));
            }
        }

        Logger.printChunked("ComboSelectFragment allPackageComboMap.size = " + allPackageComboMap.size());
        Logger.printChunked("ComboSelectFragment optionPackageComboMap.size = " + optionPackageComboMap.size());

        // With no fixed combos the regular list is hidden and regularAdapter stays null; the
        // choose handler checks for null before reading it.
        List<SdkPromotionCombo> regularCombos = allPackageComboMap.get(defaultPackage);
        if (regularCombos == null || regularCombos.size() == 0) {
            regularNls.setVisibility(View.GONE);
        } else {
            regularAdapter = new RegularProductAdapter(allPackageComboMap.get(defaultPackage));
            regularNls.setAdapter(regularAdapter);
            regularNls.setVisibility(View.VISIBLE);
        }

        nameTv.setText(groupName);

        currentSymbolTv.setText(AppConstants.currencySymbol);
        originalSymbolTv.setText(AppConstants.currencySymbol);

        // compareTo ignores scale, so 10.0 and 10.00 count as one price.
        if (minComboPrice.compareTo(maxComboPrice) == 0) {
            currentPriceTv.setText(NumberUtils.formatDefault(minComboPrice));
            // The original price sums quantity times sell price over every combo that has a
            // product, option packages included. Example: 2 x 5.00 plus 1 x 8.00 gives 18.00; if
            // the combo price is also 18.00 the crossed-out block is hidden.
            BigDecimal originalPrice = BigDecimal.ZERO;
            for (SdkPromotionCombo sdkCombo : combos) {
                if (sdkCombo.getSdkProduct() != null) {
                    originalPrice = originalPrice.add(sdkCombo.getProductQuantity().multiply(sdkCombo.getSdkProduct().getSellPrice()));
                }
            }
            if (minComboPrice.compareTo(originalPrice) != 0) {
                originalPriceTv.setText(NumberUtils.formatDefault(originalPrice));
                originalRl.setVisibility(View.VISIBLE);
                // Sets the strike line to the original price text's current width plus 24 pixels.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams lp = delLineV.getLayoutParams();
                        lp.width = originalPriceTv.getWidth() + 24;
                        delLineV.setLayoutParams(lp);
                    }
                });
            } else {
                originalRl.setVisibility(View.GONE);
            }
        } else {
            currentPriceTv.setText(NumberUtils.formatDefault(minComboPrice) + "~" + NumberUtils.formatDefault(maxComboPrice));
        }

        // A null indicator removes the expand arrow. Every group is then expanded and group clicks
        // are consumed, so the packages always stay open.
        optionProductElv.setGroupIndicator(null);
        packageAdapter = new PackageExpandableAdapter();
        optionProductElv.setAdapter(packageAdapter);

        // Before any group is expanded, the list count equals the number of packages, so this loop
        // opens each one.
        int count = optionProductElv.getCount();
        for (int i = 0; i < count; i++) {
            optionProductElv.expandGroup(i);
        }
        optionProductElv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                // Returning true consumes the click, so tapping a header can never collapse its
                // group.
                return true;
            }
        });

        if (AppSettings.ticketFunction == 4) {
            // 隐藏店员控件
            guiderTv.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.choose_btn, R.id.remark_tv, R.id.guider_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            // Confirm collects every selected product and validates all of them. Only if every
            // check passes does it change the session, either committing the group to the cart or
            // returning it to the caller.
            case R.id.choose_btn:
                List<Product> checkProducts = new ArrayList<>();
                if (regularAdapter != null) {
                    // A null slot in the fixed list means no matching product was found when
                    // editing a group, and it is reported as out of stock.
                    List<Product> regularProducts = regularAdapter.getProducts();
                    for (Product product : regularProducts) {
                        if (product == null) {
                            showToastRes(R.string.stock_not_enough);
                            return;
                        }
                    }
                    checkProducts.addAll(regularProducts);
                }

                // optionAdapters starts with one null per package, and an entry is filled only
                // when its group row is first drawn. A null entry aborts with a selection error.
                List<OptionProductAdapter> optionAdapters = packageAdapter.getOptionAdapters();
                if (optionAdapters != null) {
                    for (OptionProductAdapter optionAdapter : optionAdapters) {
                        if (optionAdapter == null) {
                            showToastRes(R.string.combo_not_select);
                            return;
                        } else {
                            List<Product> selectedProducts = optionAdapter.getSelectedProducts();
                            BigDecimal totalQty = ZERO;
                            for (Product product : selectedProducts) {
                                checkProducts.add(product);
                                totalQty = totalQty.add(product.getQty());
                            }

                            // Each package must be filled exactly, meaning its selected quantities
                            // must add up to its option quantity. Example: with quantity 3,
                            // selections 2 and 0 sum to 2 and are rejected, while 2 and 1 pass.
                            if (totalQty.compareTo(optionAdapter.optionQuantity) != 0) {
                                checkProducts.clear();
                                String name = optionAdapter.getOptionPackage().getPackageName();
                                showToastText(getString(R.string.option_combo) + (name == null ? "" : name) + getString(R.string.qty_error));
                                return;
                            }
                        }
                    }
                }
                // For a new group this stays an empty list, so no quantity is credited back in the
                // stock check below.
                List<Product> oldGroupProducts = new ArrayList<>(8);
                if (maxComboPosition > -1) {
                    oldGroupProducts = RamState.sessionData.groupProducts.get(maxComboPosition).getGroupProducts();
                }

                int checkSize = checkProducts.size();
                for (Product checkProduct : checkProducts) {
                    Logger.printChunked("checkProduct = " + checkProduct);
                    SdkProduct sdkProduct = checkProduct.getSdkProduct();
                    // A product that needs a tag chosen must carry at least one tag before commit.
                    if (checkProduct.tagHas2Select()) {
                        if (!ListUtils.isNotEmpty(checkProduct.getTags())) {
                            showToastText(getString(R.string.select_product_tag_first, sdkProduct.getName()));
                            return;
                        }
                    }
                    BigDecimal checkQty = checkProduct.getQty();

                    // 已在购物车中的同一商品数量不重复占用库存
                    if (ListUtils.isNotEmpty(oldGroupProducts)) {
                        for (Product oldGroupProduct : oldGroupProducts) {
                            if (checkProduct.isSameProduct(oldGroupProduct)) {
                                // Example: editing a group that already holds 2 of an item and now
                                // asks for 3 checks stock for only 1. Only the first matching old
                                // product is credited.
                                checkQty = checkQty.subtract(oldGroupProduct.getQty());
                                break;
                            }
                        }
                    }

                    // A single product short of stock aborts the whole commit before the session
                    // is touched.
                    if (RamState.sessionData.hasEnoughStock(sdkProduct, checkQty)) {
                        continue;
                    }

                    showToastText(sdkProduct.getName() + getString(R.string.stock_not_enough));
                    checkProducts.clear();
                    return;
                }

                // The old group is deleted only after every check has passed, so a failed edit
                // leaves the cart as it was.
                if (maxComboPosition > -1) {
                    RamState.sessionData.deleteGroup(maxComboPosition, false);
                }
                TicketItemPackage ticketItemPackage;
                // The group and later the rule come from the first combo, so every combo on this
                // screen is treated as belonging to that one group.
                SdkPromotionComboGroup group = combos.get(0).getSdkPromotionComboGroup();
                long groupId = group.getUid();
                // One batch id ties all products of this selection together. One package record,
                // with quantity 1 and the group's combo price, is shared by all of them.
                long batchUid = NumberUtils.generateTimestampId();
                String packageUID = "" + NumberUtils.generateTimestampId();
                ticketItemPackage = TicketItemPackage.createTicketItemPackage(group, BigDecimal.ONE, packageUID, group.getComboPrice());

                ArrayList<Product> checkedProducts = new ArrayList<>(checkProducts.size());
                // Loops up to the size taken before validation. checkProducts is unchanged by
                // then, because every path that clears it also returns.
                for (int i = 0; i < checkSize; i++) {
                    Product product = checkProducts.get(i);
                    product.setSdkGuiders(guiders);

                    // A product's own remark wins, and the group remark only fills empty ones.
                    if (StringUtil.isEmpty(product.getRemarks())) {
                        product.setRemarks(remark);
                    }
                    product.setGroupUid(groupId);
                    product.setGroupBatchUId(batchUid);
                    product.setTicketItemPackage(ticketItemPackage);

                    // In pass mode the products are only collected for the result. Otherwise each
                    // one goes straight into the session cart.
                    if (passProductSelect) {
                        checkedProducts.add(product);
                    } else {
                        RamState.sessionData.setSellingProduct(product, -1, false, false);
                    }
                }

                // Pass products whose rule belongs to this combo's promotion rule have their
                // expiry removed from the session. The null check comes first because the ==
                // comparison unboxes getGroupId.
                long promotionComboId = combos.get(0).getSdkPromotionRule().getUid();
                if (ListUtils.isNotEmpty(RamState.sessionData.saleData.checkedPassProducts)) {
                    for (CheckedPassProduct passProduct : RamState.sessionData.saleData.checkedPassProducts) {
                        PromotionRule rule = passProduct.getPassProduct();
                        if (rule.getGroupId() != null && rule.getGroupId() == promotionComboId) {
                            RamState.sessionData.removeExpectedUid(rule.getExpireTime());
                        }
                    }
                }

                // Pass mode returns groupUid and the product list. Otherwise discounts are
                // recalculated over the updated cart before the screen closes.
                if (passProductSelect) {
                    Intent intent = new Intent();
                    intent.putExtra("groupUid", groupId);
                    intent.putExtra("product", checkedProducts);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    RamState.sessionData.recalculateDiscount();
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case R.id.remark_tv:
                // The current remark is passed in for editing. Case 42 of onActivityResult reads a
                // remark extra back.
                ActivityNavigator.openRemarkInputDefault(this, remark);
                break;
            case R.id.guider_tv:
                Intent intent = new Intent(this, GuiderChooseActivity.class);
                // The current guider list is sent under sdkGuiders, the same key that case 41 of
                // onActivityResult reads back.
                intent.putExtra("sdkGuiders", (Serializable) guiders);
                ActivityNavigator.launchGuiderChoose(this, intent);
                break;
            default:
                break;
        }
    }

    /**
     * Adapter for the fixed part of the combo. It has one row per combo, plus a parallel products
     * list where each slot holds the Product to commit, or null.
     */
    class RegularProductAdapter extends BaseAdapter {
        private List<SdkPromotionCombo> combos;
        private List<Product> products;


        /**
         * Builds products in step with combos. Combos without a product are removed from the
         * passed list itself through the iterator, so both lists keep the same length and
         * positions line up.
         */
        public RegularProductAdapter(List<SdkPromotionCombo> combos) {
            this.combos = combos;
            this.products = new ArrayList<>(combos.size());
            Logger.printChunked("RegularProductAdapter combos.size = " + combos.size());

            // When editing, each combo product is matched by equals against the edited group's
            // products. The first match stores the result of deepCopy, and no match stores null.
            if (ListUtils.isNotEmpty(groupProducts)) {
                Iterator<SdkPromotionCombo> iterator = combos.iterator();
                while (iterator.hasNext()) {
                    SdkPromotionCombo combo = iterator.next();
                    SdkProduct comboProduct = combo.getSdkProduct();
                    if (comboProduct != null) {
                        boolean hasChecked = false;
                        for (int i = 0, groupLen = groupProducts.size(); i < groupLen; i++) {
                            Product productCopy = groupProducts.get(i);
                            productCopy = productCopy.deepCopy();
                            if (productCopy.getSdkProduct().equals(comboProduct)) {
                                products.add(productCopy);
                                hasChecked = true;
                                break;
                            }
                        }

                        if (!hasChecked) {
                            products.add(null);
                        }
                    } else {
                        iterator.remove();
                    }
                }
            } else {
                // For a new selection, every combo with a product starts selected at its combo
                // quantity.
                Iterator<SdkPromotionCombo> iterator = combos.iterator();
                while (iterator.hasNext()) {
                    SdkPromotionCombo combo = iterator.next();
                    SdkProduct comboProduct = combo.getSdkProduct();
                    if (comboProduct != null) {
                        Logger.printChunked("sdkProduct = " + comboProduct.getName());
                        products.add(new Product(comboProduct, combo.getProductQuantity()));
                    } else {
                        iterator.remove();
                    }
                }
            }
        }

        /**
         * Returns the live list. Null slots in it make the choose handler refuse.
         */
        public List<Product> getProducts() {
            return products;
        }

        /**
         * Called from onActivityResult to replace a slot with the product returned by the detail
         * screen.
         */
        public void setProduct(int position, Product product) {
            Logger.printChunked("setProduct position = " + position + ", product = " + product);
            products.set(position, product);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The row count follows combos, which the constructor kept the same length as
            // products.
            return combos.size();
        }

        @Override
        public Object getItem(int position) {
            return combos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This adapter keeps no holder, so the views are looked up with findViewById on every
            // call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_combo_product, parent, false);
            }
            RelativeLayout qtyRl = (RelativeLayout) convertView.findViewById(R.id.qty_rl);
            TextView qtyTv = (TextView) convertView.findViewById(R.id.qty_tv);
            TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            TextView attrsTv = (TextView) convertView.findViewById(R.id.attrs_tv);

            TextView priceTv = (TextView) convertView.findViewById(R.id.price_tv);
            ImageView detailIv = (ImageView) convertView.findViewById(R.id.detail_iv);

            SdkPromotionCombo promotionCombo = combos.get(position);
            SdkProduct product = promotionCombo.getSdkProduct();

            // Fixed rows are drawn selected with their combo quantity, unless the slot is null
            // while editing.
            qtyRl.setSelected(true);
            nameTv.setText(product.getName());
            priceTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(product.getSellPrice()));

            if (products.get(position) != null) {
                // intValue drops any fraction, so a quantity of 1.5 shows as 1.
                qtyTv.setText("" + promotionCombo.getProductQuantity().intValue());
                qtyRl.setSelected(true);
            } else {
                qtyTv.setText("");
                qtyRl.setSelected(false);
            }

            Product checkProduct = products.get(position);
            if (checkProduct != null) {
                showProductAttributes(checkProduct, attrsTv);
            } else {
                attrsTv.setText("");
                attrsTv.setVisibility(View.GONE);
            }

            // A row whose product lacks stock for one unit is drawn disabled. This does not change
            // its slot.
            if (RamState.sessionData.hasEnoughStock(product, BigDecimal.ONE)) {
                convertView.setEnabled(true);
            } else {
                convertView.setEnabled(false);
            }

            // The row position is stored on the tag so that the shared listener knows which slot
            // to open.
            detailIv.setTag(position);
            detailIv.setOnClickListener(clickListener);

            return convertView;
        }

        /**
         * Opens the detail screen for a fixed row. currentPackage is set to the sentinel first, so
         * the returned product is routed back to this adapter.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer position = (Integer) v.getTag();
                if (position != null) {
                    if (products.get(position) == null) {
                        showToastRes(R.string.stock_not_enough);
                    } else {
                        currentPackage = defaultPackage;
                        startProductDetail(products.get(position), maxComboPosition, groupName, position);
                    }
                }
            }
        };
    }

    /**
     * Adapter with one group per option package. Each group has exactly one child row, and that
     * row hosts a whole OptionProductAdapter list.
     */
    class PackageExpandableAdapter extends BaseExpandableListAdapter {

        /**
         * Fills packageList from optionPackageComboMap and sorts it by packageOrder, with a null
         * order sorting ahead of a set one. After this, positions in packageList, optionAdapters
         * and the list groups all refer to the same package. Example: orders 2 and 1 sort to 1, 2.
         */
        public PackageExpandableAdapter() {
            for (SyncPromotionOptionPackage currentPackage : optionPackageComboMap.keySet()) {
                packageList.add(currentPackage);
            }

            Collections.sort(packageList, new Comparator<SyncPromotionOptionPackage>() {
                @Override
                public int compare(SyncPromotionOptionPackage lhs, SyncPromotionOptionPackage rhs) {
                    Integer lhsOrder = lhs.getPackageOrder();
                    Integer rhsOrder = rhs.getPackageOrder();
                    if (lhsOrder == null) {
                        return -1;
                    } else if (rhsOrder == null) {
                        return 1;
                    } else {
                        return lhsOrder - rhsOrder;
                    }
                }
            });


            // Puts one null placeholder per package. getChildView creates each adapter lazily, so
            // a package that is never drawn stays null and blocks the choose button.
            optionAdapters = new ArrayList<>(packageList.size());
            for (int i = 0; i < packageList.size(); i++) {
                optionAdapters.add(null);
            }
        }

        public List<OptionProductAdapter> getOptionAdapters() {
            return optionAdapters;
        }


        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return optionPackageComboMap.get(packageList.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition * 25452484 + childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // A new child view gets an inner list bound to this group's adapter. The adapter is
            // created on first use and then kept in optionAdapters, so selections survive view
            // reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_combo_product_list, null);
                final NonScrollListView optionNls = (NonScrollListView) convertView.findViewById(R.id.option_nls);
                if (optionAdapters.get(groupPosition) == null) {
                    OptionProductAdapter adapter = new OptionProductAdapter(packageList.get(groupPosition), optionPackageComboMap.get(packageList.get(groupPosition)));
                    optionAdapters.set(groupPosition, adapter);
                }
                optionNls.setAdapter(optionAdapters.get(groupPosition));
                optionNls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                        Logger.printChunked("onItemClick position = " + position);
                        // A negative position is ignored. A combo without stock for one unit gets
                        // a toast and no change.
                        if (position < 0) {
                            return;
                        }
                        SdkProduct sdkProduct = optionPackageComboMap.get(packageList.get(groupPosition)).get(position).getSdkProduct();
                        if (!RamState.sessionData.hasEnoughStock(sdkProduct, BigDecimal.ONE)) {
                            String msg = sdkProduct.getName() + getString(R.string.stock_not_enough);
                            showToastText(msg);
                            return;
                        }

                        final BigDecimal optionQuantity = packageList.get(groupPosition).getOptionQuantity();
                        // An option quantity of 1 toggles single selection. Above 1, a quantity
                        // editor opens over the tapped row, seeded with the slot's quantity or 1.
                        // Below 1, nothing happens.
                        if (optionQuantity.compareTo(BigDecimal.ONE) == 0) {
                            optionAdapters.get(groupPosition).selectOnlyOne(position);
                        } else if (optionQuantity.compareTo(BigDecimal.ONE) > 0) {
                            final OptionProductAdapter adapter = optionAdapters.get(groupPosition);
                            View qtyView = adapter.getQtyView(position, optionNls);
                            Product product = adapter.products.get(position);
                            BigDecimal initQty = ONE;
                            if (product != null) {
                                initQty = product.getQty();
                            }
                            // The editor's new value goes through setProductQty, which enforces
                            // the package limit and the stock check.
                            QtyEditor qtyEditor = new QtyEditor(qtyView, initQty, optionQuantity, new QtyEditor.OnQtyChangeListener() {
                                @Override
                                public void onChanged(BigDecimal newQty) {
                                    adapter.setProductQty(position, newQty);
                                }
                            });
                            qtyEditor.show();
                        }
                    }
                });
                // The tag encodes group and child as group*1000+child, so group 2, child 0 gives
                // 2000. A reused view is rebound only when its tag differs.
                convertView.setTag(groupPosition * 1000 + childPosition);
            } else if (convertView.getTag() == null || ((Integer) convertView.getTag()) != groupPosition * 1000 + childPosition) {
                // Reached for a reused view from another group, or one without a tag. It is wired
                // exactly like a new view, and a view already tagged for this group is returned
                // unchanged.
                final NonScrollListView optionNls = (NonScrollListView) convertView.findViewById(R.id.option_nls);
                if (optionAdapters.get(groupPosition) == null) {
                    OptionProductAdapter adapter = new OptionProductAdapter(packageList.get(groupPosition), optionPackageComboMap.get(packageList.get(groupPosition)));
                    optionAdapters.set(groupPosition, adapter);
                }
                optionNls.setAdapter(optionAdapters.get(groupPosition));
                optionNls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                        Logger.printChunked("onItemClick position = " + position);
                        if (position < 0) {
                            return;
                        }
                        SdkProduct sdkProduct = optionPackageComboMap.get(packageList.get(groupPosition)).get(position).getSdkProduct();
                        if (!RamState.sessionData.hasEnoughStock(sdkProduct, BigDecimal.ONE)) {
                            // This branch shows the generic stock message, without the product
                            // name.
                            showToastRes(R.string.stock_not_enough);
                            return;
                        }
                        final BigDecimal optionQuantity = packageList.get(groupPosition).getOptionQuantity();
                        Logger.printChunked("optionQty = " + optionQuantity);
                        if (optionQuantity.compareTo(BigDecimal.ONE) == 0) {
                            optionAdapters.get(groupPosition).selectOnlyOne(position);
                        } else if (optionQuantity.compareTo(BigDecimal.ONE) > 0) {
                            final OptionProductAdapter adapter = optionAdapters.get(groupPosition);
                            View qtyView = adapter.getQtyView(position, optionNls);
                            Product product = adapter.products.get(position);
                            BigDecimal initQty = ONE;
                            if (product != null) {
                                initQty = product.getQty();
                            }
                            Logger.printChunked("initQty = " + initQty);
                            QtyEditor qtyEditor = new QtyEditor(qtyView, initQty, optionQuantity, new QtyEditor.OnQtyChangeListener() {
                                @Override
                                public void onChanged(BigDecimal newQty) {
                                    adapter.setProductQty(position, newQty);
                                }
                            });
                            qtyEditor.show();

                        }
                    }
                });
                convertView.setTag(groupPosition * 1000 + childPosition);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // There is always exactly one child, because the whole package list lives in that
            // single row.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return packageList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return packageList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Inflated fresh on every call, ignoring convertView. The text is the combo count, the
            // choose string and the option quantity, with the package name and parentheses around
            // them when a name exists.
            convertView = getLayoutInflater().inflate(R.layout.adapter_combo_option_package, null);
            String packageName = packageList.get(groupPosition).getPackageName();
            String msg;
            if (packageName == null) {
                msg = optionPackageComboMap.get(packageList.get(groupPosition)).size() + ViewUtil.getString(R.string.choose) + packageList.get(groupPosition).getOptionQuantity();
            } else {
                msg = packageName + "(" + optionPackageComboMap.get(packageList.get(groupPosition)).size() + ViewUtil.getString(R.string.choose) + packageList.get(groupPosition).getOptionQuantity() + ")";
            }

            TextView packNameTv = (TextView) convertView.findViewById(R.id.ntf_msg_tv);
            packNameTv.setText(msg);
            // The header is disabled here, and group clicks are also consumed in onCreate.
            convertView.setEnabled(false);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable as a whole. Taps are handled by the inner list's item
            // listener instead.
            return false;
        }
    }

    /**
     * Adapter for the rows of one option package. products holds one slot per combo: null when
     * nothing is chosen, otherwise the chosen quantity. At commit, the slot quantities must add up
     * to optionQuantity.
     */
    class OptionProductAdapter extends BaseAdapter {
        private List<SdkPromotionCombo> combos;
        private List<Product> products;
        private BigDecimal optionQuantity;
        private SyncPromotionOptionPackage optionPackage;

        public OptionProductAdapter(SyncPromotionOptionPackage optionPackage, List<SdkPromotionCombo> combos) {
            this.optionPackage = optionPackage;
            this.combos = combos;
            Logger.printChunked("OptionProductAdapter combos.size = " + combos.size());

            // Sorts the package's list in place by sortValue, with a null sortValue sorting first.
            // That list is shared with optionPackageComboMap, so the map lookups in the item click
            // listener see the same positions.
            Collections.sort(combos, new Comparator<SdkPromotionCombo>() {
                @Override
                public int compare(SdkPromotionCombo lhs, SdkPromotionCombo rhs) {
                    Integer lhsSortValue = lhs.getSortValue();
                    Integer rhsSortValue = rhs.getSortValue();
                    if (lhsSortValue == null) {
                        return -1;
                    } else if (rhsSortValue == null) {
                        return 1;
                    } else {
                        return lhsSortValue - rhsSortValue;
                    }
                }
            });

            optionQuantity = optionPackage.getOptionQuantity();
            this.products = new ArrayList<>(combos.size());

            // When editing, rows are preselected the same way as the fixed list: the first equal
            // product from the edited group, passed through deepCopy, or null.
            if (ListUtils.isNotEmpty(groupProducts)) {
                Iterator<SdkPromotionCombo> iterator = combos.iterator();
                while (iterator.hasNext()) {
                    SdkPromotionCombo combo = iterator.next();
                    SdkProduct comboProduct = combo.getSdkProduct();
                    if (comboProduct != null) {
                        boolean hasChecked = false;
                        for (int i = 0, groupLen = groupProducts.size(); i < groupLen; i++) {
                            Product productCopy = groupProducts.get(i);
                            productCopy = productCopy.deepCopy();
                            if (productCopy.getSdkProduct().equals(comboProduct)) {
                                products.add(productCopy);
                                hasChecked = true;
                                break;
                            }
                        }

                        if (!hasChecked) {
                            products.add(null);
                        }
                    } else {
                        iterator.remove();
                    }
                }
            } else {
                boolean hasChecked = false;
                // 预选第一个有库存的商品，数量为可选数量
                for (int i = 0, size = combos.size(); i < size; i++) {
                    final SdkPromotionCombo combo = combos.get(i);
                    SdkProduct comboProduct = combo.getSdkProduct();
                    // Once one product is chosen, later combos get null, as do combos without a
                    // product; nothing is removed here. Example: option quantity 2, where the
                    // first combo has stock for only 1, gives [null, product at 2, null].
                    if (comboProduct == null || hasChecked) {
                        products.add(null);
                    } else {
                        if (RamState.sessionData.hasEnoughStock(comboProduct, optionQuantity)) {
                            products.add(new Product(comboProduct, optionQuantity));
                            hasChecked = true;
                        } else {
                            products.add(null);
                        }
                    }
                }
            }
        }

        public List<Product> getSelectedProducts() {
            // Only slots with a positive quantity are returned, so zero-quantity products are left
            // out of the commit and the total.
            List<Product> selectedProducts = new ArrayList<>(optionQuantity.intValue());
            for (Product product : products) {
                if (product != null && product.getQty().compareTo(ZERO) > 0) {
                    selectedProducts.add(product);
                }
            }
            return selectedProducts;
        }

        public SyncPromotionOptionPackage getOptionPackage() {
            return optionPackage;
        }

        /**
         * Finds the quantity box of a row. If the row is visible it is taken from the on-screen
         * child; otherwise a row view is built through getView and is not attached to the list.
         * Example: first visible row 3 with 4 children covers rows 3 to 6, so position 5 is child
         * 2.
         */
        public View getQtyView(int position, NonScrollListView listView) {
            int first = listView.getFirstVisiblePosition();
            int last = listView.getChildCount() + first - 1;
            View qtyView;
            if (position >= first && position <= last) {
                qtyView = listView.getChildAt(position - first).findViewById(R.id.qty_rl);
            } else {
                View itemView = listView.getAdapter().getView(position, null, listView);
                qtyView = itemView.findViewById(R.id.qty_rl);
            }

            return qtyView;
        }

        @Override
        public int getCount() {
            return combos.size();
        }

        @Override
        public Object getItem(int position) {
            return combos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_combo_product, parent, false);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            // The row's name, price and detail listener are rewritten only when the holder last
            // showed a different position.
            if (holder.position != position) {
                holder.bind(position);
            }

            Product product = products.get(position);

            if (product != null) {
                showProductAttributes(product, holder.attrsTv);

                // A product with zero quantity is shown unselected, with no quantity text.
                if (product.getQty().compareTo(ZERO) > 0) {
                    holder.qtyTv.setText(NumberUtils.formatDefault(product.getQty()));
                    holder.qtyRl.setSelected(true);
                } else {
                    holder.qtyTv.setText("");
                    holder.qtyRl.setSelected(false);
                }
            } else {
                holder.attrsTv.setText("");
                holder.attrsTv.setVisibility(View.GONE);
                holder.qtyTv.setText("");
                holder.qtyRl.setSelected(false);
            }


            SdkProduct sdkProduct = combos.get(position).getSdkProduct();
            // A combo without a product, or without stock for one unit, is drawn disabled.
            if (sdkProduct != null && RamState.sessionData.hasEnoughStock(sdkProduct, BigDecimal.ONE)) {
                convertView.setEnabled(true);
            } else {
                convertView.setEnabled(false);
            }
            return convertView;
        }

        /**
         * Toggles single choice. Tapping an empty slot clears every slot and selects this one at
         * quantity 1; tapping the chosen slot clears it. Example: [A, null, null] and a tap on 1
         * gives [null, B, null], and a second tap gives all null.
         */
        public void selectOnlyOne(int position) {
            Logger.printChunked("setOnlyOnePosition = " + position);
            if (products.get(position) == null) {
                for (int i = 0; i < products.size(); i++) {
                    products.set(i, null);
                }
                products.set(position, new Product(combos.get(position).getSdkProduct(), ONE));
            } else {
                products.set(position, null);
            }
            notifyDataSetChanged();
        }

        /**
         * Stores a product returned from the detail screen. A package of quantity 1 keeps only
         * this slot; a larger package just replaces the slot, without adjusting the other slots to
         * the total.
         */
        public void setProduct(int position, Product product) {
            Logger.printChunked("setProduct position = " + position + ", product = " + product);
            if (optionPackage.getOptionQuantity().compareTo(ONE) == 0) {
                for (int i = 0; i < products.size(); i++) {
                    products.set(i, null);
                }
                products.set(position, product);
            } else {
                products.set(position, product);
            }
            notifyDataSetChanged();
        }

        public void setProductQty(int position, BigDecimal qty) {
            Logger.printChunked("setProductQty position = " + position + ", qty = " + qty);
            Logger.printChunked("setProductQty position = " + position + ", qty = " + qty);
            BigDecimal optionQty = optionPackage.getOptionQuantity();
            // A quantity above the package limit is refused with a toast, and the slots stay
            // unchanged.
            if (optionQty.compareTo(qty) < 0) {
                showToastRes(R.string.qty_error);
                return;
            }

            SdkProduct sdkProduct = combos.get(position).getSdkProduct();
            if (!RamState.sessionData.hasEnoughStock(sdkProduct, qty)) {
                String msg = sdkProduct.getName() + getString(R.string.stock_not_enough);
                showToastText(msg);
                return;
            }

            // The slot gets a new Product for this combo at the requested quantity.
            products.set(position, new Product(combos.get(position).getSdkProduct(), qty));


            // The total over all slots is then compared with the limit. Any excess is taken from
            // the other slots in list order, trimming one slot partly or clearing whole ones.
            // Example: limit 3, slots [1, 2, null], and slot 2 set to 2 gives a total of 5 and an
            // excess of 2. Slot 0 is cleared, leaving an excess of 1, and slot 1 drops to 1,
            // giving [null, 1, 2].
            BigDecimal totalQty = ZERO;
            for (Product slotProduct : products) {
                if (slotProduct == null) {
                    continue;
                }
                totalQty = totalQty.add(slotProduct.getQty());
            }

            BigDecimal excessQty = totalQty.subtract(optionQty);
            Logger.printChunked("setProductQty allCnt = " + totalQty + ", optionQty = " + optionQty + ", subCnt = " + excessQty);
            if (excessQty.signum() > 0) {
                // 选择了更多的商品数量，其他订选择的将被去除
                Product slotProduct;
                BigDecimal productQty;
                for (int i = 0, len = products.size(); i < len; i++) {
                    if (position == i) {
                        continue;
                    }

                    slotProduct = products.get(i);
                    if (slotProduct != null) {
                        productQty = slotProduct.getQty();
                        if (excessQty.compareTo(productQty) < 0) {
                            slotProduct.setQty(slotProduct.getQty().subtract(excessQty));
                            Logger.printChunked("setProductQty i = " + i + ", end");
                            break;
                        } else {
                            // When the excess reaches a slot's whole quantity, the slot is cleared
                            // instead of being left at zero.
                            products.set(i, null);
                            excessQty = excessQty.subtract(productQty);
                            Logger.printChunked("setProductQty i = " + i + ", productQty = " + productQty + ", subCnt = " + excessQty);
                            if (excessQty.signum() == 0) {
                                break;
                            }
                        }
                    }
                }
            }

            notifyDataSetChanged();

        }

        /**
         * Opens the detail screen for an option row, using a new product at quantity 1 when the
         * slot is empty. currentPackage records this package so the result is routed back to this
         * adapter.
         */
        View.OnClickListener subClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer position = (Integer) v.getTag();
                Logger.printChunked("subProductClickListener position = " + position);
                if (position != null) {
                    Product product = products.get(position);
                    if (product == null) {
                        SdkPromotionCombo combo = combos.get(position);
                        Logger.printChunked("subProductClickListener sdkPromotionCombo = " + combo);
                        product = new Product(combo.getSdkProduct(), ONE);
                    }

                    currentPackage = optionPackage;
                    startProductDetail(product, maxComboPosition, groupName, position);
                }
            }
        };

        /**
         * Holds the views of one option row. position remembers the row last written, so the
         * binding can be skipped when the holder shows the same row again.
         */
        class ViewHolder {
            @Bind(R.id.qty_tv)
            TextView qtyTv;

            @Bind(R.id.qty_rl)
            RelativeLayout qtyRl;

            @Bind(R.id.name_tv)
            AutofitTextView nameTv;

            @Bind(R.id.attrs_tv)
            AutofitTextView attrsTv;

            @Bind(R.id.price_tv)
            TextView priceTv;

            @Bind(R.id.detail_iv)
            ImageView detailIv;

            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * Writes the name, the price, and the detail button's tag and listener. A combo
             * without a product shows the no-item text and an empty price.
             */
            void bind(int rowPosition) {
                position = rowPosition;
                SdkProduct product = combos.get(rowPosition).getSdkProduct();

                if (product != null) {
                    nameTv.setText(product.getName());
                    priceTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(product.getSellPrice()));
                } else {
                    nameTv.setText(R.string.not_item);
                    priceTv.setText("");
                }

                detailIv.setTag(rowPosition);
                detailIv.setOnClickListener(subClickListener);
            }
        }
    }

    /**
     * Launches the detail screen with the row position and the product. Case 9 of onActivityResult
     * reads the position and product extras back.
     */
    private void startProductDetail(Product product, int groupPosition, String comboName, int position) {
        Intent intent = new Intent(ComboSelectActivity.this, ProductDetailActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("product", product);
        intent.putExtra("from", 2);
        ActivityNavigator.startIntentRequest9(this, intent);
    }

    // 显示商品规格、备注和口味，没有内容时隐藏
    private boolean showProductAttributes(Product product, TextView attrsTv) {
        String attribute1 = product.getSdkProduct().getAttribute1();
        String attribute2 = product.getSdkProduct().getAttribute2();
        // The values y and n, in either case, count as empty, as do null and blank. Example:
        // attribute1 Large with attribute2 n gives Large; y with Spicy gives Spicy.
        if (attribute1 == null || attribute1.equals("") || attribute1.equalsIgnoreCase("y") || attribute1.equalsIgnoreCase("n")) {
            attribute1 = "";
        }
        String attributes;
        if (attribute2 == null || attribute2.equals("") || attribute2.equalsIgnoreCase("y") || attribute2.equalsIgnoreCase("n")) {
            attributes = attribute1;
        } else if (!StringUtil.isEmpty(attribute1)) {
            attributes = attribute1 + ", " + attribute2;
        } else {
            attributes = attribute2;
        }

        StringBuffer tagBuffer = new StringBuffer(20);
        List<SdkProductAttribute> tags = product.getTags();
        if (ListUtils.isNotEmpty(tags)) {
            int size = tags.size();
            for (int i = 0; i < size; i++) {
                SdkProductAttribute tag = tags.get(i);
                // Each tag's value is parsed as a price, so a non-numeric value makes the
                // BigDecimal constructor throw. A positive value adds (+price), a negative one
                // adds (price), and zero adds nothing.
                BigDecimal tagPrice = new BigDecimal(tag.getAttributeValue());
                String priceStr;
                if (tagPrice.signum() == 1) {
                    priceStr = "(+" + NumberUtils.formatDefault(tagPrice) + ")";
                } else if (tagPrice.signum() == -1) {
                    priceStr = "(" + NumberUtils.formatDefault(tagPrice) + ")";
                } else {
                    priceStr = "";
                }
                tagBuffer.append(tag.getAttributeName() + priceStr);
                if (i != size - 1) {
                    tagBuffer.append(",");
                }
            }
        }

        // The parts are joined with a comma and space, in the order attributes, remarks, tags. An
        // empty result hides the view and returns false.
        StringBuilder builder = new StringBuilder(20);
        if (attributes.length() > 0) {
            builder.append(attributes);
        }
        String remarks = product.getRemarks();
        if (!StringUtil.isEmpty(remarks)) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(remarks);
        }
        if (tagBuffer.length() > 0) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(tagBuffer.toString());
        }

        if (builder.length() > 0) {
            attrsTv.setText(builder.toString());
            attrsTv.setVisibility(View.VISIBLE);
            return true;
        }
        attrsTv.setText("");
        attrsTv.setVisibility(View.GONE);
        return false;
    }

    /**
     * Package of the row whose detail screen is open. onActivityResult compares it by identity
     * with defaultPackage to choose the adapter.
     */
    private SyncPromotionOptionPackage currentPackage;

    private RegularProductAdapter regularAdapter;
    private PackageExpandableAdapter packageAdapter;
    /**
     * The sorted option packages. An index here is both the group position and the index into
     * optionAdapters.
     */
    private List<SyncPromotionOptionPackage> packageList = new ArrayList<>(5);
    /**
     * Created by PackageExpandableAdapter's constructor and filled lazily, one group at a time.
     */
    private List<OptionProductAdapter> optionAdapters;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request 9 returns a product edited on the detail screen. Position -1 means there is
            // nothing to update.
            case 9:
                if (resultCode == RESULT_OK) {
                    Product product = (Product) data.getSerializableExtra("product");
                    int position = data.getIntExtra("position", -1);
                    if (position == -1) {
                        return;
                    }
                    if (currentPackage == defaultPackage) {
                        Logger.printChunked("onComboProductEvent index = -1");
                        regularAdapter.setProduct(position, product);
                    } else {
                        // indexOf uses equals on the package. A result of -1 drops the returned
                        // product.
                        int index = packageList.indexOf(currentPackage);
                        Logger.printChunked("onComboProductEvent index = " + index);
                        if (index > -1) {
                            optionAdapters.get(index).setProduct(position, product);
                        }
                    }
                }
                break;
            case 42:
                if (resultCode == RESULT_OK) {
                    remark = data.getStringExtra("remark");
                    // The flag icons show whether a remark, or a guider in case 41, is currently
                    // set.
                    if (!StringUtil.isEmpty(remark)) {
                        remarkFlagIv.setVisibility(View.VISIBLE);
                    } else {
                        remarkFlagIv.setVisibility(View.GONE);
                    }
                }
                break;
            case 41:
                if (resultCode == RESULT_OK) {
                    guiders = (List<SdkGuider>) data.getSerializableExtra("sdkGuiders");
                    if (ListUtils.isNotEmpty(guiders)) {
                        guiderFlagIv.setVisibility(View.VISIBLE);
                    } else {
                        guiderFlagIv.setVisibility(View.GONE);
                    }

                }
                break;
        }
    }

    /**
     * These fields are bound in onCreate by ButterKnife.bind. The nameTv here shows the group name
     * and is separate from the row holders' nameTv.
     */
    @Bind(R.id.left_iv)
    ImageView leftIv;

    @Bind(R.id.title_tv)
    AutofitTextView titleTv;

    @Bind(R.id.right_iv)
    ImageView rightIv;

    @Bind(R.id.name_tv)
    AutofitTextView nameTv;

    @Bind(R.id.current_symbol_tv)
    TextView currentSymbolTv;

    @Bind(R.id.current_price_tv)
    TextView currentPriceTv;

    @Bind(R.id.original_symbol_tv)
    TextView originalSymbolTv;

    @Bind(R.id.original_price_tv)
    TextView originalPriceTv;

    /**
     * Strike-through line drawn over the original price. onCreate resizes it to the width of the
     * price text.
     */
    @Bind(R.id.del_line_v)
    View delLineV;

    @Bind(R.id.original_rl)
    RelativeLayout originalRl;

    @Bind(R.id.current_ll)
    LinearLayout currentLl;

    @Bind(R.id.regular_nls)
    NonScrollListView regularNls;

    @Bind(R.id.option_product_elv)
    StaticExpandableListView optionProductElv;

    @Bind(R.id.guider_tv)
    TextView guiderTv;

    @Bind(R.id.remark_tv)
    TextView remarkTv;

    @Bind(R.id.choose_btn)
    Button chooseBtn;

    @Bind(R.id.guider_flag_iv)
    ImageView guiderFlagIv;

    @Bind(R.id.remark_flag_iv)
    ImageView remarkFlagIv;
}
