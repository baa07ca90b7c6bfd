/*
 * Runs the retail sale screen. The user keys in a search term, finds local products, and puts them
 * into the shared sale held in RamState.sessionData. The totals panel and the list are rebuilt
 * whenever a CaculateEvent arrives on the event bus. onCreate makes a fresh SellingManager and
 * enters retail mode, then wires up the keyboard fragment, the sale list and the barcode view.
 * onViewClicked switches between the search layout and the scanner panel, toggles the torch and
 * opens checkout. onActivityResult applies what the child screens return, chosen by request code.
 * Adding to the cart and opening it go through the current MainMode held in saleMode.
 * checkProductWarnings shows one confirmation at a time and calls itself again after each answer.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.checkout.promotion.PromotionRule;
import app.checkout.sale.SaleState;
import app.checkout.sale.SellingManager;
import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;
import app.customer.CashierHandover;
import cn.valririo.www.database.ProductDao;
import app.log.Logger;
import app.util.DeviceUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.checkout.ShoppingCarActivity;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.comm.ProductActionChain;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew;
import cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.activity.main.mode.MainMode;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopProductLabelPrintActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import hardware.my_printer.PrinterHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class MainRetailActivity extends BaseActivity implements DecoratedBarcodeView.TorchListener {
    /**
     * A new adapter is created on every CaculateEvent that carries products. It is dropped in
     * resetSaleState by setting a null adapter.
     */
    private MainRetailAdapter saleAdapter;
    private ProductDao dataManager = ProductDao.getInstance();

    /**
     * These fields are filled by the generated ViewBinder during ButterKnife.bind and are null
     * again after unbind.
     */
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.qrcode_iv)
    ImageView qrcodeIv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.sale_ls)
    ListView saleLs;
    @Bind(R.id.qty_tv)
    TextView qtyTv;
    @Bind(R.id.subtotal_tv)
    TextView subtotalTv;
    @Bind(R.id.benefit_tv)
    TextView benefitTv;
    @Bind(R.id.currency_tv)
    TextView currencyTv;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.hang_tv)
    TextView hangTv;

    @Bind(R.id.checkout_ll)
    LinearLayout checkoutLl;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.clear_iv)
    ImageView clearIv;
    @Bind(R.id.title_ll)
    LinearLayout titleLl;
    @Bind(R.id.barcodeView)
    CompoundBarcodeView barcodeV;
    @Bind(R.id.qr_rl)
    RelativeLayout qrRl;
    @Bind(R.id.close_iv)
    ImageView closeIv;
    @Bind(R.id.flash_iv)
    ImageView flashIv;

    private BeepManager beepManager;
    /**
     * The torch state is tracked here and not read from the view, because the flash button flips
     * it on each tap.
     */
    private boolean torchOn = false;

    private ProductActionChain productHandler;

    /**
     * saleMode is the mode currently in use. switchMode compares it with retailMode by identity to
     * decide whether to open the menu or return to retail.
     */
    private MainMode saleMode;
    private RetailModeCallback retailMode;

    /**
     * Reused across searches. It is cleared at the start of each search, so it only ever holds the
     * latest hits.
     */
    private List<Product> foundProducts = new ArrayList<>(16);

    private NumberKeyboardFragment keyboardFragment;

    private Timer searchTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because binding looks up every id in
        // this content view.
        setContentView(R.layout.activity_main_retail);
        ButterKnife.bind(this);
        registerBus();

        // The sale state must exist before enterRetailMode runs, because that method writes
        // saleMode on it. It is replaced here on each creation of the activity, which starts an
        // empty sale.
        RamState.sessionData = new SellingManager();
        productHandler = ProductActionChain.create(this);
        createRetailMode();

        saleMode = retailMode;
        saleMode.enterRetailMode();

        currencyTv.setText(AppConstants.currencySymbol);

        searchTimer = new Timer("timer-search");
        keyboardFragment = new NumberKeyboardFragment();
        keyboardFragment.setInputType(InputType.TYPE_CLASS_TEXT);
        // The fragment is placed inside keyboardFl and pointed at keywordEt, so its keys type into
        // the search field. Its action key starts searchProduct.
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();
        keyboardFragment.selectInputView(keywordEt);
        keyboardFragment.setListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String result) {
                searchProduct();
            }
        });

        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.printChunked("afterTextChanged = " + s);
                // Moves the cursor to the end after every change, so further key input always
                // appends. The clear icon is shown only while there is text.
                keywordEt.setSelection(keywordEt.length());

                if (keywordEt.length() > 0) {
                    clearIv.setVisibility(View.VISIBLE);
                } else {
                    clearIv.setVisibility(View.INVISIBLE);
                }
            }
        });

        saleLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(MainRetailActivity.this, ProductDetailActivity.class);
                // position indexes productList, the same list the adapter shows. The request-9
                // branch of onActivityResult reads 'position' and 'product' back to replace that
                // line.
                Product product = RamState.sessionData.saleData.productList.get(position);
                intent.putExtra("product", product);
                intent.putExtra("position", position);
                ActivityNavigator.startIntentRequest9(MainRetailActivity.this, intent);
            }
        });

        beepManager = new BeepManager(this);

        if (DeviceUtil.hasFlash()) {
            flashIv.setImageResource(R.drawable.flash_light_bg);
        } else {
            // Resource id 0 leaves the ImageView with no drawable, so devices without a flash show
            // no torch icon.
            flashIv.setImageResource(0);
        }

        barcodeV.setTorchListener(this);
        // Decoding runs continuously while the preview is active. It is paused and resumed with
        // the activity in onPause and onResume.
        barcodeV.decodeContinuous(barcodeCallback);
        new CaptureManager(this, barcodeV);
    }


    @Override
    public void onTorchOn() {

    }

    @Override
    public void onTorchOff() {

    }


    private BarcodeCallback barcodeCallback = new BarcodeCallback() {

        // Starts at 0, so the first scan always passes the time check.
        private long lastScanTime;

        @Override
        public void barcodeResult(final BarcodeResult result) {
            long now = System.currentTimeMillis();

            // ignore repeated scans within one second
            if ((now - lastScanTime) <= 1000) {
                return;
            }
            lastScanTime = now;

            beepManager.playBeepSoundAndVibrate();

            final String keyword = result.getText();

            Logger.printChunked("BarcodeCallback keyword = " + keyword);

            if (keyword != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    private void createRetailMode() {
        retailMode = new RetailModeCallback();
    }


    /**
     * Searches local products with the cleaned keyword in the current sale mode. An empty keyword
     * only hides the clear icon and empties foundProducts, with no alert. Otherwise, no hit gives an
     * error alert and a toast, one hit goes straight to productHandler, and several hits open the
     * selection screen with the keyword as preBarcode.
     */
    private void searchProduct() {
        String preBarcode = keywordEt.getText().toString();
        Logger.printChunked("searchProduct keyword = " + preBarcode);

        // The raw text is kept as preBarcode only for logging. The cleaned keyword is what gets
        // searched and what is passed to the selection screen.
        final String keyword = StringUtil.clean(preBarcode);

        if (StringUtil.isNullOrEmpty(keyword)) {
            clearIv.setVisibility(View.INVISIBLE);
            foundProducts.clear();
            return;
        }

        clearIv.setVisibility(View.INVISIBLE);
        foundProducts.clear();

        // The search is filtered by the current sale mode in the shared state. Each hit is wrapped
        // with quantity one, and its sell price is used as both the shown minimum and the shown
        // maximum price.
        List<SdkProduct> products = dataManager.searchProductsDefault(keyword, 0, 0, RamState.sessionData.saleMode);
        for (SdkProduct sdkProduct : products) {
            Product product = new Product(sdkProduct, BigDecimal.ONE);
            product.setShowBarcode(sdkProduct.getBarcode());
            product.setShowMinPrice(sdkProduct.getSellPrice());
            product.setShowMaxPrice(sdkProduct.getSellPrice());
            foundProducts.add(product);
        }

        // The input is cleared before the result is handled, so the field is empty for the next
        // entry whatever the outcome.
        keyboardFragment.clearInput();

        // If searchProduct is already on the UI thread, runOnUiThread runs this block at once.
        // Otherwise it is queued. Either way, foundProducts is read here after it has been filled.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (foundProducts.size() == 0) {
                    DeviceUtil.alertError();
                    showToastRes(R.string.product_not_found);
                } else if (foundProducts.size() == 1) {
                    Product product = foundProducts.get(0);
                    productHandler.process(product);
                } else {
                    Intent intent = new Intent(MainRetailActivity.this, PopProductSelectActivity.class);
                    intent.putExtra("preBarcode", keyword);
                    // The selection screen gets searchType 1 along with the keyword. The product
                    // it chooses comes back under request code 8.
                    intent.putExtra("searchType", 1);
                    ActivityNavigator.launchProductSelectIfAllowed(MainRetailActivity.this, intent);
                }
            }
        });

    }


    /**
     * Clears the shared sale and puts every total label back to zero. It also deselects the
     * customer icon and detaches the list adapter, so the list empties even before any
     * CaculateEvent arrives.
     */
    private void resetSaleState() {
        RamState.sessionData.clearSelling(true);
        rightIv.setSelected(false);

        qtyTv.setText("0");
        subtotalTv.setText("0.00");
        benefitTv.setText("0.00");
        amountTv.setText("0.00");
        foundProducts.clear();
        saleLs.setAdapter(null);
    }


    private void pickSaleMode() {
        // Opens the menu for a result with request code 7.
        startActivityForResult(new Intent(this, MenuActivity.class), 7);
    }

    private void openCustomer() {
        // With no customer on the sale, the customer search opens. Otherwise the current
        // customer's detail screen opens. Both return through the customer branches of
        // onActivityResult.
        if (RamState.sessionData.saleData.customer == null) {
            ActivityNavigator.openCustomerSearch(this);
        } else {
            Intent intent = new Intent(this, CustomerDetailActivityNew.class);
            intent.putExtra("sdkCustomer", RamState.sessionData.saleData.customer);
            ActivityNavigator.startIntentRequest28(this, intent);
        }
    }

    private void openCheckoutPage() {
        Intent intent = new Intent(MainRetailActivity.this, ShoppingCarActivity.class);
        ActivityNavigator.startIntentRequest15(MainRetailActivity.this, intent);

    }

    private void switchMode() {
        // canSwitchMode may refuse and show a toast. A refusal leaves both the mode and the screen
        // as they are.
        if (!saleMode.canSwitchMode())
            return;
        if (saleMode == retailMode) {
            pickSaleMode();
        } else {
            saleMode = retailMode;
            saleMode.enterRetailMode();
        }
    }


    @OnClick({R.id.qrcode_iv, R.id.hang_tv, R.id.checkout_ll, R.id.clear_iv, R.id.close_iv, R.id.flash_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.qrcode_iv:
                // setStatusBarTransparent is marked for KitKat, so it is only called at that level
                // or above. Below it, the panel swap still happens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    setStatusBarTransparent(true);
                }
                // Opening the scanner hides the title bar and keyboard and shows qrRl. The close
                // case undoes exactly these three changes, and the back key goes through closeIv
                // so both paths match.
                titleLl.setVisibility(View.GONE);
                keyboardFl.setVisibility(View.GONE);
                qrRl.setVisibility(View.VISIBLE);
                break;
            case R.id.close_iv:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    setStatusBarTransparent(false);
                }
                qrRl.setVisibility(View.GONE);
                titleLl.setVisibility(View.VISIBLE);
                keyboardFl.setVisibility(View.VISIBLE);
                break;
            case R.id.flash_iv:
                if (torchOn) {
                    barcodeV.setTorchOff();
                    torchOn = false;
                } else {
                    barcodeV.setTorchOn();
                    torchOn = true;
                }
                break;
            case R.id.checkout_ll:
                // Checkout goes through the current mode, which decides whether an empty cart is
                // allowed to open.
                saleMode.openShoppingCart();
                break;
            case R.id.clear_iv:
                keyboardFragment.clearInput();
                clearIv.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the product selection screen. data is read only on RESULT_OK, and
        // 'chooseProduct' must be present then.
        if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                int type = RamState.sessionData.saleMode;
                // In modes 3 and 8 the chosen product is looked up in the cart by SdkProduct
                // equality. The first match is reused with its current quantity. With no match, a
                // new line with a null quantity is sent instead.
                if (type == 3) {
                    Intent intent = new Intent(this, PopProductCheckActivity.class);

                    Product product = new Product(sdkProduct, null);
                    for (Product cartProduct : RamState.sessionData.saleData.products) {
                        if (cartProduct.getSdkProduct().equals(sdkProduct)) {
                            product = cartProduct;
                            break;
                        }
                    }
                    intent.putExtra("product", product);
                    ActivityNavigator.startIntentRequest22(this, intent);
                } else if (type == 8) {
                    Intent intent = new Intent(this, PopProductLabelPrintActivity.class);

                    Product product = new Product(sdkProduct, null);
                    for (Product cartProduct : RamState.sessionData.saleData.products) {
                        if (cartProduct.getSdkProduct().equals(sdkProduct)) {
                            product = cartProduct;
                            break;
                        }
                    }
                    intent.putExtra("product", product);
                    ActivityNavigator.startIntentRequest84(this, intent);
                } else {
                    Product product = new Product(sdkProduct, BigDecimal.ONE);
                    // target defaults to 0 when absent, and then the product is added through the
                    // mode. Any other value opens the detail screen without a position, so the
                    // request-9 branch sees -1 and appends the product rather than replacing a
                    // line.
                    int target = data.getIntExtra("target", 0);
                    if (target == 0) {
                        saleMode.addProduct(product);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(this, ProductDetailActivity.class);
                        intent.putExtra("product", product);
                        ActivityNavigator.startIntentRequest9(this, intent);
                    }
                }
            }
        } else if (requestCode == 9) {
            if (resultCode == RESULT_OK) {
                int position = data.getIntExtra("position", -1);
                Product product = (Product) data.getSerializableExtra("product");

                // -1 is the default used when no position was sent, meaning a new line. A position
                // taken from a tap on the list replaces that line in place.
                if (position == -1) {
                    RamState.sessionData.addProduct(product);
                } else {
                    RamState.sessionData.setProductAt(product, position);
                }
            }
        } else if (requestCode == 27) {
            if (resultCode == RESULT_OK) {
                SellingManager sessionData = RamState.sessionData;
                // Once a customer is set, the icon is selected and the point and pass prompts are
                // checked. The discount is recalculated whether or not a customer is set.
                if (sessionData.saleData.customer != null) {
                    rightIv.setSelected(true);
                    checkProductWarnings();
                } else {
                    rightIv.setSelected(false);
                }
                sessionData.delayRecalculateDiscount();
            }
        } else if (requestCode == CustomerDetailActivityNew.Companion.getRequestCode()) {
            if (resultCode == RESULT_OK) {
                SellingManager sessionData = RamState.sessionData;
                if (sessionData.saleData.customer != null) {
                    rightIv.setSelected(true);
                    checkProductWarnings();
                } else {
                    rightIv.setSelected(false);
                }
                sessionData.delayRecalculateDiscount();
            }
        } else if (requestCode == 15) {
            // The checkout screen's result is accepted as either 1 or RESULT_OK (-1), and either
            // one resets the sale. If the mode is not 1 afterwards, the leftIv click is fired
            // programmatically so that its own handler runs.
            if (resultCode == 1 || resultCode == RESULT_OK) {
                resetSaleState();
                if (RamState.sessionData.saleMode != 1) {
                    leftIv.performClick();
                }
            }
        }
    }


    class RetailModeCallback implements MainMode {

        @Override
        public boolean canSwitchMode() {
            // Switching is refused while the sale has any lines, so a running sale is never
            // carried into another mode.
            if (RamState.sessionData.saleData.productList.size() > 0) {
                showToastRes(R.string.selling_warning);
                return false;
            }
            return true;
        }

        @Override
        public void enterRetailMode() {
            // 1 is the mode value that the checkout branch of onActivityResult tests for retail.
            RamState.sessionData.saleMode = 1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ViewUtil.getColor2(deadline.statebutton.R.color.colorPrimaryDark));
                getWindow().setNavigationBarColor(ViewUtil.getColor2(deadline.statebutton.R.color.colorPrimaryDark));
            }
            leftIv.setImageResource(R.drawable.main_menu);

            onModeEntered();
        }

        /**
         * Empty hook called last by enterRetailMode. A subclass can override it to act once the
         * mode's colours and icon are set.
         */
        protected void onModeEntered() {
        }

        @Override
        public void addProduct(Product product) {
            // When checkStock fails, the product is not passed on. The user gets the error alert
            // and a stock toast instead.
            if (RamState.sessionData.checkStock(product)) {
                productHandler.process(product);
            } else {
                DeviceUtil.alertError();
                showToastRes(R.string.stock_not_enough);
            }
        }

        @Override
        public void openShoppingCart() {
            if (ListUtils.isNotEmpty(RamState.sessionData.saleData.productList)) {
                openCheckoutPage();
            } else {
                showToastRes(R.string.car_empty);
            }
        }
    }


    @Subscribe
    public void onSericeInitedOK(InitEvent event) {
        Logger.printChunked("DDDDDDDDD onSericeInitedOK");
        int type = event.getType();
        // Type 0 starts the printer helper. Other event types do nothing here beyond reading the
        // event.
        if (type == 0) {
            PrinterHelper.init();
        }

        if (type == 1) {
            event.getStatus();
        }
    }

    @Subscribe
    public void onCaculateEvent(CaculateEvent event) {
        Logger.printChunked("MainActivity onCaculateEvent");

        // In mode 3 the totals and list are left as they are. The locked-sale check below is
        // skipped as well.
        if (RamState.sessionData.saleMode != 3) {

            List<Product> products = event.getResultPlus();
            Logger.printChunked("resultPlus = " + products);

            if (products != null) {
                // products and productList are both replaced with the same calculated lines. The
                // list taps and the cart checks read productList, while checkProductWarnings and
                // the selection result read products.
                RamState.sessionData.saleData.products.clear();
                RamState.sessionData.saleData.products.addAll(products);
                RamState.sessionData.saleData.productList.clear();
                RamState.sessionData.saleData.productList.addAll(products);

                // 计算商品金额
                amountTv.setText(NumberUtils.formatDefault(RamState.sessionData.saleData.totalDiscount));

                SaleState saleData = RamState.sessionData.saleData;
                String final_result = NumberUtils.formatDefault(saleData.totalDiscount);
                amountTv.setText(final_result);

                // 计算数量
                qtyTv.setText(NumberUtils.formatDefault(saleData.dueAmount));

                // 小计
                BigDecimal subtotal = BigDecimal.ZERO;
                // Subtotal is the list price times quantity, plus each tag's parsed original value
                // times quantity. Example: price 10, quantity 2 and one tag of 1.5 give 20 + 3 =
                // 23.
                for (Product crossItem : saleData.productList) {
                    BigDecimal qty = crossItem.getQty();
                    BigDecimal sellPrice = crossItem.getSdkProduct().getSellPrice();

                    subtotal = subtotal.add(sellPrice.multiply(qty));
                    List<SdkProductAttribute> productTags = crossItem.getTags();
                    if (productTags != null && productTags.size() > 0) {
                        for (SdkProductAttribute attribute : productTags) {
                            BigDecimal attributeValue = NumberUtils.parseDecimal(attribute.getOriginalAttributeValue());
                            subtotal = subtotal.add(attributeValue.multiply(qty));
                        }
                    }
                }
                subtotalTv.setText(NumberUtils.formatDefault(subtotal));

                // 优惠
                benefitTv.setText(NumberUtils.formatDefault(subtotal.subtract(saleData.totalDiscount)));


                // Type 19 is posted so that other subscribers refresh after the totals change.
                RefreshEvent refreshEvent = new RefreshEvent();
                refreshEvent.setType(19);
                BusProvider.getInstance().post(refreshEvent);

                saleAdapter = new MainRetailAdapter(this, RamState.sessionData.saleData.productList);
                saleLs.setAdapter(saleAdapter);
            }

            // A locked sale jumps straight into checkout with hangCheckout set, but only while
            // this screen is active. Its result comes back on the checkout branch of
            // onActivityResult.
            if (isActive) {
                if (RamState.sessionData.sellingLocked) {
                    Intent intent = new Intent(MainRetailActivity.this, ShoppingCarActivity.class);
                    intent.putExtra("hangCheckout", true);
                    ActivityNavigator.startIntentRequest15(MainRetailActivity.this, intent);
                }
            }
        }
    }


    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        Logger.printChunked(loadingEvent);

        String tag = loadingEvent.getTag();
        // Only events whose tag was registered in requestTags are handled. Events for other
        // screens' requests are ignored.
        if (!requestTags.contains(tag)) {
            return;
        }

        int code = loadingEvent.getCallBackCode();


        if (tag.contains("handover")) {
            // For a handover request, callback codes 1 and 4 both log the cashier out.
            if (code == 1 || code == 4) {
                logoutToLogin();
            }

        }
    }


    private void logoutToLogin() {
        // The cashier is logged out before the login screen starts. The initialized flag is reset
        // only after finish().
        CashierHandover.logoutCashier(true);
        Intent intent = new Intent(this, CashierLoginActivity.class);
        intent.putExtra("from", 1);
        startActivity(intent);
        finish();
        RamState.initialized = false;
    }

    @Subscribe
    public void onCustomerEvent(CustomerEvent customerEvent) {
        int eventType = customerEvent.getType();
        // Types 1 and 7 select the customer icon and type 9 deselects it. Any other type leaves it
        // unchanged.
        if (eventType == 1 || eventType == 7) {
            rightIv.setSelected(true);
        } else {
            if (eventType == 1 || eventType == 9) {
                rightIv.setSelected(false);
            }
        }
    }

    // 积分兑换、次卡商品确认
    public boolean checkProductWarnings() {
        // Stops at the first product that needs a prompt and returns true. Each dialog answer sets
        // pointMode or passMode to 1 or -1, recalculates and calls this method again. Because the
        // mode is no longer 0, the next call moves on to the next prompt. It returns false once
        // nothing is left to ask.
        for (Product p : RamState.sessionData.saleData.products) {
            SdkProduct sdkProduct = p.getSdkProduct();
            // The point prompt applies only while pointMode is still 0 and the product qualifies.
            // Otherwise the pass check is tried for the same product.
            if (RamState.sessionData.saleData.pointMode == 0 && RamState.sessionData.canUsePointsExchange(sdkProduct)) {
                BaseDialogFragment warning = WarningDialog2.newInstanceByTitleMsgRes(R.string.warning, R.string.confirm_use_ex_product);
                warning.setListener(new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onOpened() {
                        RamState.sessionData.saleData.pointMode = -1;
                        RamState.sessionData.delayRecalculateDiscount();
                        checkProductWarnings();
                    }

                    @Override
                    public void onResult(Intent intent) {
                        RamState.sessionData.saleData.pointMode = 1;
                        RamState.sessionData.delayRecalculateDiscount();
                        checkProductWarnings();
                    }

                    @Override
                    public void onCancelled() {
                        RamState.sessionData.saleData.pointMode = -1;
                        RamState.sessionData.delayRecalculateDiscount();
                        checkProductWarnings();
                    }
                });
                warning.showFromActivity(this);
                return true;

            } else if ((RamState.sessionData.saleData.passMode == 0)) {
                // Declared final so that the dialog callbacks can register exactly these rules
                // when the user accepts.
                final List<PromotionRule> expectedPassProducts = RamState.sessionData.getAvailablePassProducts(sdkProduct);
                if (ListUtils.isNotEmpty(expectedPassProducts)) {
                    BaseDialogFragment warning = WarningDialog2.newInstanceByTitleMsgRes(R.string.warning, R.string.confirm_use_pass_product);
                    warning.setListener(new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onOpened() {
                            RamState.sessionData.saleData.passMode = -1;
                            RamState.sessionData.clearExpectedUids();
                            RamState.sessionData.delayRecalculateDiscount();
                            checkProductWarnings();
                        }

                        @Override
                        public void onResult(Intent intent) {
                            RamState.sessionData.saleData.passMode = 1;
                            // Accepting stores the offered rules' ids before recalculating. The
                            // other two answers clear them, so a declined pass never leaves ids
                            // behind.
                            RamState.sessionData.addExpectedUids(expectedPassProducts);
                            RamState.sessionData.delayRecalculateDiscount();
                            checkProductWarnings();
                        }

                        @Override
                        public void onCancelled() {
                            RamState.sessionData.saleData.passMode = -1;
                            RamState.sessionData.clearExpectedUids();
                            RamState.sessionData.delayRecalculateDiscount();
                            checkProductWarnings();
                        }
                    });
                    warning.showFromActivity(this);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected boolean onFirstFocus() {
        // The camera is set up on first focus, once the barcode view exists and has a window.
        configureCamera();
        getWindow().getDecorView().getSystemUiVisibility();
        return super.onFirstFocus();
    }

    private void configureCamera() {
        // Only on devices with more than one camera, camera id 0 is requested. New camera settings
        // take effect when the camera is reopened, so an active preview is paused and resumed
        // around the change.
        if (DeviceUtil.getCameraCount() > 1) {
            CameraSettings settings = barcodeV.getBarcodeView().getCameraSettings();
            if (settings.getRequestedCameraId() != 0) {
                settings.setRequestedCameraId(0);
            }
            boolean previewWasActive = barcodeV.getBarcodeView().isPreviewActive();
            if (previewWasActive) {
                barcodeV.pause();
            }
            barcodeV.getBarcodeView().setCameraSettings(settings);
            if (previewWasActive) {
                barcodeV.resume();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setStatusBarTransparent(boolean transparent) {

        // Transparent adds the translucent status flag and, from Lollipop on, a transparent
        // colour. Clearing restores colorPrimaryDark, the same colour enterRetailMode sets.
        if (transparent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ViewUtil.getColor2(R.color.status_bar_transparent_bg));
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ViewUtil.getColor2(deadline.statebutton.R.color.colorPrimaryDark));
            }
        }

        // Applied in both directions so that the content layout does not shift when the status bar
        // changes.
        getWindow().getDecorView().setFitsSystemWindows(false);
    }

    @Override
    public void onTitleLeftClick(View v) {
        // The left title button switches modes, subject to canSwitchMode.
        switchMode();
    }

    @Override
    public void onTitleRightClick(View v) {
        openCustomer();
    }

    @Override
    protected void redirectToWelcome() {
        // The base class runs first, and then the welcome screen is started.
        super.redirectToWelcome();

        Intent intent = new Intent(this, WelcomeActivity.class);
        ActivityNavigator.startIntentDirect(this, intent);
    }

    @Override
    public void onResume() {
        // The camera preview follows the activity lifecycle: it resumes here and pauses in
        // onPause, releasing the camera while the screen is hidden.
        barcodeV.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        barcodeV.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The search timer's thread is stopped so that it does not outlive the activity.
        searchTimer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the scanner panel through closeIv's click, which restores the status
        // bar and views. Only when the panel is not visible does back reach the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (qrRl.getVisibility() == View.VISIBLE)) {
            closeIv.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
