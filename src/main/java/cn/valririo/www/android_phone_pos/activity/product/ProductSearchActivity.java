/*
 * Lets the user type or scan a keyword, looks products up in the local database, and either adds
 * the chosen product to the current sale or hands it back to the caller, depending on the integer
 * target from the intent. Each text change feeds a debounced timer that calls searchProduct on the
 * UI thread. searchProduct runs a direct query, then a serial-number query, then SearchHelper
 * barcode parsing, and ends with diagnostics and a not-found dialog; showSearchResults binds an
 * adapter and auto-clicks a lone result. List clicks go to onProductSelected, and results from
 * launched screens return through onActivityResult keyed by request code. Sale state is shared
 * through RamState.sessionData, and the open cursor belongs to this activity and is closed in
 * clearCursor.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.garravan.valririo.sync.entity.SyncProductSN;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.CaseProductProcessor;
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.comm.SaleProductProcessor;
import cn.valririo.www.android_phone_pos.activity.main.LabelPrintProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.main.MainProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity;
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity;
import cn.valririo.www.android_phone_pos.activity.main.ProductImageListener;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.android_phone_pos.wholesale.ScannerLauncher;
import cn.valririo.www.android_phone_pos.wholesale.SearchHelper;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductSnDao;
import app.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.RefreshEvent;
import app.checkout.sale.SellingManager;
import app.util.ProductFactory;
import app.util.DeviceUtil;
import cn.valririo.www.util.IndustryChecks;
import app.util.StringUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ProductSearchActivity extends BaseActivity {

    LinearLayout titleBar;
    EditText keywordEt;
    ImageView clearIv;
    ListView listView;
    ImageView mainCarIv;
    TextView amountSymbolTv;
    TextView amountTv;
    LinearLayout shoppingCardLl;
    ImageView rightIv;
    LinearLayout systemKeyboardLl;

    /**
     * Replaced on every text change because a cancelled Timer cannot schedule again. onDestroy
     * cancels it for good.
     */
    private Timer searchTimer;
    /**
     * The cursor currently behind the list. clearCursor closes and drops it before each new query
     * and on destroy.
     */
    private Cursor productCursor;
    /**
     * Used for every target except 1001. updateCurrentPrice and the refresh event call
     * notifyDataSetChanged on it.
     */
    private MainProductCursorAdapter productAdapter;
    /**
     * Used only when target is 1001, for the label-print list.
     */
    private LabelPrintProductCursorAdapter labelPrintAdapter;

    /**
     * The category filter passed to every query. -999 is also the value searchProduct re-queries
     * with to look beyond the current category.
     */
    private long categoryUid = -999L;

    /**
     * Read from the "target" intent extra, with 1000 as the default. With 1000 the product is
     * added to the sale and the image listener and local barcode search are enabled. With 1001 the
     * label-print screen opens and the scan icon is shown. With 1002 or 1004 the product is
     * returned as the activity result.
     */
    private int target = 1000;

    /**
     * An on-screen keyboard bound to keywordEt. Its input callback closes the screen.
     */
    private NumberKeyboardFragment numberKeyboard;
    private SaleProductProcessor saleProductProcessor;
    /**
     * A barcode parse result kept while the multi-match picker is open, so that the request-8
     * result can rebuild the product with the same attribute indexes. It is cleared once consumed.
     */
    private SearchHelper.SearchResult pendingSearch;
    // 记录之前自动选择的商品，方便多缀条码时，Back到外层时减去一件
    private String lastSearchTextToAutoSelect;
    /**
     * Set only when an add from the search list goes through while an auto-select keyword is
     * recorded. searchProduct uses it to take one unit back.
     */
    private Product lastAutoSelectedProduct;

    /**
     * Evaluated once when the activity is constructed. If the cashier holds this auth, label
     * printing defaults the quantity to the product's stock.
     */
    private boolean stockCheckEnabled = RamState.hasCashierAuth(1369619075620456481L);
    private ProductImageListener productImageListener;
    /**
     * The serial record matched by the last keyword. The next selection on the sale path stamps it
     * on the cart item and clears it.
     */
    private SyncProductSN sn = null;
    private ProductDao productDao = ProductDao.getInstance();
    /**
     * The time of the last accepted hardware input, used by the 500 ms drop window in
     * onKeyboardEvent.
     */
    private long inputTime = 0;

    /**
     * Built only when target is 1000. Each MainProductCursorAdapter receives this listener, so in
     * the other non-label modes the adapter is given null.
     */
    private void initImageListener() {
        productImageListener = new ProductImageListener() {
            @Override
            public void onImageClick(long productUid) {
                SdkProduct sdkProduct = ProductDao.getInstance().getEnabledProductByUid(productUid);
                if (sdkProduct == null) {
                    showShortMessage(R.string.product_not_found);
                    return;
                }

                String barcode = sdkProduct.getFirstPartBarcode();
                Product product = new Product(sdkProduct, BigDecimal.ONE);
                product.setShowBarcode(barcode);

                // position stays -1 when the product is not yet in the sale. The request-9 branch
                // of onActivityResult reads a "position" extra and treats -1 as adding a new line.
                int position = -1;
                for (int i = 0; i < RamState.sessionData.saleData.products.size(); i++) {
                    if (RamState.sessionData.saleData.products.get(i).getSdkProduct().getUid() == productUid) {
                        position = i;
                        break;
                    }
                }


                Intent intent = new Intent();
                intent.setClass(ProductSearchActivity.this, ProductDetailActivity.class);
                intent.putExtra("product", product);
                intent.putExtra("position", position);

                ActivityNavigator.openProductDetail(ProductSearchActivity.this, intent);
            }

            @Override
            public void onRemove(long productUid) {

            }

            @Override
            public void onSelect(long productUid) {
                // Only a product already in the sale is added again. For an unknown uid,
                // product_has_changed is shown unless the session marks that uid as removed.
                Product selectedProduct = RamState.sessionData.findProduct(productUid);
                if (selectedProduct != null) {
                    RamState.sessionData.addProduct(selectedProduct.getSdkProduct());
                } else if (!RamState.sessionData.isRemoved(productUid)) {
                    showShortMessage(R.string.product_has_changed);
                }
            }

            @Override
            public void bindImages(long productUid, ImageView iv, ImageView tag) {

            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setContentView(R.layout.activity_product_search);
        ButterKnife.bind(this);
        registerBus();

        Intent intent = getIntent();
        if (intent != null) {
            target = intent.getIntExtra("target", 1000);
        }

        // The image listener is created only for 1000, and the scan icon is made visible only for
        // 1001.
        if (target == 1000) {
            initImageListener();
        } else if (target == 1001) {
            rightIv.setVisibility(View.VISIBLE);
        }

        saleProductProcessor = SaleProductProcessor.create(this);

        numberKeyboard = new NumberKeyboardFragment();
        numberKeyboard.setInputType(1);
        numberKeyboard.setOnInputListener(new NumberKeyboardFragment.OnInputListener() {
            @Override
            public void onInput(String text) {
                // Any input reported through this listener cancels the screen via
                // onTitleLeftClick, which has no view to hide the keyboard from.
                onTitleLeftClick(null);
            }
        });

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment is tagged with its class name. commitAllowingStateLoss lets the commit
        // proceed even if the activity's state has already been saved.
        transaction.add(R.id.keyboard_fl, numberKeyboard, numberKeyboard.getClass().getName());
        transaction.commitAllowingStateLoss();

        numberKeyboard.setInputType(1);
        numberKeyboard.bindInput(keywordEt);

        keywordEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        keywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. An empty box clears the list and forgets the
                // auto-select memory instead of querying.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keywordEt.requestFocus();

                    if (TextUtils.isEmpty(keywordEt.getText().toString())) {
                        listView.setAdapter(null);
                        lastSearchTextToAutoSelect = null;
                        lastAutoSelectedProduct = null;
                    } else {
                        searchProduct();
                    }
                    return true;
                }
                return false;
            }
        });

        searchTimer = new Timer("timer-search");
        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                Logger.debug("afterTextChanged = " + s);
                // Each change cancels the pending search and starts a fresh Timer, so only the
                // last change within 200 ms leads to a search. For example, typing "1234" quickly
                // schedules a search at "123", which the "4" cancels, leaving one search 200 ms
                // after the "4".
                searchTimer.cancel();
                searchTimer = new Timer("timer-search");
                if (keywordEt.length() > 0) {
                    // Keeps the caret at the end, which matters because the text is also set
                    // programmatically from scans and hardware input.
                    keywordEt.setSelection(keywordEt.length());

                    // Keywords of one or two characters never search automatically, though the
                    // search action still can. From three characters on, the search runs 200 ms
                    // later on the UI thread because searchProduct touches views.
                    if (keywordEt.length() > 2) {
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        searchProduct();
                                    }
                                });
                            }
                        };
                        searchTimer.schedule(timerTask, 200);
                    }
                } else {
                    // 清空输入框时立即清空列表
                    searchProduct();
                }
            }
        });

        AndroidUtil.setListFlingDistance(listView, 60);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug("productLs onItemClick id = " + id);
                DeviceUtil.hideKeyboard(keywordEt);
                // id is the row's _id from the cursor adapter, and onProductSelected uses it as
                // the product uid.
                onProductSelected(id);
            }
        });

        hardwareFocusEnabled = true;
        // Sale mode 4 hides the scan icon, which overrides the visibility set for target 1001
        // above.
        if (RamState.sessionData.saleMode == 4) {
            rightIv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Re-reads the product by uid, so a disabled or deleted product gives null. The branch taken
     * depends on target and, on the sale path, on saleMode.
     */
    private void onProductSelected(long id) {
        SdkProduct sdkProduct = productDao.getEnabledProductByUid(id);

        if (target == 1001) {
            if (sdkProduct != null) {
                Intent intent = new Intent(this, PopProductLabelPrintActivity.class);

                BigDecimal qty = BigDecimal.ONE;

                BigDecimal sdkProductStock = sdkProduct.getStock();
                // With the auth, the quantity becomes the stock when the stock is at least one.
                // For example, a stock of 12 gives qty 12, while a stock of 0.5, 0 or null keeps
                // qty 1.
                if (stockCheckEnabled && sdkProductStock != null && sdkProductStock.compareTo(BigDecimal.ONE) >= 0) {
                    qty = sdkProductStock;
                }

                Product product = new Product(sdkProduct, qty);

                intent.putExtra("product", product);
                intent.putExtra("intentType", 1);
                ActivityNavigator.openLabelPrint(this, intent);
            }
        } else if (target == 1002 || target == 1004) {
            if (sdkProduct != null) {
                Intent intent = new Intent();
                Product product = new Product(sdkProduct, BigDecimal.ONE);
                intent.putExtra("product", product);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            if (sdkProduct != null) {
                final Product cartItem = new Product(sdkProduct, BigDecimal.ONE);
                BigDecimal qty = BigDecimal.ONE;

                // A serial found by searchProduct's serial lookup is attached to this item only,
                // then cleared so a later pick does not reuse it.
                if (sn != null) {
                    cartItem.setEnableSn(1);
                    cartItem.setProductSn(sn.getSn());
                    sn = null;
                }

                // In sale modes 3, 4, 7, 8, 9 and 12 the item is returned to the caller instead of
                // being added here.
                if (RamState.sessionData.saleMode == 3
                        || RamState.sessionData.saleMode == 7
                        || RamState.sessionData.saleMode == 8
                        || RamState.sessionData.saleMode == 4
                        || RamState.sessionData.saleMode == 9
                        || RamState.sessionData.saleMode == 12
                        ) {
                    DeviceUtil.hideKeyboard(systemKeyboardLl);
                    Intent intent = new Intent();
                    intent.putExtra("product", cartItem);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // When the stock check refuses the product, the case-product path is tried. If
                    // it is not a case product either, the cause shown is insufficient stock.
                    if (RamState.sessionData.checkStock(cartItem)) {
                        // The product is remembered only while an auto-select keyword is recorded.
                        // That way, a longer keyword that then finds nothing can take one unit
                        // back in searchProduct.
                        saleProductProcessor.addToCart(cartItem);
                        if (lastSearchTextToAutoSelect != null) {
                            lastAutoSelectedProduct = cartItem;
                        }
                    } else {
                        CaseProductProcessor caseProductProcessor = new CaseProductProcessor(this, new CaseProductProcessor.CaseProductListener() {
                            @Override
                            public void caseProductSuccess(Product result) {
                                saleProductProcessor.addToCart(result);
                                if (lastSearchTextToAutoSelect != null) {
                                    lastAutoSelectedProduct = cartItem;
                                }
                            }
                        });

                        Product caseProduct = new Product(sdkProduct, BigDecimal.ONE);
                        // process reports whether the product was handled as a case product. Its
                        // listener adds the resulting product to the cart.
                        boolean isCaseProduct = caseProductProcessor.process(caseProduct, qty);

                        if (!isCaseProduct) {
                            showShortMessage(R.string.stock_not_enough);
                        }
                    }
                }
            } else {
                // 当productUid对应的product被删除时做的预防处理。此时需要判断选中栏中是否需要增加该删除的product。
                // 1、如果选中栏中有，则增加；2、选中栏中没有，则不再增加。
                Product alreadyProduct = RamState.sessionData.findProduct(id);
                if (alreadyProduct != null) {
                    saleProductProcessor.addToCart(alreadyProduct);
                }
            }
        }
    }

    /**
     * Applies a price change to the first RamState.products entry with the same uid, setting the
     * sell price and the shown min and max prices to it. The list is refreshed only when a match
     * was found.
     */
    public void updateCurrentPrice(SdkCurrentPrice sdkCurrentPrice) {
        int updatePosition = -1;
        for (int i = 0; i < RamState.products.size(); i++) {
            Product product = RamState.products.get(i);
            SdkProduct sdkProduct = product.getSdkProduct();
            if (sdkProduct.getUid() == sdkCurrentPrice.getProductUid()) {
                BigDecimal price = sdkCurrentPrice.getCurrentPrice();
                sdkProduct.setSellPrice(price);
                product.setShowMinPrice(price);
                product.setShowMaxPrice(price);
                updatePosition = i;
                break;
            }
        }

        Logger.debug("setCurrentPriceProduct updatePosition = " + updatePosition);

        // 修改了sdkProduct的价格，需要刷新列表
        if (updatePosition > -1) {
            productAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTitleLeftClick(View v) {
        // The caller receives RESULT_CANCELED. This is also the path taken when the on-screen
        // keyboard reports input.
        setResult(RESULT_CANCELED);
        DeviceUtil.hideKeyboard(v);
        finish();
    }

    @Override
    public void onTitleRightClick(View v) {
        super.onTitleRightClick(v);
        // The request-58 branch of onActivityResult reads a "qrCode" extra and puts it into the
        // search box.
        ScannerLauncher.launch(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 58) {
            if (resultCode == RESULT_OK) {
                String qrCode = data.getStringExtra("qrCode");
                if (!StringUtil.isEmpty(qrCode)) {
                    // setText fires afterTextChanged, so a code of three or more characters is
                    // searched 200 ms later.
                    keywordEt.setText(qrCode);
                    keywordEt.setSelection(keywordEt.length());
                }
            }
        } else if (requestCode == 9) {
            if (resultCode == RESULT_OK) {
                int position = data.getIntExtra("position", -1);
                Product editedProduct = (Product) data.getSerializableExtra("product");

                // 判断修改的单品是否已存在于已选中列表中
                int firstSameProductPosition;
                // -1 adds a new line. Otherwise, the first sale line that isAllSameProduct with
                // the edited one is replaced, and if there is no such line the product is added.
                if (position == -1) {
                    saleProductProcessor.addToCart(editedProduct);
                } else {
                    firstSameProductPosition = -1;
                    for (int i = 0; i < RamState.sessionData.saleData.products.size(); i++) {
                        Product product = RamState.sessionData.saleData.products.get(i);
                        if (product.isAllSameProduct(editedProduct)) {
                            firstSameProductPosition = i;
                            break;
                        }
                    }

                    if (firstSameProductPosition == -1) {
                        saleProductProcessor.addToCart(editedProduct);
                    } else {
                        RamState.sessionData.setProductAt(editedProduct, firstSameProductPosition);
                    }
                }


            }
        } else if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("sdkProduct");
                BigDecimal currentPrice = (BigDecimal) data.getSerializableExtra("currentPrice");
                Logger.debug("XXXXXXXX currentPrice = " + currentPrice);

                // The old price is captured before it is overwritten so the recorded entry keeps
                // both prices. The product is then saved, logged in the session's currentPrices,
                // applied to RamState.products, and one unit is added.
                BigDecimal oldPrice = sdkProduct.getSellPrice();
                sdkProduct.setSellPrice(currentPrice);

                ProductDao productDao = ProductDao.getInstance();
                productDao.updateProduct(sdkProduct, 0);

                SdkCurrentPrice sdkCurrentPrice = new SdkCurrentPrice();
                sdkCurrentPrice.setProductUid(sdkProduct.getUid());
                sdkCurrentPrice.setProductBarcode(sdkProduct.getBarcode());
                sdkCurrentPrice.setOldPrice(oldPrice);
                sdkCurrentPrice.setCurrentPrice(currentPrice);

                RamState.sessionData.currentPrices.add(sdkCurrentPrice);

                updateCurrentPrice(sdkCurrentPrice);

                Product product = new Product(sdkProduct, BigDecimal.ONE);
                saleProductProcessor.addToCart(product);
            }
        } else if (requestCode == 14) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                saleProductProcessor.addToCart(product);
            }
        } else if (requestCode == 84) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                // The sale list is replaced by a one-item list holding the returned product. The
                // selling list then opens and the search list is emptied.
                List<Product> products = new ArrayList<>(1);
                products.add(product);
                RamState.sessionData.saleData.products = products;

                ActivityNavigator.openSellingList(this, false);

                productCursor = null;
                listView.setAdapter(null);
            }
        } else if (requestCode == 162) {
            // The sale list is emptied on any result. Only RESULT_OK also closes this screen with
            // RESULT_OK.
            RamState.sessionData.saleData.products.clear();
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                Product product = new Product(sdkProduct, BigDecimal.ONE);
                product.setDisableMergeAndSplit(sdkProduct.ignoreMergeOrSplit() ? 1 : 0);

                BigDecimal minStock = product.getSdkProduct().getMiniQty();
                // The quantity is raised to the product's minimum. For example, a mini qty of 3
                // turns the default 1 into 3, while a minimum of 1 or less leaves it at 1.
                if (product.getQty().compareTo(minStock) < 0) {
                    product.setQty(minStock);
                }

                // Rebuilds the product with the attribute indexes saved from the barcode search
                // and clears that state. Without a pending search nothing is added.
                if (pendingSearch != null) {
                    Product modeProduct = ProductFactory.buildProduct(product.getSdkProduct(), pendingSearch.attrIndex1, pendingSearch.attrIndex2);
                    pendingSearch = null;

                    if (modeProduct != null) {
                        saleProductProcessor.addToCart(modeProduct);
                    }
                }
            }
        }
    }

    public void onClick(View v) {
        // Dispatches by view id for the clicks wired in the view binder.
        switch (v.getId()) {
            case R.id.clear_iv:
                numberKeyboard.clear();
                break;
            case R.id.right_iv:
                DeviceUtil.hideKeyboard(keywordEt);
                ScannerLauncher.launch(this);
                break;
            case R.id.system_keyboard_ll: // 显示内置键盘
                // Clearing FLAG_ALT_FOCUSABLE_IM lets the system keyboard take input again. The
                // in-app keyboard and this toggle row are then hidden, and nothing in this class
                // shows them again.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                numberKeyboard.clear();
                systemKeyboardLl.setVisibility(View.INVISIBLE);
                FragmentManager fm = getFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.hide(numberKeyboard);
                transaction.commitAllowingStateLoss();
                DeviceUtil.showKeyboard(keywordEt);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Closing the cursor and cancelling the timer keeps a pending search from running after
        // the views are gone.
        clearCursor();
        searchTimer.cancel();
        searchTimer = null;
        super.onDestroy();
    }

    private void clearCursor() {
        // The adapter is detached before the cursor is closed so the list never reads a closed
        // cursor.
        listView.setAdapter(null);
        if (productCursor != null && !productCursor.isClosed()) {
            productCursor.close();
            productCursor = null;
        }
    }

    /**
     * Binds the current productCursor to an adapter that matches the target, then may auto-click
     * the single result.
     */
    private void showSearchResults(final String searchInput) {
        if (target == 1001) {
            labelPrintAdapter = new LabelPrintProductCursorAdapter(this, productCursor, false);
            listView.setAdapter(labelPrintAdapter);
        } else {
            productAdapter = new MainProductCursorAdapter(this, productCursor, false);
            productAdapter.setExcludeAttrMatch(true);
            productAdapter.setListener(productImageListener);
            listView.setAdapter(productAdapter);
        }

        // 只有一个结果时自动选择；如果上一次自动选择的搜索字串非空且被本次搜索字串包含，则跳过本次自动添加
        if (productCursor.getCount() != 1) {
            lastSearchTextToAutoSelect = null;
            lastAutoSelectedProduct = null;
        } else if (lastSearchTextToAutoSelect == null || !searchInput.contains(lastSearchTextToAutoSelect)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The keyword is recorded before the click so that onProductSelected sees it
                    // and remembers the added product.
                    lastSearchTextToAutoSelect = searchInput;
                    productCursor.moveToFirst();
                    // performItemClick goes through the list's item listener with the row's _id,
                    // the same path as a tap.
                    listView.performItemClick(null, 0, productCursor.getLong(productCursor.getColumnIndex("_id")));
                }
            });
        }
    }

    /**
     * Runs the lookup chain on the normalized keyword: a direct query, a serial query, local
     * barcode parsing, and finally the diagnostics and the not-found dialog.
     */
    private void searchProduct() {
        String s = keywordEt.getText().toString();
        Logger.debug("searchProduct keyword = " + s);

        s = StringUtil.normalize(s);
        if (!StringUtil.isEmpty(s)) {
            clearIv.setVisibility(View.VISIBLE);
            listView.setAdapter(null);


            clearCursor();

            // Any previous cursor was closed just above, so this query's cursor is the only open
            // one.
            productCursor = productDao.queryProductCursorByCategory(s, 0, categoryUid, RamState.sessionData.saleMode);

            if (productCursor == null || productCursor.getCount() == 0) {
                // Only in the digital-appliance industry, a keyword with no direct match is tried
                // as a serial number, then re-queried with type 9 by the serial's product uid. sn
                // stays set for onProductSelected to consume.
                if (IndustryChecks.isDigitalAppliance()) {
                    sn = ProductSnDao.getInstance().findBySn(s);
                    if (sn != null) {
                        productCursor = productDao.queryProductCursorByCategory(sn.getProductUid() + "", 9, categoryUid, RamState.sessionData.saleMode);
                    }

                }
                if (productCursor != null && productCursor.getCount() != 0) {
                    showSearchResults(s);
                } else {
                    // This succeeds only in target 1000 with selling enabled. It can add a product
                    // directly or open the multi-match picker.
                    boolean localBarcodeFound = searchLocalBarcode(s);
                    if (!localBarcodeFound) {
                        // 检查是否属于箱产品等不可直接销售的情况
                        Cursor checkCursor = productDao.queryProductCursorByCategory(s, 0, categoryUid, RamState.sessionData.saleMode);
                        if (checkCursor != null) {
                            int count = checkCursor.getCount();
                            if (count > 0) {
                                showShortMessage(R.string.case_product_can_not_check);
                                checkCursor.close();
                                return;
                            }
                            checkCursor.close();

                            // 分类模式下，输入另一个分类下的正确条码时，提示属于其它分类
                            if (categoryUid != -999L) {
                                checkCursor = productDao.queryProductCursorByCategory(s, 0, -999L, RamState.sessionData.saleMode);
                                if (checkCursor != null) {
                                    count = checkCursor.getCount();
                                    if (count > 0) {
                                        showShortMessage(R.string.product_under_other_category);
                                        checkCursor.close();
                                        return;
                                    }
                                    checkCursor.close();
                                }
                            }
                        }

                        // Reached only when no query or check matched. The dialog offers to add a
                        // product with this barcode.
                        showBarcodeNotFound(s);

                        // 本次搜索包含上一次自动选择的搜索字串时，已选商品数量减1
                        if (lastSearchTextToAutoSelect != null && s.contains(lastSearchTextToAutoSelect) && lastAutoSelectedProduct != null) {
                            for (Product product : RamState.sessionData.saleData.products) {
                                if (product.getSdkProduct().equals(lastAutoSelectedProduct.getSdkProduct())) {
                                    // The quantity drops by one but never below zero: 3 becomes 2,
                                    // and 1 or 0.5 becomes 0. The line stays in the list, and
                                    // discounts are recalculated before the loop stops at the
                                    // first matching line.
                                    if (product.getQty().compareTo(BigDecimal.ONE) > 0) {
                                        product.setQty(product.getQty().subtract(BigDecimal.ONE));
                                    } else {
                                        product.setQty(BigDecimal.ZERO);
                                    }
                                    RamState.sessionData.recalculateDiscount();
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                showSearchResults(s);
            }
        } else {
            // An empty keyword hides the clear icon, empties the list and forgets the auto-select
            // memory.
            clearIv.setVisibility(View.INVISIBLE);
            listView.setAdapter(null);
            listView.setVisibility(View.VISIBLE);
            lastSearchTextToAutoSelect = null;
            lastAutoSelectedProduct = null;
        }
    }


    @com.squareup.otto.Subscribe
    public void onRefrushEvent(RefreshEvent event) {
        int eventType = event.getType();
        if (eventType == 19) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (productAdapter != null) {
                        productAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

    }

    @com.squareup.otto.Subscribe
    public void onKeyboardEvent(InputEvent event) {
        if (!isActive) {
            return;
        }
        String data = event.getData();
        int dataType = event.getType();

        // 距上一次接受的输入不足0.5秒的事件丢弃
        if ((dataType == 1 || dataType == 5 || dataType == 0) && !hardwareSuspended
                && System.currentTimeMillis() - inputTime >= 500) {
            // The window restarts even when the data is empty. For example, events at 0 ms and 300
            // ms accept only the first, and one at 600 ms is accepted.
            inputTime = System.currentTimeMillis();

            if (data != null && !data.equals("")) {
                keywordEt.setText(data);
            }
        }
    }

    /**
     * Returns true whenever SearchHelper yields a cursor. It returns false when selling is
     * disabled, the target is not 1000, nothing was parsed, or a single match could not be built.
     */
    public boolean searchLocalBarcode(String search) {
        // 只在target为1000时支持
        if (!SellingManager.isSellingEnabled() || target != 1000) {
            return false;
        }

        pendingSearch = SearchHelper.search(search, this);
        // The previous cursor is closed here, after SearchHelper has made its own, which is then
        // adopted below.
        clearCursor();

        if (pendingSearch != null) {
            productCursor = pendingSearch.cursor;
            if (productCursor != null) {
                Product product;
                // A single match is built with the parsed attribute indexes and added at once, so
                // pendingSearch is cleared. With several matches the picker opens and
                // pendingSearch is kept for the request-8 result.
                if (productCursor.getCount() == 1) {
                    // 只有一个

                    productCursor.moveToFirst();
                    product = ProductFactory.buildProduct(productDao.readProductDefault(productCursor), pendingSearch.attrIndex1, pendingSearch.attrIndex2);
                    pendingSearch = null;

                    if (product == null) {
                        return false;
                    }

                    saleProductProcessor.addToCart(product);
                } else {
                    Intent intent = new Intent(this, PopProductSelectActivity.class);
                    intent.putExtra("preBarcode", pendingSearch.barcode);
                    intent.putExtra("searchType", 1);
                    ActivityNavigator.openPopProductSelect(this, intent);
                }

                // The list shows the parsed matches whether one was added or the picker was
                // opened.
                productAdapter = new MainProductCursorAdapter(this, productCursor, false);
                productAdapter.setExcludeAttrMatch(true);
                productAdapter.setListener(productImageListener);
                listView.setAdapter(productAdapter);
                return true;
            }
        }

        return false;
    }

    /**
     * While the dialog is open, isActive is false, so onKeyboardEvent and further not-found calls
     * are ignored. Each of the three dialog callbacks sets it back to true.
     */
    private void showBarcodeNotFound(final String barcode) {
        if (!isActive) {
            return;
        }

        ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R.string.barcode_product_not_found, barcode));
        dialog.setLeftText(getString(R.string.skip));
        dialog.setRightText(getString(R.string.menu_product_add));
        final String finalBarcode = barcode;
        dialog.setListener(new BaseDialogFragment.ActionListener() {
            @Override
            public void onOpenSettings(Intent data) {
                isActive = true;
                // With auth mode on, a cashier holding the permission goes straight to the add
                // screen; otherwise an auth dialog must approve first. With auth mode off, only
                // the no-permission message is shown.
                if (AppSettings.authEnabled) {
                    if (RamState.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
                        ActivityNavigator.openAddProduct(ProductSearchActivity.this, finalBarcode);
                    } else {
                        AuthDialog authDialog = AuthDialog.newInstance(1393235727077015344L);
                        authDialog.setListener(new AuthDialog.AuthCallback() {
                            @Override
                            public void onAuthorized(SdkCashier authCashier) {
                                ActivityNavigator.openAddProduct(ProductSearchActivity.this, finalBarcode);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        authDialog.show(ProductSearchActivity.this);
                    }
                } else {
                    showShortMessage(getString(R.string.has_no_auth));
                }
            }

            @Override
            public void onCancel2() {
                isActive = true;
            }

            @Override
            public void onQuit() {
                isActive = true;
            }
        });
        dialog.show(this);
        // This is set after show, so the guard at the top applies only to later calls.
        isActive = false;
    }
}
