/*
 * Shows one product for adding to or editing in the current sale: name, image, prices, a quantity
 * stepper, attribute tags, guider, remark and discount, and in wholesale mode a second price and
 * quantity panel with gift handling. onCreate reads the Product, position and groupPosition from
 * the intent, fills the views and schedules a scale connection; refreshTags and refreshPrice
 * rebuild the tag list and price text on first focus and whenever the tag adapter swaps the
 * product. Child screens report back through onActivityResult, whose request-code branches update
 * product, remarks, guiders, the cover image or the cached gift product. choose_btn checks
 * required tag packages, quantity and stock, writes the edits into product and returns it as
 * RESULT_OK. Weights arrive as Otto ScaleEvents and are written into the quantity field on the UI
 * thread.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valririo.www.database.ProductImageDao;
import app.log.Logger;
import cn.valririo.www.http.ApiUrls;
import app.checkout.sale.SellingManager;
import scale.event.ScaleEventSender;
import app.cart.SettingsStore;
import app.util.DeviceUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.ProductFactory;
import app.util.StringUtil;
import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import hardware.scale.ScaleProvider;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.valririo.www.android_phone_pos.activity.comm.CaseStockHelper;
import cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog;
import cn.valririo.www.android_phone_pos.activity.customer.GuiderChooseActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.view.LinearItemDecoration;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.ScaleEvent;
import cn.valririo.www.view.CustomNetworkImageView;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductAttributeMapping;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkProductUnit;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ProductDetailActivity extends BaseActivity {

    @Bind(R.id.image)
    CustomNetworkImageView image;
    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.current_price_tv)
    TextView currentPriceTv;
    @Bind(R.id.old_price_tv)
    TextView oldPriceTv;
    @Bind(R.id.discount_tv)
    TextView discountTv;
    @Bind(R.id.tag_rcv)
    RecyclerView tagRcv;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.choose_btn)
    Button chooseBtn;
    @Bind(R.id.close_iv)
    ImageView closeIv;
    @Bind(R.id.subtract_iv)
    ImageView subtractIv;
    @Bind(R.id.qty_et)
    EditText qtyEt;
    @Bind(R.id.add_iv)
    ImageView addIv;
    @Bind(R.id.root_ll)
    LinearLayout rootLl;
    @Bind(R.id.img_rl)
    RelativeLayout imgRl;
    @Bind(R.id.discount_flag_iv)
    ImageView discountFlagIv;
    @Bind(R.id.guider_flag_iv)
    ImageView guiderFlagIv;
    @Bind(R.id.remark_flag_iv)
    ImageView remarkFlagIv;
    @Bind(R.id.not_wholesale_ll)
    LinearLayout notWholesaleLl;
    @Bind(R.id.wholesale_current_price_tv)
    TextView wholesaleCurrentPriceTv;
    @Bind(R.id.wholesale_old_price_tv)
    TextView wholesaleOldPriceTv;
    @Bind(R.id.wholesale_subtract_iv)
    ImageView wholesaleSubtractIv;
    @Bind(R.id.wholesale_qty_et)
    EditText wholesaleQtyEt;
    @Bind(R.id.wholesale_add_iv)
    ImageView wholesaleAddIv;
    @Bind(R.id.wholesale_gift_tv)
    TextView wholesaleGiftTv;
    @Bind(R.id.wholesale_ll)
    LinearLayout wholesaleLl;

    /**
     * Index of the sale line being edited, or -1 when the product is new; it changes the stock
     * check and the zero-quantity rule in onClick and is sent back unchanged in the result.
     */
    private int position;
    /**
     * Read from the intent and returned in the result as is; nothing here uses its value
     * otherwise.
     */
    private int groupPosition;
    private SdkProduct sdkProduct;
    /**
     * Working copy of the line; replaced by the tag adapter's onProductChanged and by the
     * request-code 13 result, and receives qty, tags, guiders and remarks just before the result
     * is returned.
     */
    private Product product;
    /**
     * Gift entry for this barcode: taken from SellingManager.cachedProducts in onCreate, created
     * with zero quantity on the first gift tap, and updated or cleared by the request-code 173
     * result.
     */
    private Product giftProduct;
    /**
     * Last parsed quantity; readQtyInput overwrites it from the active field before every stepper
     * change and before choose_btn uses it.
     */
    private BigDecimal qty;
    /**
     * Copied from sdkProduct.isWeighting() in onCreate; it enables the scale path and, in the
     * fresh industry, blocks manual quantity edits.
     */
    private boolean weighing;
    private List<SyncProductAttributePackage> attributePackages;
    private List<SdkProductAttribute> allAttributes;
    /**
     * Selected attributes, built from copies of product's tags so that changes made in the adapter
     * reach product only when choose_btn or stockListener writes the list back.
     */
    private List<SdkProductAttribute> tags;
    private List<SdkGuider> sdkGuiders;
    private String remarks;
    private List<SdkProduct> relatedProducts;
    private Drawable decorationDrawable;
    /**
     * Kept current by the global layout listener in onCreate; root_ll taps hide the keyboard only
     * while this is true.
     */
    private boolean keypadVisible;
    /**
     * Evaluated once when the activity object is built, from either cashier permission
     * (non-short-circuit OR, both are checked); a successful auth dialog sets it to true so later
     * discount taps skip the dialog.
     */
    private boolean discountAuthorized = RamState.hasCashierAuth(SdkCashierAuth.AUTHID_MODIFY_PRODUCT_PRICE) | RamState.hasCashierAuth(SdkCashierAuth.AUTHID_MODIFY_PRODUCT_DST);
    private boolean wholesaleMode = false;
    private String unitName;
    /**
     * The "from" extra: 0 allows tapping the image to upload a picture for cashiers with the
     * update permission, 2 disables the discount, guider, stepper and quantity controls.
     */
    private int fromSource = 0;

    /**
     * Last weight applied from the scale; a new event with an equal weight is ignored, so the
     * field is rewritten only when the reading changes.
     */
    private BigDecimal lastWeight = BigDecimal.ZERO;
    private BigDecimal realWeight = BigDecimal.ZERO;
    /**
     * Set by the first ScaleEvent; connectScale returns early once it is true, so the scale is not
     * reset again.
     */
    private boolean scaleEventReceived = false;
    private ScaleEventSender scaleDevice;
    /**
     * Milliseconds onCreate waits before trying connectScale.
     */
    private long initDelay = 500;

    public ProductDetailActivity() {
    }

    /**
     * Copies uid, package uid, group, name, value, sort value and original value into a new
     * object; attribute mappings are not carried over, and edits to the copy leave the source
     * attribute unchanged.
     */
    private SdkProductAttribute copyAttribute(SdkProductAttribute attribute) {
        SdkProductAttribute result = new SdkProductAttribute();
        result.setUid(attribute.getUid());
        result.setPackageUid(attribute.getPackageUid());
        result.setAttributeGroup(attribute.getAttributeGroup());
        result.setAttributeName(attribute.getAttributeName());
        result.setAttributeValue(attribute.getAttributeValue());
        result.setSortValue(attribute.getSortValue());
        result.setOriginalAttributeValue(attribute.getOriginalAttributeValue());

        return result;
    }

    /**
     * Loads the package and attribute lists from sdkProduct and rebuilds tags from product's
     * current tags; it needs product to be set first and both sdkProduct lists to be non-null,
     * since their sizes are logged.
     */
    private void initAttributes(SdkProduct sdkProduct) {
        attributePackages = sdkProduct.getAttributePackages();
        allAttributes = sdkProduct.getAttributes();
        tags = new ArrayList<>();
        // Giving product an empty list here lets the size log and the copy loop below run when the
        // product arrives with no tags.
        if (product.getTags() == null) {
            product.setTags(new ArrayList<>());
        }

        Logger.printChunked("QQQQQQPP attributePackages = " + attributePackages.size());
        Logger.printChunked("QQQQQQPP allTags = " + allAttributes.size());
        Logger.printChunked("QQQQQQPP tag = " + product.getTags().size());
        Logger.printChunked("QQQQQQPP mDist = " + product.getManualDiscount());
        for (SdkProductAttribute st : product.getTags()) {
            SdkProductAttribute copyAttribute = copyAttribute(st);
            tags.add(copyAttribute);
        }

        // Defaults apply only when product had no tags: each attribute whose first mapping has
        // suggest equal to 1 is preselected, and these are added as the attribute objects
        // themselves, not copies.
        if (ListUtils.isEmpty(tags)) {
            // 初始化默认配置
            for (SdkProductAttribute tmpAttribute : allAttributes) {
                List<SdkProductAttributeMapping> mappings = tmpAttribute.getSdkProductAttributeMappings();

                if (ListUtils.isNotEmpty(mappings)) {
                    SdkProductAttributeMapping mapping = mappings.get(0);
                    if (mapping.getSuggest() == 1) {
                        tags.add(tmpAttribute);
                    }
                }
            }
        }
    }

    /**
     * Reads whichever quantity field is shown and stores the parsed value in qty; empty text or a
     * lone "." gives zero, ".5" becomes "0.5", and unparsable text such as "1.2.3" logs the error,
     * shows a toast and gives zero.
     */
    private void readQtyInput() {
        EditText qtyInput = wholesaleMode ? wholesaleQtyEt : qtyEt;
        String text = qtyInput.getText().toString();
        if (text.equals("") || text.equals(".")) {
            qty = BigDecimal.ZERO;
        } else {
            if (text.startsWith(".")) {
                text = "0" + text;
            }

            try {
                qty = new BigDecimal(text);
            } catch (Exception e) {
                Logger.logException(e);
                showToastRes(R.string.input_error);
                qty = BigDecimal.ZERO;
            }
        }
    }

    /**
     * attribute5 holds the search text, and the results fill relatedProducts for the tag adapter;
     * when it is empty the field keeps its previous value, which is null before the first match.
     */
    private void parseRelatedProducts() {
        String barcodes = sdkProduct.getAttribute5();

        if (!TextUtils.isEmpty(barcodes)) {
            SellingManager sellingManager = RamState.sessionData;
            relatedProducts = sellingManager.searchProducts(barcodes, 5);
        }
    }

    /**
     * Converts only when the weightUnitConversion setting is on, using unitName from onCreate,
     * which can be null; otherwise the weight passes through unchanged.
     */
    private BigDecimal applyUnitConversion(BigDecimal value) {
        return AppSettings.weightUnitConversion ? ProductFactory.convertUnit(unitName, value) : value;
    }

    /**
     * Single entry point for every bound click; the switch on the view id selects the action, and
     * the guard branches return before any state changes.
     */
    @OnClick({R.id.close_ll, R.id.choose_btn, R.id.add_iv, R.id.subtract_iv, R.id.guider_tv, R.id.remark_tv,
            R.id.discount_tv, R.id.qty_et, R.id.root_ll, R.id.wholesale_add_iv, R.id.wholesale_qty_et, R.id.wholesale_subtract_iv, R.id.wholesale_gift_tv})
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.discount_tv:
                // Discounting needs a sell price above zero; a zero-price product only gets a
                // toast.
                if (sdkProduct.getSellPrice().compareTo(BigDecimal.ZERO) > 0) {
                    if (discountAuthorized) {
                        ActivityNavigator.openProductDiscount(this, product);
                    } else {
                        CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(SdkCashierAuth.AUTHID_MODIFY_PRODUCT_DST);
                        // On success the flag is set and onClick is re-entered with discountTv, so
                        // the discount screen opens through the authorised branch; cancelling
                        // leaves everything as it was.
                        cashierAuthDialog.setAuthCallback(new CashierAuthDialog.AuthCallback() {
                            @Override
                            public void onAuthSuccess(SdkCashier sdkCashier) {
                                discountAuthorized = true;
                                onClick(discountTv);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        cashierAuthDialog.show(this);
                    }
                } else {
                    showToastRes(R.string.price_zero_can_not_discount);
                }
                break;
            case R.id.guider_tv:
                // In wholesale mode onCreate relabels this button as stock, so the same id opens
                // the stock list instead of guider selection.
                if (wholesaleMode) {
                    ActivityNavigator.openBrotherStockList(this, product);
                } else {
                    intent = new Intent(this, GuiderChooseActivity.class);
                    // The current guider list is passed along, and the chosen list comes back
                    // through onActivityResult, which replaces sdkGuiders.
                    intent.putExtra("sdkGuiders", (Serializable) sdkGuiders);
                    ActivityNavigator.launchGuiderChoose(this, intent);
                }
                break;
            case R.id.add_iv:
            case R.id.wholesale_add_iv:
                // Weighed items in the fresh industry take their quantity from the scale only, so
                // all manual stepper and field edits stop here.
                if (weighing && RamState.isFreshIndustry()) {
                    showToastRes(R.string.weight_product_cannot_modify_qty);
                    return;
                }
                if (AppSettings.useSimpleTicket) {
                    // The value is read from the active field but written to both, keeping the two
                    // panels in sync; for example qty 2 with a step of 1 shows 3, and a sum that
                    // reaches TEN_THOUSAND is refused with a toast.
                    readQtyInput();
                    BigDecimal step = RamState.getQuantityStep(sdkProduct);

                    if (qty.add(step).compareTo(NumberUtils.TEN_THOUSAND) < 0) {
                        qty = qty.add(step);
                        qtyEt.setText(NumberUtils.formatDefault(qty));
                        // Moves the cursor to the end of the new text; the length check avoids
                        // selecting in an empty field.
                        if (qtyEt.length() > 0) {
                            qtyEt.setSelection(qtyEt.length());
                        }
                        wholesaleQtyEt.setText(NumberUtils.formatDefault(qty));
                        if (wholesaleQtyEt.length() > 0) {
                            wholesaleQtyEt.setSelection(wholesaleQtyEt.length());
                        }
                    } else {
                        showToastRes(R.string.sale_qty_too_large);
                    }
                } else {
                    showToastRes(R.string.split_mode_can_not_mdf_qty);
                }
                break;
            case R.id.subtract_iv:
            case R.id.wholesale_subtract_iv:
                if (weighing && RamState.isFreshIndustry()) {
                    showToastRes(R.string.weight_product_cannot_modify_qty);
                    return;
                }
                if (AppSettings.useSimpleTicket) {
                    readQtyInput();
                    BigDecimal step = RamState.getQuantityStep(sdkProduct);

                    // Subtraction stops at zero: with qty 0.5 and step 1 the result is 0, not
                    // -0.5.
                    if (qty.compareTo(step) <= 0) {
                        qty = BigDecimal.ZERO;
                    } else {
                        qty = qty.subtract(step);
                    }

                    qtyEt.setText(NumberUtils.formatDefault(qty));
                    if (qtyEt.length() > 0) {
                        qtyEt.setSelection(qtyEt.length());
                    }
                    wholesaleQtyEt.setText(NumberUtils.formatDefault(qty));
                    if (wholesaleQtyEt.length() > 0) {
                        wholesaleQtyEt.setSelection(wholesaleQtyEt.length());
                    }
                } else {
                    showToastRes(R.string.split_mode_can_not_mdf_qty);
                }
                break;
            // Closing returns RESULT_CANCELED without an intent, so none of the edits made on this
            // screen reach the caller.
            case R.id.close_ll:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.choose_btn:
                // Each package with a type above 2 needs at least one selected tag whose
                // packageUid matches; the first package without one plays an error tone, shows its
                // name in a toast and stops the save.
                for (SyncProductAttributePackage attributePackage : attributePackages) {
                    if (attributePackage.getPackageType() > 2) {
                        long uid = attributePackage.getUid();
                        boolean hasChoose = false;
                        for (SdkProductAttribute tag : tags) {
                            if (tag.getPackageUid() == uid) {
                                hasChoose = true;
                                break;
                            }
                        }

                        if (!hasChoose) {
                            DeviceUtil.playErrorTone();
                            showToastText(getString(R.string.tag_must_be_selected_str, attributePackage.getPackageName()));

                            return;
                        }
                    }
                }

                readQtyInput();

                // The same TEN_THOUSAND limit as the stepper also applies to typed quantities.
                if (qty.compareTo(NumberUtils.TEN_THOUSAND) >= 0) {
                    showToastRes(R.string.sale_qty_too_large);
                    return;
                }

                // An existing line checks only the increase against stock: a line that had 3 and
                // is now 5 checks 2, and a reduction gives a negative increase.
                if (position > -1) {
                    // 修改属性，已经购买了数量，并且加了数量
                    BigDecimal increaseQty = qty.subtract(product.getQty());
                    if (!RamState.sessionData.hasEnoughStock(sdkProduct, increaseQty)) {
                        DeviceUtil.playErrorTone();
                        // When stock is short, CaseStockHelper may still supply the product
                        // through stockListener; if it cannot, a toast explains why. Either way
                        // this path returns, and any save happens in the listener.
                        CaseStockHelper helper = new CaseStockHelper(this, stockListener);
                        if (!helper.requestCaseStock(product, increaseQty)) {
                            showToastRes(R.string.stock_not_enough);
                        }

                        return;
                    }
                } else {
                    if (!RamState.sessionData.hasEnoughStock(sdkProduct, qty)) {
                        DeviceUtil.playErrorTone();
                        CaseStockHelper helper = new CaseStockHelper(this, stockListener);
                        if (!helper.requestCaseStock(product, qty)) {
                            showToastRes(R.string.stock_not_enough);
                        }
                        return;
                    }
                }


                // A new line must have a positive quantity, while an existing line may be saved
                // with zero; the quantity is logged after either outcome.
                if ((position <= -1 && qty.signum() != 1)) {
                    showToastRes(R.string.qty_error);
                } else {
                    intent = new Intent();
                    // Edits are written into product before it goes into the result intent,
                    // together with position and groupPosition so the caller can locate the line.
                    product.setQty(qty);
                    product.setTags(tags);
                    product.setSdkGuiders(sdkGuiders);
                    product.setRemarks(remarks);
                    intent.putExtra("position", position);
                    intent.putExtra("product", product);
                    intent.putExtra("groupPosition", groupPosition);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                Logger.printChunked("inputQty = " + qty);
                break;
            case R.id.qty_et:
                if (weighing && RamState.isFreshIndustry()) {
                    showToastRes(R.string.weight_product_cannot_modify_qty);
                    return;
                }
                // The field is normally TYPE_NULL so that focus alone opens no keyboard; a tap
                // switches it to decimal number input, selects the text so typing replaces it, and
                // shows the keyboard.
                qtyEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                qtyEt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                qtyEt.selectAll();

                DeviceUtil.showSoftInput(qtyEt);
                break;
            // The wholesale field has no weighing check; the layout listener sets both fields back
            // to TYPE_NULL once the keyboard hides.
            case R.id.wholesale_qty_et:
                wholesaleQtyEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                wholesaleQtyEt.selectAll();

                DeviceUtil.showSoftInput(wholesaleQtyEt);
                break;
            case R.id.remark_tv:
                ActivityNavigator.openRemarkInputDefault(this, remarks);
                break;

            case R.id.root_ll:
                // Tapping the background hides the keyboard from both quantity fields, but only
                // while the layout listener reports it visible.
                if (keypadVisible) {
                    DeviceUtil.hideSoftInput(qtyEt);
                    DeviceUtil.hideSoftInput(wholesaleQtyEt);
                }
                break;
            case R.id.wholesale_gift_tv:
                // The gift product is created lazily with zero quantity from this product's
                // sdkProduct, then reused for later taps until a 173 result clears it.
                if (giftProduct == null) {
                    giftProduct = new Product(product.getSdkProduct(), BigDecimal.ZERO);
                }

                ActivityNavigator.openProductGift(this, giftProduct);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When fromSavedState is already set, setup is skipped entirely and no views are bound.
        if (fromSavedState) {
            return;
        }

        // Without a sale session the screen cannot work, so it marks itself and sends the user to
        // the welcome screen instead.
        if (RamState.isSessionNull()) {
            fromSavedState = true;
            redirectToWelcome();
            return;
        }

        // From Lollipop on, content is laid out behind a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(ViewUtil.getColor2(R.color.status_bar_transparent_bg));
        }

        // The layout must be inflated before ButterKnife.bind, because binding looks up each
        // required id in it.
        setContentView(R.layout.activity_product_detail_new);
        ButterKnife.bind(this);
        registerBus();

        wholesaleMode = RamState.isWholesaleIndustry();

        Point size = DeviceUtil.getScreenSize(this);
        int w = size.x;

        // The image area is 10/16 of the screen width high; a 1080-pixel-wide screen gives 675
        // pixels.
        int height = w * 10 / 16;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        imgRl.setLayoutParams(params);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rootLl.setFitsSystemWindows(false);
        }


        product = (Product) getIntent().getSerializableExtra("product");
        position = getIntent().getIntExtra("position", -1);
        groupPosition = getIntent().getIntExtra("groupPosition", -1);
        fromSource = getIntent().getIntExtra("from", 0);
        // A new entry works on the result of deepCopy, so edits here go to that copy rather than
        // the product passed in.
        if (position == -1) {
            product = product.deepCopy();
        }

        sdkGuiders = product.getSdkGuiders();

        Logger.printChunked("ProductDetailActivity product = " + product);
        Logger.printChunked("ProductDetailActivity selectedGuiders = " + sdkGuiders);

        sdkProduct = product.getSdkProduct();

        // A new line starts at qty 1, and an existing one takes the line's quantity; add(ZERO)
        // yields a new BigDecimal with the same value.
        if (position == -1) {
            qty = BigDecimal.ONE;
        } else {
            qty = product.getQty().add(BigDecimal.ZERO);
        }

        nameTv.setText(sdkProduct.getName());

        if (position > -1) {
            chooseBtn.setText(R.string.modify);
        }

        image.setDefaultImageResId(ViewUtil.getProductBgBigRes());
        image.setErrorImageResId(ViewUtil.getProductBgBigRes());
        SdkProductImage sdkProductImage = null;
        // Looks up cover images by barcode; the loop keeps the last one with a non-empty path,
        // since images without a path are skipped.
        List<SdkProductImage> sdkProductImages = ProductImageDao.getInstance().queryByCondition("barcode=? AND isCover=?", new String[]{product.getSdkProduct().getBarcode(), "1"});
        if (sdkProductImages.size() > 0) {
            for (Iterator<SdkProductImage> it = sdkProductImages.iterator(); it.hasNext(); ) {
                SdkProductImage candidate = it.next();
                // 云端可能会有个没有路径的图片
                if (candidate.getPath() == null || candidate.getPath().equals("")) {
                    continue;
                }
                candidate.setPath(candidate.getPath());
                sdkProductImage = candidate;
            }
        }
        // Without a usable cover the view loads nothing; for source 0 and a cashier allowed to
        // update products, the empty drawable and a background colour are shown instead.
        if (sdkProductImage != null && sdkProductImage.getPath() != null) {
            String imgUrl = ApiUrls.getStoreImageUrl() + sdkProductImage.getPath();
            image.setImageUrl(imgUrl, ManagerApp.getImageLoader());
            Logger.printChunked("imgUrl = " + imgUrl);
        } else {
            this.image.setImageUrl(null, ManagerApp.getImageLoader());
            if (fromSource == 0 && RamState.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_UDPDATE_PRODUCT)) {
                this.image.setDefaultImageResId(R.drawable.empty);
                this.image.setErrorImageResId(R.drawable.empty);
                imgRl.setBackgroundColor(getResources().getColor(R.color.color_detail_bg));
            }
        }
        // Only that same permission and source 0 make the image tappable to upload a picture; the
        // chosen path comes back under "cover_path" in onActivityResult.
        if (fromSource == 0 && RamState.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_UDPDATE_PRODUCT)) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("product", product.getSdkProduct());
                    ActivityNavigator.openUploadPicture(activeInstance, intent);
                }
            });
        }
        // The old price always shows the plain sell price; refreshPrice decides whether it stays
        // visible and struck through.
        oldPriceTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(sdkProduct.getSellPrice()));
        oldPriceTv.getPaint().setAntiAlias(true);
        // Wholesale mode swaps the panels, shows getSellPrice2 in the wholesale price fields, and
        // relabels the guider button as stock with its own icon.
        if (wholesaleMode) {
            notWholesaleLl.setVisibility(View.GONE);
            wholesaleLl.setVisibility(View.VISIBLE);

            BigDecimal sellPrice2 = sdkProduct.getSellPrice2();
            wholesaleOldPriceTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(sellPrice2));
            wholesaleOldPriceTv.getPaint().setAntiAlias(true);

            Drawable drawable_top = getResources().getDrawable(R.drawable.stock);
            guiderTv.setCompoundDrawablesWithIntrinsicBounds(null, drawable_top, null, null);
            guiderTv.setCompoundDrawablePadding(4);
            guiderTv.setText(R.string.stock);

            wholesaleCurrentPriceTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(sellPrice2));
            wholesaleQtyEt.setText(NumberUtils.formatDefault(product.getQty()));
            if (wholesaleQtyEt.length() > 0) {
                wholesaleQtyEt.setSelection(wholesaleQtyEt.length());
            }
            if (AppSettings.useSimpleTicket) {
                wholesaleQtyEt.setEnabled(true);
            } else {
                wholesaleQtyEt.setEnabled(false);
            }

            // Gift handling is offered unless the cashier has the forbid-gift permission; an
            // existing cached gift with the same barcode is picked up and its quantity shown.
            if (!RamState.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_FORBID_PRODUCT_GIFT)) {
                wholesaleGiftTv.setVisibility(View.VISIBLE);
                for (Product o : SellingManager.cachedProducts) {
                    if (o.getSdkProduct().getBarcode().equals(product.getSdkProduct().getBarcode())) {
                        giftProduct = o;
                        wholesaleGiftTv.setText(getString(R.string.wholesale_gift_qty) + NumberUtils.formatDefault(o.getQty()));
                        break;
                    }
                }
            } else {
                wholesaleGiftTv.setVisibility(View.GONE);
            }
        }

        remarks = product.getRemarks();
        if (!StringUtil.isBlank(remarks)) {
            remarkFlagIv.setVisibility(View.VISIBLE);
        } else {
            remarkFlagIv.setVisibility(View.GONE);
        }

        if (ListUtils.isNotEmpty(sdkGuiders)) {
            guiderFlagIv.setVisibility(View.VISIBLE);
        } else {
            guiderFlagIv.setVisibility(View.GONE);
        }

        // A manual discount of ONE_HUNDRED means no discount; any other value shows the discount
        // flag.
        if (product.getManualDiscount().compareTo(NumberUtils.ONE_HUNDRED) != 0) {
            discountFlagIv.setVisibility(View.VISIBLE);
        } else {
            discountFlagIv.setVisibility(View.GONE);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tagRcv.setLayoutManager(linearLayoutManager);

        refreshTags();

        // The spacing decoration is added only once, so refreshTags can replace adapters without
        // stacking extra spacing.
        if (decorationDrawable == null) {
            decorationDrawable = getResources().getDrawable(R.drawable.rc_space);
            RecyclerView.ItemDecoration itemDecoration = new LinearItemDecoration(this, 0,
                    decorationDrawable);
            tagRcv.addItemDecoration(itemDecoration);
        }

        int ticketFunction = AppSettings.ticketFunction;
        // Discount and guider buttons show only when ticketFunction is 0, 1 or 6, and are hidden
        // for every other value.
        if (ticketFunction != 0 && ticketFunction != 1 && ticketFunction != 6) {
            discountTv.setVisibility(View.GONE);
            guiderTv.setVisibility(View.GONE);
        } else {
            discountTv.setVisibility(View.VISIBLE);
            guiderTv.setVisibility(View.VISIBLE);
        }

        qtyEt.setText(NumberUtils.formatDefault(product.getQty()));
        wholesaleQtyEt.setText(NumberUtils.formatDefault(product.getQty()));
        if (qtyEt.length() > 0) {
            qtyEt.setSelection(qtyEt.length());
        }

        if (AppSettings.useSimpleTicket) {
            qtyEt.setEnabled(true);
        } else {
            qtyEt.setEnabled(false);
        }

        // Source 2 opens the screen read-only for discount, guider and the normal quantity
        // controls.
        if (fromSource == 2) {
            discountTv.setEnabled(false);
            guiderTv.setEnabled(false);
            addIv.setEnabled(false);
            subtractIv.setEnabled(false);
            qtyEt.setEnabled(false);
            qtyEt.setClickable(false);
        }
        qtyEt.setInputType(InputType.TYPE_NULL);
        wholesaleQtyEt.setInputType(InputType.TYPE_NULL);

        // The keyboard counts as visible when it covers more than 15% of the root height: a
        // 2000-pixel root with a visible bottom at 1200 gives 800, above the 300 limit. When it is
        // hidden, both fields go back to TYPE_NULL.
        rootLl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 获取当前根视图在屏幕上显示的大小
                Rect r = new Rect();
                rootLl.getWindowVisibleDisplayFrame(r);

                int height = rootLl.getRootView().getHeight();
                int keypadHeight = height - r.bottom;
                Log.d(logTag, "keypadHeight = " + keypadHeight);
                if (keypadHeight > 0.15 * height) {
                    keypadVisible = true;
                } else {
                    keypadVisible = false;
                    qtyEt.setInputType(InputType.TYPE_NULL);
                    wholesaleQtyEt.setInputType(InputType.TYPE_NULL);
                }
            }
        });

        // Set before the delayed connectScale below runs, since that method checks this flag.
        weighing = sdkProduct.isWeighting();

        // Connecting waits initDelay and runs only if the screen is still resumed by then.
        rootLl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isResumed()) {
                    connectScale();
                }
            }
        }, initDelay);

        // unitName is set only when the product has no time attribute: in the fresh industry it is
        // the base unit's name when that name has text, elsewhere null.
        if (sdkProduct.getTimeAttribute() == null) {
            if (RamState.isFreshIndustry()) {
                SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
                if (baseUnit != null && baseUnit.getSyncProductUnit() != null && StringUtil.hasText(baseUnit.getSyncProductUnit().getName())) {
                    unitName = baseUnit.getSyncProductUnit().getName();
                    baseUnit.getSyncProductUnit().getUid();
                }
            } else {
                unitName = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The package, attribute and tag lists are emptied before the activity is torn down.
        if (attributePackages != null) {
            attributePackages.clear();
        }
        if (allAttributes != null) {
            allAttributes.clear();
        }
        if (tags != null) {
            tags.clear();
        }

        super.onDestroy();
    }

    /**
     * Finishes the save that choose_btn defers on low stock, using the product CaseStockHelper
     * supplies, with this screen's qty, tags, guiders and remarks.
     */
    private CaseStockHelper.ProductReadyListener stockListener = new CaseStockHelper.ProductReadyListener() {
        @Override
        public void onProductReady(Product product) {
            Intent intent = new Intent();
            product.setQty(qty);
            product.setTags(tags);
            product.setSdkGuiders(sdkGuiders);
            product.setRemarks(remarks);
            intent.putExtra("position", position);
            intent.putExtra("product", product);
            intent.putExtra("groupPosition", groupPosition);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Rebuilds the related products, attribute lists and tags, then installs a new adapter; when
     * the adapter switches products, product and sdkProduct are replaced and both price and tags
     * are rebuilt from the new product.
     */
    private void refreshTags() {
        parseRelatedProducts();
        initAttributes(sdkProduct);
        final TagPackageAdapter adapter = new TagPackageAdapter(this, product, attributePackages, allAttributes, tags, relatedProducts);
        adapter.setOnProductChangeListener(new TagPackageAdapter.OnProductChangeListener() {
            @Override
            public void onProductChanged(Product newProduct) {
                product = newProduct;
                ProductDetailActivity.this.sdkProduct = product.getSdkProduct();
                refreshPrice();
                refreshTags();
            }
        });
        tagRcv.setAdapter(adapter);
    }

    /**
     * The manual discount is a percentage of the sell price: price 10 at discount 80 shows 8 with
     * the old price struck through. Above 100 the raised price shows with the old price hidden,
     * and exactly 100 shows the plain price.
     */
    private void refreshPrice() {
        BigDecimal discount = product.getManualDiscount();
        Logger.printChunked("setProduct discount = " + discount);
        if (discount.compareTo(NumberUtils.ONE_HUNDRED) != 0) {
            // 计算折后价格
            BigDecimal currentPrice = sdkProduct.getSellPrice();
            if (wholesaleMode) {
                BigDecimal p = currentPrice.multiply(discount).divide(NumberUtils.ONE_HUNDRED);
                if (discount.compareTo(NumberUtils.ONE_HUNDRED) < 0) {
                    wholesaleOldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    wholesaleOldPriceTv.setVisibility(View.VISIBLE);
                } else {
                    wholesaleOldPriceTv.setVisibility(View.GONE);
                }

                wholesaleCurrentPriceTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(p));
            }
            BigDecimal disCurrentPrice = currentPrice.multiply(discount).divide(NumberUtils.ONE_HUNDRED);
            currentPriceTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(disCurrentPrice));

            if (discount.compareTo(NumberUtils.ONE_HUNDRED) < 0) {
                oldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                oldPriceTv.setVisibility(View.VISIBLE);
            } else {
                oldPriceTv.setVisibility(View.GONE);
            }
        } else {
            currentPriceTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(sdkProduct.getSellPrice()));
            oldPriceTv.setVisibility(View.GONE);
            wholesaleOldPriceTv.setVisibility(View.GONE);
        }
    }

    /**
     * Price and tags are filled once the window first gains focus; focusing chooseBtn keeps the
     * quantity field from taking focus.
     */
    @Override
    protected boolean onFirstFocus() {
        refreshPrice();
        refreshTags();
        chooseBtn.requestFocus();

        return super.onFirstFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With ticketFunction 4, immersive mode is applied again on every resume.
        if (AppSettings.ticketFunction == 4) {
            applyImmersiveMode();
        }
    }

    /**
     * Resets the scale once, only for sale modes 1, 2 or 6 with a weighed product in the fresh
     * industry, and only when a scale sender and cart code exist. The reset runs on a background
     * thread, and the loading dialog stays up until a type-2 event dismisses it.
     */
    public void connectScale() {
        if (scaleEventReceived) {
            return;
        }
        int saleMode = RamState.sessionData.saleMode;
        if ((saleMode == 1 || saleMode == 2 || saleMode == 6) && weighing
                && RamState.isFreshIndustry()) {
            scaleDevice = ScaleProvider.getScaleSender();
            if (scaleDevice != null && !TextUtils.isEmpty(SettingsStore.getCartCode())) {
                showLoadingRes(R.string.connect_scale_ing);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        scaleDevice.resetScale();
                    }
                }).start();
            }
        }
    }

    @Subscribe
    public void onScaleEvent(final ScaleEvent event) {
        if (event != null) {
            scaleEventReceived = true;
        }
        if (event.getType() == 2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (event.getStatus() == -1) {
                        showToastRes(R.string.connect_scale_error);
                    }
                    dismissLoading();
                }
            });
        } else {
            BigDecimal weight = event.getWeight();
            Logger.printChunked("ScaleEvent = " + weight);
            // Only a changed weight for a weighed product is applied; lastWeight is updated here
            // so that repeated readings of the same value are dropped.
            if (weight != null && weight.compareTo(lastWeight) != 0 && weighing) {
                // 初始要更新为当前的秤值
                lastWeight = weight;
                Logger.printChunked("ScaleEvent lastWeight= " + lastWeight);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isResumed()) {
                            return;
                        }
                        // The raw weight is stored as paidAmount. In receipt mode extraCharge is
                        // subtracted before display, so 1.250 with 0.050 shows 1.200, converted by
                        // applyUnitConversion and shown with three decimals when printerType is 7.
                        realWeight = lastWeight;
                        RamState.sessionData.saleData.paidAmount = realWeight;
                        if (AppSettings.receiptMode) {
                            Logger.printChunked("realWeight = " + realWeight + ", lastScaleQty = " + RamState.sessionData.saleData.extraCharge);
                            realWeight = realWeight.subtract(RamState.sessionData.saleData.extraCharge);
                        }
                        BigDecimal newWeight = applyUnitConversion(realWeight);
                        if (AppSettings.printerType == 7) {
                            qtyEt.setText(NumberUtils.formatWithScale(newWeight, "0", 3));
                        } else {
                            qtyEt.setText(NumberUtils.formatDefault(newWeight));
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.printChunked("ProductDetailActivity onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
        // A 13 result replaces product with the returned one, then refreshes price and discount
        // flag from its manual discount.
        if (requestCode == 13) {
            if (resultCode == RESULT_OK) {
                product = (Product) data.getSerializableExtra("product");
                refreshPrice();
                if (product.getManualDiscount().compareTo(NumberUtils.ONE_HUNDRED) != 0) {
                    discountFlagIv.setVisibility(View.VISIBLE);
                } else {
                    discountFlagIv.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 42) {
            // A 42 result replaces the remark and toggles its flag; a blank remark hides it.
            if (resultCode == RESULT_OK) {
                remarks = data.getStringExtra("remark");
                if (!StringUtil.isBlank(remarks)) {
                    remarkFlagIv.setVisibility(View.VISIBLE);
                } else {
                    remarkFlagIv.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 41) {
            if (resultCode == RESULT_OK) {
                // A 41 result replaces the guider list that choose_btn later writes into product.
                sdkGuiders = (List<SdkGuider>) data.getSerializableExtra("sdkGuiders");
                if (ListUtils.isNotEmpty(sdkGuiders)) {
                    guiderFlagIv.setVisibility(View.VISIBLE);
                } else {
                    guiderFlagIv.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 172) {
            if (resultCode == RESULT_OK) {
                String localPath = data.getStringExtra("cover_path");
                if (TextUtils.isEmpty(localPath)) {
                    this.image.setImageUrl(null, ManagerApp.getImageLoader());
                    this.image.setDefaultImageResId(R.drawable.empty);
                    this.image.setErrorImageResId(R.drawable.empty);
                    return;
                }

                if (localPath.contains("http")) {
                    this.image.setImageUrl(localPath, ManagerApp.getImageLoader());
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(localPath, options);
                    int height = options.outHeight;
                    int width = options.outWidth;
                    // The sample size doubles while both halved sides still exceed the view width:
                    // a 4000x3000 photo in a 500-wide view halves to 2000x1500, goes 1 to 2 to 4,
                    // and stops at 4 since 500 is not above 500.
                    int scale = 1;
                    if (height > image.getWidth() || width > image.getWidth()) {
                        int heightRatio = height / 2;
                        int widthRatio = width / 2;
                        while ((heightRatio / scale) > image.getWidth() && (widthRatio / scale) > image.getWidth()) {
                            scale *= 2;
                        }
                    }

                    options.inSampleSize = scale;

                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(localPath, options);
                    image.setLocalImageBitmap(bitmap);
                }
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled upload can still carry a remote cover path, which is shown; a local
                // path is ignored here.
                if (data != null) {
                    String localPath = data.getStringExtra("cover_path");
                    if (TextUtils.isEmpty(localPath)) {
                        return;
                    }
                    if (localPath.contains("http")) {
                        this.image.setImageUrl(localPath, ManagerApp.getImageLoader());
                    }
                }
            }
        } else if (requestCode == 173
                && resultCode == RESULT_OK) {
            // Merges the returned gift into SellingManager.cachedProducts by barcode: a quantity
            // of zero or less removes the entry, a positive one updates it, and an unknown barcode
            // is added with zero amount.
            Product returnedGift = (Product) data.getSerializableExtra("product");
            BigDecimal giftProductQty = returnedGift.getQty();

            boolean containsProduct = false;
            for (Product p : SellingManager.cachedProducts) {
                if (p.getSdkProduct().getBarcode().equals(returnedGift.getSdkProduct().getBarcode())) {
                    containsProduct = true;
                    if (giftProductQty.compareTo(BigDecimal.ZERO) <= 0) {
                        // Removing during the for-each is followed at once by break, so the
                        // iterator is never advanced after the list changes.
                        SellingManager.cachedProducts.remove(p);
                        giftProduct = null;
                    } else {
                        p.setQty(giftProductQty);
                        giftProduct = returnedGift;
                    }

                    break;
                }
            }

            if (!containsProduct) {
                returnedGift.setAmount(BigDecimal.ZERO);
                SellingManager.cachedProducts.add(returnedGift);
                giftProduct = returnedGift;
            }

            // The label shows the gift quantity only when it is above zero, and otherwise the
            // plain gift text.
            if (giftProduct != null && giftProduct.getQty().compareTo(BigDecimal.ZERO) > 0) {
                wholesaleGiftTv.setText(getString(R.string.wholesale_gift_qty) + NumberUtils.formatDefault(giftProduct.getQty()));
            } else {
                wholesaleGiftTv.setText(getString(R.string.wholesale_gift));
            }
        }
    }
}
