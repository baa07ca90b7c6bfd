/*
 * Shows a popup for choosing the products of one promotion combo, with one horizontal product list
 * per option package. onCreate reads prices, an image path and an optional position of an already
 * added group from the intent. It splits the session's combos into a must-select group and the
 * optional packages, sorts them by uid and gives each package its own ComboProductCoverAdapter.
 * Picks come back through onActivityResult and bus events, which rebuild the summary text. The
 * choose button checks every package's selection and stock, replaces the edited group if there is
 * one, and adds all chosen products to the session as one ticket package.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ViewUtil;
import app.log.Logger;
import cn.valririo.www.http.ApiUrls;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newHys.adapter.ComboProductCoverAdapter;
import cn.valririo.www.android_phone_pos.newHys.adapter.SpaceItemDecoration;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.HysCoverNotifyEvent;
import cn.valririo.www.view.RoundAngleImageView2;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.TicketItemPackage;

import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

/**
 * Bound fields stay null until ButterKnife.bind runs in onCreate.
 */
public class HysComboSelectActivity extends PopBaseActivity {
    @Bind(R.id.img)
    RoundAngleImageView2 image;
    @Bind(R.id.out_of_store_iv)
    ImageView outOfStoreIv;
    @Bind(R.id.close_tv)
    TextView closeTv;
    @Bind(R.id.current_price_tv)
    TextView currentPriceTv;
    @Bind(R.id.old_price_tv)
    TextView oldPriceTv;
    @Bind(R.id.tag_rcv)
    RecyclerView tagRcv;
    @Bind(R.id.choose_tv)
    TextView chooseTv;
    @Bind(R.id.tv_sum)
    ExpandableTextView expandableTextView;
    @Bind(R.id.expandable_text)
    TextView expandableText;
    @Bind(R.id.cb_showall)
    CheckBox cbShowall;
    @Bind(R.id.hys_pop_sv)
    ScrollView scrollView;
    @Bind(R.id.ll_content)
    LinearLayout llContent;

    /**
     * Lowest and highest combo price from the intent. Equal values show a single price with the
     * currency symbol, and unequal values show a range without it.
     */
    private BigDecimal minComboPrice;
    private BigDecimal maxComboPrice;
    /**
     * Relative path only; the store image base URL is prepended before loading.
     */
    private String groupImgPath;
    /**
     * Taken from the session sale data rather than the intent. An empty list closes the popup
     * straight away.
     */
    private List<SdkPromotionCombo> combos;
    private List<SdkGuider> guiders;
    /**
     * Filled by a result with request code 42, and copied onto chosen products that have no remark
     * of their own.
     */
    private String remark;
    //必选组:满足必选商品的都在这里
    private SyncPromotionOptionPackage mustSelectPackage = new SyncPromotionOptionPackage();
    /**
     * Keys are package objects, so grouping depends on how that class compares packages. The
     * shared mustSelectPackage instance is the key for every combo with no package, no option
     * quantity or a zero quantity.
     */
    private Map<SyncPromotionOptionPackage, List<SdkPromotionCombo>> packageComboMap = new HashMap<>(3);
    //当前组的位置
    private int maxComboPosition = -1;
    //组套选中的商品集合
    private List<Product> groupProducts;
    //每个组的adapter
    private List<ComboProductCoverAdapter> comboAdapters;
    /**
     * Map keys in uid order. Index i here is the same index i in comboAdapters and the package
     * position given to each adapter.
     */
    private List<SyncPromotionOptionPackage> packageList = new ArrayList<>(5);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hys_pop);
        // Must follow setContentView, because the views are looked up in the inflated layout.
        ButterKnife.bind(this);
        registerBus();
        HysViewHelper.disableSoftInput(this, chooseTv);
        tagRcv.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        Intent data = getIntent();
        data.getStringExtra("groupName");
        groupImgPath = data.getStringExtra("groupImgPath");
        // Both prices are read as serializable extras, and the price display at the end of
        // onCreate needs both to be present.
        minComboPrice = (BigDecimal) data.getSerializableExtra("minComboPrice");
        maxComboPrice = (BigDecimal) data.getSerializableExtra("maxComboPrice");
        combos = RamState.sessionData.saleData.promotionCombos;

        // -1 means a new combo. A value of 0 or more indexes a group already in the session that
        // this popup edits.
        maxComboPosition = data.getIntExtra("maxComboPosition", -1);

        LinearLayoutManager tagLayoutManager = new LinearLayoutManager(this);
        tagLayoutManager.setOrientation(RecyclerView.VERTICAL);
        tagRcv.setLayoutManager(tagLayoutManager);
        tagRcv.setHasFixedSize(true);

        image.setDefaultImageResId(ViewUtil.getComboSmallBgRes());
        image.setErrorImageResId(ViewUtil.getComboSmallBgRes());
        // Without a path, the default background set above stays in place.
        if (groupImgPath != null) {
            String imgUrl = ApiUrls.getStoreImageUrl() + groupImgPath;
            image.setImageUrl(imgUrl, ManagerApp.getImageLoader());
        }

        // With no combos there is nothing to group, so a toast is shown and the popup closes
        // before any listener or list is built.
        if (!ListUtils.isNotEmpty(combos)) {
            showToastRes(R.string.combo_error);
            finish();
            return;
        }

        // Collapsing restores the two-line limit that refreshSelectedText relies on when it
        // decides whether the toggle is needed.
        expandableTextView.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                if (!isExpanded) {
                    textView.setMaxLines(2);
                }
            }
        });
        // The checkbox drives expansion by forwarding a click to the expandable view, then swaps
        // its own label between the hide and show-all strings. The label, not the checked state,
        // records which way it points.
        cbShowall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.printChunked("jcs---->onClick ");
                expandableTextView.onClick(expandableTextView);
                if (getResources().getString(R.string.hys_hide).equalsIgnoreCase(HysComboSelectActivity.this.cbShowall.getText().toString())) {
                    HysComboSelectActivity.this.cbShowall.setText(HysComboSelectActivity.this.getResources().getString(R.string.hys_show_all));
                } else {
                    HysComboSelectActivity.this.cbShowall.setText(HysComboSelectActivity.this.getResources().getString(R.string.hys_hide));
                }
            }
        });
        // Hidden until refreshSelectedText finds that the summary overflows two lines.
        cbShowall.setVisibility(View.GONE);
        // Consuming every touch on the inner text stops it from toggling expansion on its own, so
        // the checkbox is the only toggle.
        expandableText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // When an existing group is being edited, the button label changes and that group's
        // products are passed to each adapter as its starting selection.
        if (-1 < maxComboPosition) {
            chooseTv.setText(getString(R.string.hys_change_tv));
            groupProducts = RamState.sessionData.groupProducts.get(maxComboPosition).getGroupProducts();
        }

        packageComboMap.clear();
        // Example: combos A and B with no package, plus C and D in package P with option quantity
        // 1, give two keys: mustSelectPackage maps to A and B, and P maps to C and D.
        for (SdkPromotionCombo combo : combos) {
            SyncPromotionOptionPackage optionPackage = combo.getSyncPromotionOptionPackage();
            Logger.printChunked("currentPackage = " + optionPackage);
            if (optionPackage == null || optionPackage.getOptionQuantity() == null || optionPackage.getOptionQuantity().signum() == 0) {
                optionPackage = mustSelectPackage;
            }
            List<SdkPromotionCombo> packageCombos = packageComboMap.get(optionPackage);
            if (packageCombos == null) {
                packageCombos = new ArrayList<>();
            }
            packageCombos.add(combo);
            // The put is needed when the list was just created; for an existing list it stores the
            // same list again.
            packageComboMap.put(optionPackage, packageCombos);
        }
        Logger.printChunked("ComboSelectFragment allPackageComboMap.size = " + packageComboMap.size());

        // HashMap order is unspecified, so the keys are copied and sorted to give the rows a
        // stable order.
        for (SyncPromotionOptionPackage key : packageComboMap.keySet()) {
            packageList.add(key);
        }
        if (null != packageList && packageList.size() > 0) {
            Collections.sort(packageList, new Comparator<SyncPromotionOptionPackage>() {
                @Override
                public int compare(SyncPromotionOptionPackage lhs, SyncPromotionOptionPackage rhs) {
                    // Compares the uids directly rather than subtracting them, so large long
                    // values cannot overflow into a wrong sign.
                    return lhs.getUid() > rhs.getUid() ? 1 : (lhs.getUid() < rhs.getUid() ? -1 : 0);
                }
            });
        }

        // Pre-filled with nulls so that set(i, ...) below has a slot at every index.
        comboAdapters = new ArrayList<>(packageList.size());
        for (int i = 0; i < packageList.size(); i++) {
            comboAdapters.add(null);
        }

        for (int i = 0; i < packageList.size(); i++) {
            // Each package gets its own inflated row, with a name label, a notice label and a
            // horizontal product list.
            View view = LayoutInflater.from(this).inflate(R.layout.hys_combo_product_item, null, false);
            AutofitTextView nameTv = (AutofitTextView) view.findViewById(R.id.package_tv);
            TextView typeTv = (TextView) view.findViewById(R.id.notice_tv);
            RecyclerView productsRv = (RecyclerView) view.findViewById(R.id.combo_rv);
            productsRv.setHasFixedSize(true);
            productsRv.addItemDecoration(new SpaceItemDecoration(0, ViewUtil.getDimenPixelSize(R.dimen.hys_combo_space)));

            LinearLayoutManager productsLayoutManager = new LinearLayoutManager(this);
            productsLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            productsRv.setLayoutManager(productsLayoutManager);
            // 此处逻辑为 提取出当前选择的分组所对应的商品
            // 根据商品总数量定义adapter ,并填充数据
            SyncPromotionOptionPackage selectedPackage = packageList.get(i);
            List<SdkPromotionCombo> selectedPackageCombos = packageComboMap.get(selectedPackage);
            boolean must = false;
            // Optional packages show the combo count, the choose text and the option quantity. For
            // example, 4 combos with quantity 2 read as 4, choose text, 2. When the package has a
            // name, the name takes the label and that count moves to the notice in parentheses.
            if (selectedPackage != mustSelectPackage) {
                String name = packageList.get(i).getPackageName();
                if (null == name) {
                    nameTv.setText(packageComboMap.get(packageList.get(i)).size() + ViewUtil.getString2(R.string.choose) + packageList.get(i).getOptionQuantity());
                } else {
                    nameTv.setText(name);
                    typeTv.setText("(" + packageComboMap.get(packageList.get(i)).size() + ViewUtil.getString2(R.string.choose) + packageList.get(i).getOptionQuantity() + ")");
                }
            } else {
                String mustLabel = getResources().getString(R.string.hys_combo_must);
                // The must group lists the products that have an attribute package of type above
                // 2, followed by the self-select suffix. joinProductNames supplies the opening
                // parenthesis and this line adds the closing one.
                if (hasFlavourMustSelect(selectedPackageCombos)) {
                    typeTv.setText(joinProductNames(selectedPackageCombos) + getResources().getString(R.string.hys_combo_must_self) + ")");
                } else {
                    typeTv.setText(getResources().getString(R.string.hys_combo_must_1));
                }
                nameTv.setText(mustLabel);
                must = true;
            }

            // Index i is the package position. onActivityResult uses a returned group position to
            // pick the entry from comboAdapters, so the two orders must match.
            ComboProductCoverAdapter comboProductAdapter = new ComboProductCoverAdapter(this, "HysComboSelectActivity", i,
                    selectedPackage, selectedPackageCombos, must, groupProducts);
            comboAdapters.set(i, comboProductAdapter);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    ViewUtil.getDimenPixelSize(R.dimen.recommend_rv_height));
            // Lists of 1, 2 or 3 products get a fixed width from dimension resources. Any other
            // count keeps MATCH_PARENT in the horizontal list.
            if (comboAdapters.get(i).getAllProducts().size() == 1) {
                params.width = ViewUtil.getDimenPixelSize(R.dimen.recommend_rv_width_1);
            } else if (comboAdapters.get(i).getAllProducts().size() == 2) {
                params.width = ViewUtil.getDimenPixelSize(R.dimen.recommend_rv_width_2);
            } else if (comboAdapters.get(i).getAllProducts().size() == 3) {
                params.width = ViewUtil.getDimenPixelSize(R.dimen.recommend_rv_width_3);
            }
            params.setMargins(0, ViewUtil.getDimenPixelSize(R.dimen.recommend_rv_margin), 0, ViewUtil.getDimenPixelSize(R.dimen.recommend_rv_margin));
            productsRv.setLayoutParams(params);
            productsRv.setAdapter(comboAdapters.get(i));
            comboProductAdapter.refreshItems();
            llContent.addView(view);
        }

        // compareTo ignores scale, so 10 and 10.00 count as one price.
        if (minComboPrice.compareTo(maxComboPrice) == 0) {
            currentPriceTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(minComboPrice));
            oldPriceTv.setVisibility(View.GONE);
        } else {
            currentPriceTv.setText(NumberUtils.formatDefault(minComboPrice) + "~" + NumberUtils.formatDefault(maxComboPrice));
        }
    }

    @OnClick({R.id.close_tv, R.id.choose_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_tv:
                finish();
                break;
            // Collects every non-null selected product across the adapters while checking each
            // package in turn, and stops at the first package that fails.
            case R.id.choose_tv:
                List<Product> checkProducts = new ArrayList<>();
                if (comboAdapters != null) {
                    for (ComboProductCoverAdapter adapter : comboAdapters) {
                        if (adapter != null) {
                            List<Product> selectedProducts = adapter.getSelectedProducts();
                            // Total of the selected quantities, compared exactly with the
                            // package's option quantity. With option quantity 2, one product of
                            // qty 1 fails, while two products of qty 1 pass.
                            BigDecimal hasCheckQty = BigDecimal.ZERO;
                            for (Product product : selectedProducts) {
                                if (product != null) {
                                    checkProducts.add(product);
                                    hasCheckQty = hasCheckQty.add(product.getQty());
                                }
                            }

                            // Slots in the must group hold null until they are filled, so any null
                            // entry means a required product is still missing.
                            if (adapter.getOptionPackage() == mustSelectPackage) {
                                boolean hasAllMustSelect = true;
                                //必选商品
                                for (Product product : selectedProducts) {
                                    if (product == null) {
                                        hasAllMustSelect = false;
                                    }
                                }

                                if (!hasAllMustSelect) {
                                    //必选商品还没有选择完 提示
                                    showToastText(getString(R.string.hys_combo_must_select));
                                    return;
                                }
                            } else if (hasCheckQty.compareTo(adapter.getOptionPackage().getOptionQuantity()) != 0) {
                                checkProducts.clear();
                                // A null package name becomes empty so the warning can still be
                                // built.
                                String name = adapter.getOptionPackage().getPackageName();
                                name = name != null ? name : "";
                                String warning = getString(R.string.option_combo) + name + getString(R.string.qty_error);
                                showToastText(warning);
                                return;
                            }
                        } else {
                            // A null adapter slot counts as a package not yet chosen and stops the
                            // whole confirmation.
                            showToastRes(R.string.combo_not_select);
                            return;
                        }
                    }
                }

                // Products of the group being replaced. Their quantities are credited back in the
                // stock check below, because the session already holds them.
                List<Product> groupProductsHadAdded = new ArrayList<>(8);
                if (-1 < maxComboPosition) {
                    groupProductsHadAdded = RamState.sessionData.groupProducts.get(maxComboPosition).getGroupProducts();
                }
                int checkedSize = checkProducts.size();

                for (Product product : checkProducts) {
                    Logger.printChunked("checkProduct = " + product);
                    SdkProduct sdkProduct = product.getSdkProduct();

                    //口味属性
                    if (product.tagHas2Select()) {
                        // A product that needs tags but has none blocks the confirmation, with its
                        // name in the message.
                        List<SdkProductAttribute> tags = product.getTags();
                        if (!ListUtils.isNotEmpty(tags)) {
                            String message = getString(R.string.select_product_tag_first, sdkProduct.getName());
                            showToastText(message);
                            return;
                        }
                    }

                    BigDecimal checkProductQty = product.getQty();
                    // Only the first matching product counts. For example, editing a group that
                    // already holds 1 of a product and now choosing 2 checks stock for just 2 - 1
                    // = 1 more.
                    if (ListUtils.isNotEmpty(groupProductsHadAdded)) {
                        for (Product existing : groupProductsHadAdded) {
                            if (product.isSameProduct(existing)) {
                                checkProductQty = checkProductQty.subtract(existing.getQty());
                                break;
                            }
                        }
                    }
                    // Any product short of stock clears the selection and aborts before anything
                    // in the session changes.
                    if (!RamState.sessionData.hasEnoughStock(sdkProduct, checkProductQty)) {
                        // sdkProduct 售完
                        String warning = sdkProduct.getName() + getString(R.string.sell_out);
                        showToastText(warning);
                        checkProducts.clear();
                        return;
                    }
                }

                // The old group is deleted only after every check has passed, so a failed
                // confirmation leaves it as it was.
                if (-1 < maxComboPosition) {
                    RamState.sessionData.deleteGroup(maxComboPosition, false);
                }

                // The first combo's group supplies the uid and combo price for the whole
                // selection.
                SdkPromotionComboGroup sdkPromotionComboGroup = combos.get(0).getSdkPromotionComboGroup();
                long groupUid = sdkPromotionComboGroup.getUid();
                // New timestamp ids give this confirmation its own batch and package number, so
                // adding the same combo twice produces two separate ticket packages.
                long groupBatchUid = NumberUtils.generateTimestampId();
                String packageNo = "" + NumberUtils.generateTimestampId();
                // One package at the group's combo price, shared by every product added below.
                TicketItemPackage itemPackage = TicketItemPackage.createTicketItemPackage(sdkPromotionComboGroup,
                        BigDecimal.ONE, packageNo, sdkPromotionComboGroup.getComboPrice());

                // checkedSize was taken before the loop, and the flag below depends on it to spot
                // the last product.
                for (int i = 0; i < checkedSize; i++) {
                    Product product = checkProducts.get(i);
                    product.setSdkGuiders(guiders);
                    if (StringUtil.isEmpty(product.getRemarks())) {
                        product.setRemarks(remark);
                    }

                    product.setGroupUid(groupUid);
                    product.setGroupBatchUId(groupBatchUid);
                    product.setTicketItemPackage(itemPackage);
                    // The third argument is true only for the last product of the group.
                    RamState.sessionData.setSellingProduct(product, -1, i == checkedSize - 1, false);
                }

                // Reports success to the caller only on this path. Closing through close_tv sets
                // no result here.
                setResult(RESULT_OK);
                finish();


                break;
        }
    }

    /**
     * Returns true as soon as any combo's product has an attribute package of type above 2. Combos
     * without a product are skipped, and each product's attribute package list must be non-null.
     */
    private boolean hasFlavourMustSelect(List<SdkPromotionCombo> combos) {
        for (SdkPromotionCombo combo : combos) {
            SdkProduct comboProduct = combo.getSdkProduct();
            if (comboProduct != null) {
                List<SyncProductAttributePackage> attributePackages = comboProduct.getAttributePackages();
                for (SyncProductAttributePackage attributePackage : attributePackages) {
                    if (attributePackage.getPackageType() > 2) {
                        Logger.printChunked("hasFlavourMustSelect...组中存在口味必选商品");
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Starts with an opening parenthesis, appends each qualifying product name followed by a
     * separator, then deletes the last character to drop the final separator. For example,
     * products X and Y give (X、Y, and the caller adds the closing parenthesis.
     */
    private String joinProductNames(List<SdkPromotionCombo> optionCombos) {
        StringBuffer productNameBuffer = new StringBuffer();
        boolean contain = false;
        productNameBuffer.append("(");
        for (SdkPromotionCombo combo : optionCombos) {
            SdkProduct product = combo.getSdkProduct();
            if (product != null) {
                // Reset for each product so that one product's match does not carry over to the
                // next.
                contain = false;
                List<SyncProductAttributePackage> attributePackages = product.getAttributePackages();
                for (SyncProductAttributePackage attributePackage : attributePackages) {
                    if (attributePackage.getPackageType() > 2) {
                        contain = true;
                    }
                }
                if (contain) {
                    productNameBuffer.append(product.getName() + "、");
                }
            }
        }
        productNameBuffer.deleteCharAt(productNameBuffer.length() - 1);
        return productNameBuffer.toString();
    }

    /**
     * Rebuilds the summary of every selected product as quantity X name, with any tags in
     * parentheses, and two tabs between entries. For example, 2 of Tea tagged Sugar at 0 and Pearl
     * at 1.5 gives 2XTea(Sugar,Pearl followed by the currency symbol and 1.5).
     */
    private void refreshSelectedText() {
        if (null != comboAdapters && comboAdapters.size() > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append(getResources().getString(R.string.hys_has_checked));
            for (ComboProductCoverAdapter adapter : comboAdapters) {
                if (adapter != null) {
                    List<Product> selectedProducts = adapter.getSelectedProducts();
                    if (null != selectedProducts && selectedProducts.size() > 0) {
                        for (Product product : selectedProducts) {
                            if (null != product) {
                                List<SdkProductAttribute> tagList = product.getTags();
                                if (null != tagList && tagList.size() > 0) {
                                    sb.append(product.getQty() + "X" + product.getSdkProduct().getName());
                                    sb.append('(');
                                    for (int i = 0; i < tagList.size(); i++) {
                                        sb.append(tagList.get(i).getAttributeName());
                                        BigDecimal attributeValue = NumberUtils.parseDecimal(tagList.get(i).getAttributeValue());
                                        // Tags priced at zero show no amount, so only surcharges
                                        // appear.
                                        if (attributeValue.compareTo(BigDecimal.ZERO) != 0)
                                            sb.append(AppConstants.currencySymbol + attributeValue);
                                        // A comma goes between tags but not after the last one.
                                        if (i < tagList.size() - 1) {
                                            sb.append(',');
                                        }
                                    }
                                    sb.append(')');
                                    sb.append("\t\t");
                                } else {
                                    sb.append(product.getQty() + "X" + product.getSdkProduct().getName() + "\t\t");
                                }
                            }
                        }
                    }
                }
            }
            expandableTextView.setText(sb.toString());
            //逻辑 如果行数大于2 出现复选框
            expandableTextView.post(new Runnable() {
                @Override
                public void run() {
                    Layout layout = expandableText.getLayout();

                    if (layout != null) {
                        int lines = layout.getLineCount();

                        if (lines > 0) {
                            int ellipsisCount = layout.getEllipsisCount(lines - 1);

                            // The toggle shows when the last line is ellipsized or the text runs
                            // past two lines. Otherwise, including when no layout exists yet, it
                            // stays hidden.
                            if (ellipsisCount > 0) {
                                cbShowall.setVisibility(View.VISIBLE);
                            } else if (lines > 2) {
                                cbShowall.setVisibility(View.VISIBLE);
                            } else {
                                cbShowall.setVisibility(View.GONE);
                            }
                        } else {
                            cbShowall.setVisibility(View.GONE);
                        }
                    } else {
                        cbShowall.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 2006 carries a product, its slot position and its package
        // position. The adapter at that package position takes the product, and the summary is
        // rebuilt. A negative package position is ignored.
        if (requestCode == 2006) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                int position = data.getIntExtra("position", -1);
                int groupPosition = data.getIntExtra("group_position", -1);
                if (groupPosition > -1) {
                    comboAdapters.get(groupPosition).setProductAt(position, product);
                    comboAdapters.get(groupPosition).notifyItemChanged(position);
                    refreshSelectedText();
                }
            }
        } else if (requestCode == 42 && resultCode == RESULT_OK) {
            remark = data.getStringExtra("remark");
        }
    }


    @Subscribe
    public void onNotifyEvent(HysCoverNotifyEvent event) {
        // Events tagged with any other type string are ignored.
        if (event.getType().equals("HysComboSelectActivity")) {
            refreshSelectedText();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume rather than once in onCreate, so the mode also holds after
        // returning from another screen.
        if (AppSettings.ticketFunction == 4) {
            applyImmersiveMode();
        }

    }
}
