/*
 * Looks up products by a typed or scanned code and either adds the match to the current sale or
 * hands it back to the caller as the result. An embedded number keyboard writes into the keyword
 * field, whose text watcher restarts a 500 ms timer. The timer task runs searchProduct on the UI
 * thread, which queries by keyword, category and sale mode and then falls back to barcode search.
 * A single hit is clicked automatically. The item click returns the product or sells it through
 * saleProcessor, after a shelf-life check. productCursor is shared by the search, the adapter and
 * clearList, which closes it.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.comm.CaseProductProcessor;
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.comm.SaleProductProcessor;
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
import app.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.RefreshEvent;
import app.checkout.sale.SellingManager;
import app.util.ProductFactory;
import app.util.DateUtil;
import app.util.StringUtil;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class CodeSearchActivity extends BaseActivity {

    private int from = 0;                               // 启动源
    /**
     * A value of 1 opens the scanner at the end of onCreate.
     */
    private int toQrCode = 0;                           // 自动调起相机
    /**
     * -999 means no category filter. It is the intent default, and searchProduct passes it when
     * widening a search to all categories.
     */
    private long categoryUid = -999;                    // 大分类

    private ProductDao productDao = ProductDao.getInstance();


    /**
     * Set by the view binder during ButterKnife.bind and nulled again by its unbind.
     */
    EditText keywordEt;
    ImageView clearIv;
    ListView listView;
    LinearLayout systemKeyboardLl;
    FrameLayout keyboardFl;
    ImageView topHintIv;
    ImageView bottomHintIv;
    /**
     * Writes digits into keywordEt; its command callback is mapped to the title-left action.
     */
    private NumberKeyboardFragment numberKeyboard;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_search);
        // Must run before keywordEt, listView or the hint images are touched below, since those
        // fields are null until binding.
        ButterKnife.bind(this);
        registerBus();
        hardwareFocusEnabled = true;

        // Created before any adapter exists, because every adapter built in this class takes
        // imageListener.
        createImageListener();

        saleProcessor = SaleProductProcessor.newInstance(this);
        from = getIntent().getIntExtra("from", 0);
        toQrCode = getIntent().getIntExtra("toQrCode", 0);

        // A missing extra falls back to -999, the all-categories value.
        categoryUid = getIntent().getLongExtra("underCategory", -999);

        // 定时搜索
        searchTimer = new Timer("timer-search");

        numberKeyboard = new NumberKeyboardFragment();
        numberKeyboard.setInputType(1);
        numberKeyboard.setListener((cmd) -> {
            // 这里返回事件
            onTitleLeftClick(null);
        });

        // The fragment is placed into keyboard_fl and tagged with its class name.
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, numberKeyboard,
                numberKeyboard.getClass().getName()).commit();

        numberKeyboard.setInputType(1);
        numberKeyboard.selectInputView(keywordEt);
        // Consuming every touch keeps taps from reaching the field's own handling. Text then
        // arrives only through the number keyboard, input events and scan results.
        keywordEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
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
                // Emptying the field drops the list adapter at once instead of waiting for the
                // timer.
                if (s.length() == 0) {
                    listView.setAdapter(null);
                }

                // A cancelled Timer cannot be scheduled again, so each change cancels the pending
                // search and builds a new timer. Typing three characters quickly therefore runs
                // one search, 500 ms after the last one.
                searchTimer.cancel();
                searchTimer = new Timer("timer-search");

                if (keywordEt.length() > 0) {
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The TimerTask runs on the timer's own thread, while searchProduct
                            // touches views, so it is posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    searchProduct();
                                }
                            });
                        }
                    }, 500);

                    topHintIv.setVisibility(View.GONE);
                    bottomHintIv.setVisibility(View.GONE);
                } else {
                    // Closes the previous cursor and shows the two hint images in place of the
                    // hidden list.
                    clearList();
                    listView.setVisibility(View.GONE);
                    topHintIv.setVisibility(View.VISIBLE);
                    bottomHintIv.setVisibility(View.VISIBLE);
                }
            }
        });

        AndroidUtil.adjustListView(listView, 60);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ids of zero or less are ignored. The id is the row id from the cursor adapter,
                // or the _id passed by showSingleResult.
                if (id > 0) {
                    Logger.debug("productLs onItemClick id = " + id);
                    // An enabled database product is wrapped with quantity one. If there is none,
                    // the uid is looked up among the products already in the session sale.
                    SdkProduct enabledProductByOnlyUid = productDao.getEnabledProductByUid(id);
                    if (enabledProductByOnlyUid != null) {
                        final Product product = new Product(enabledProductByOnlyUid, BigDecimal.ONE);

                        // 这几种单据类型直接返回此商品
                        if (RamState.sessionData.saleMode == 3 || RamState.sessionData.saleMode == 7 ||
                                RamState.sessionData.saleMode == 12 || RamState.sessionData.saleMode == 8 ||
                                RamState.sessionData.saleMode == 4 || RamState.sessionData.saleMode == 9) {

                            Intent intent = new Intent();
                            intent.putExtra("product", product);
                            setResult(Activity.RESULT_OK, intent);

                            finish();
                        } else {
                            // checkShelfLife returns false whenever it shows a dialog, and the
                            // dialog's confirm action calls sellProduct itself.
                            if (checkShelfLife(product))
                                sellProduct(product);
                        }
                    } else {
                        // A product found in the session is sold without the shelf-life check.
                        final Product product = RamState.sessionData.findProduct(id);
                        if (product != null) {
                            sellProduct(product);
                        }
                    }
                }
            }
        });

        if (toQrCode == 1) {
            ScannerLauncher.startScan(this);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every branch ignores results other than RESULT_OK.
        if (requestCode == 58) {
            // 扫码
            if (resultCode == RESULT_OK) {
                // setText fires the text watcher, so the scanned code is searched after the usual
                // 500 ms delay.
                String qrCode = intent.getStringExtra("qrCode");
                if (!StringUtil.isNullOrEmpty(qrCode)) {
                    keywordEt.setText(qrCode);
                    keywordEt.setSelection(keywordEt.length());
                }
            }
        } else if (requestCode == 9) {
            if (resultCode == RESULT_OK) {
                // A position of -1 adds the product as new; any other value replaces the session
                // product at that index.
                int position = intent.getIntExtra("position", -1);
                Product product = (Product) intent.getSerializableExtra("product");
                if (position == -1) {
                    saleProcessor.addProduct(product);
                } else {
                    RamState.sessionData.setProductAt(product, position);
                }
            }
        } else if (requestCode == 11) {
            // 改价返回
            if (resultCode == RESULT_OK) {
                // The returned price becomes the sell price and is saved. The old and new prices
                // are recorded in the session's currentPrices, applied to the matching product in
                // RamState.products, and one unit is then added to the sale.
                SdkProduct item = (SdkProduct) intent.getSerializableExtra("sdkProduct");
                BigDecimal currentPrice = (BigDecimal) intent.getSerializableExtra("currentPrice");
                Logger.debug("XXXXXXXX currentPrice = " + currentPrice);
                BigDecimal oldPrice = item.getSellPrice();
                item.setSellPrice(currentPrice);
                ProductDao.getInstance().saveProduct(item, 0);

                SdkCurrentPrice currentPriceProduct = new SdkCurrentPrice();
                currentPriceProduct.setProductUid(item.getUid());
                currentPriceProduct.setProductBarcode(item.getBarcode());
                currentPriceProduct.setOldPrice(oldPrice);
                currentPriceProduct.setCurrentPrice(currentPrice);
                RamState.sessionData.currentPrices.add(currentPriceProduct);

                updateCurrentPrice(currentPriceProduct);

                Product product = new Product(item, BigDecimal.ONE);
                saleProcessor.addProduct(product);
            }
        } else if (requestCode == 14) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) intent.getSerializableExtra("product");
                saleProcessor.addProduct(product);
            }
        } else if (requestCode == 19) {
            if (resultCode == RESULT_OK) {
                // The product chosen on that screen is passed straight through as this activity's
                // result.
                Product product = (Product) intent.getSerializableExtra("product");

                Intent result = new Intent();
                result.putExtra("product", product);
                setResult(Activity.RESULT_OK, result);

                finish();
            }
        } else if (requestCode == 8) {
            // 选择商品返回的结果
            if (resultCode == RESULT_OK) {
                SdkProduct chooseProduct = (SdkProduct) intent.getSerializableExtra("chooseProduct");

                Product product = new Product(chooseProduct, BigDecimal.ONE);
                product.setDisableMergeAndSplit(product.getSdkProduct().ignoreMergeOrSplit() ? 1 : 0);

                BigDecimal miniQty = product.getSdkProduct().getMiniQty();
                if (product.getQty().compareTo(miniQty) < 0) {
                    product.setQty(miniQty);
                }

                // searchResult is only still set when searchByCode's cursor did not hold exactly
                // one row. buildProduct uses the chosen SdkProduct with the barcode quantity and
                // amount saved there. The field is cleared so a later result cannot reuse it.
                if (searchResult != null) {
                    Product foundProduct = ProductFactory.buildProduct(product.getSdkProduct(), searchResult.barcodeQty, searchResult.barcodeAmount);
                    searchResult = null;

                    if (foundProduct != null) {
                        saleProcessor.addProduct(foundProduct);
                    }
                }
            }
        }

    }

    private MainProductCursorAdapter adapter;
    private Timer searchTimer;

    private Cursor productCursor;

    /**
     * Works in up to four steps. First it runs a query filtered by category and sale mode. If that
     * is empty, it tries barcode search via searchByCode. If that also fails, it repeats the first
     * query and, when a category is set, queries all categories; these last two only choose the
     * message shown. The list is made visible at the end in every case.
     */
    private void searchProduct() {
        String keyword = keywordEt.getText().toString();
        Logger.debug("searchProduct keyword = " + keyword);

        if (!StringUtil.isNullOrEmpty(keyword)) {
            // For one app name, a 19-character code is cut to its first 13 characters;
            // checkShelfLife reads the last 6 as the due date. For example, 13 barcode digits plus
            // 6 date digits search on the 13 digits only.
            if (AppSettings.appName.equals("ump") && keyword.length() == 19) {
                // 特定公司专属
                keyword = keyword.substring(0, 13);
            }

            clearIv.setVisibility(View.VISIBLE);
            // Drops the adapter and closes the previous cursor before productCursor is replaced.
            listView.setAdapter(null);
            clearList();

            productCursor = productDao.queryProductCursorByCategory(keyword, 1, categoryUid, RamState.sessionData.saleMode);
            // A null or empty cursor counts as no match. A non-empty cursor stays open as
            // productCursor for the adapter.
            if (productCursor == null || productCursor.getCount() == 0) {
                if (!searchByCode(keyword)) {
                    Cursor cursor = productDao.queryProductCursorByCategory(keyword, 1, categoryUid, RamState.sessionData.saleMode);

                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            // A hit on this repeat query shows the case-product message and ends
                            // the search without the not-found message.
                            showShortMessage(R.string.case_product_can_not_check);
                            cursor.close();

                            return;
                        } else {
                            cursor.close();
                        }

                        // With a category filter active, a match across all categories (-999)
                        // shows the other-category message instead of not-found.
                        if (categoryUid != -999) {
                            // 非全大分类时，检查下其余商品里面有没有
                            Cursor c = productDao.queryProductCursorByCategory(keyword, 1, -999, RamState.sessionData.saleMode);

                            if (c != null) {
                                if (c.getCount() > 0) {
                                    showShortMessage(R.string.product_under_other_category);
                                    c.close();
                                    return;
                                } else {
                                    c.close();
                                }
                            }
                        }
                    }

                    // 找不到
                    showShortMessage(R.string.product_not_found);
                }
            } else {
                showSingleResult();
            }
        } else {
            clearIv.setVisibility(View.INVISIBLE);
            listView.setAdapter(null);
        }

        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows productCursor in the list. With exactly one row, it moves to that row and simulates a
     * click at position 0 with the row's _id, so the item click listener sells or returns the
     * product without a tap.
     */
    private void showSingleResult() {
        adapter = new MainProductCursorAdapter(CodeSearchActivity.this, productCursor, false);
        adapter.setExcludeAttrMatch(true);
        adapter.setListener(imageListener);
        listView.setAdapter(adapter);

        if (productCursor.getCount() == 1) {
            CodeSearchActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    productCursor.moveToFirst();
                    listView.performItemClick(
                            null,
                            0,
                            productCursor.getLong(productCursor.getColumnIndex("_id"))
                    );
                }
            });
        }
    }


    /**
     * Type 19 only redraws the current adapter's rows on the UI thread. Other types, and a null
     * adapter, are ignored.
     */
    @com.squareup.otto.Subscribe
    public void onRefrushEvent(RefreshEvent event) {
        switch (event.getType()) {
            case 19:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
        }
    }


    /**
     * Both ids clear the keyboard's text. The system-keyboard row also starts the keyboard search
     * screen, passing categoryUid and 1000.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_iv:
                numberKeyboard.clearText();
                break;
            case R.id.system_keyboard_ll:
                numberKeyboard.clearText();

                ActivityNavigator.startKeyboardSearch(this, categoryUid, 1000);
                break;
        }
    }


    /**
     * Type 0 events with non-empty data replace the keyword and move the cursor to the end. The
     * text watcher then schedules the search.
     */
    @com.squareup.otto.Subscribe
    public void onInputEvent(InputEvent event) {
        String data = event.getData();
        switch (event.getType()) {
            case 0:
                if (!StringUtil.isNullOrEmpty(data)) {
                    keywordEt.setText(data);
                    keywordEt.setSelection(keywordEt.length());
                }
                break;
        }
    }

    @Override
    public void onTitleRightClick(View v) {
        super.onTitleRightClick(v);

        // The scanned code comes back through onActivityResult, which puts it into the keyword
        // field.
        ScannerLauncher.startScan(this);
    }

    private ProductImageListener imageListener;

    /**
     * Handles row actions. An image click opens the detail screen for the enabled product, using
     * one quantity step and its first barcode part. onRemove subtracts the product if it is
     * already in the session sale; otherwise it adds it by uid and reports a changed product when
     * that fails. bindImages and onSelect do nothing.
     */
    private void createImageListener() {
        imageListener = new ProductImageListener() {
            @Override
            public void onImageClick(long productUid) {
                SdkProduct sdkProduct = ProductDao.getInstance().getEnabledProductByUid(productUid);
                if (sdkProduct != null) {
                    String code = sdkProduct.getFirstPartBarcode();
                    Product product = new Product(sdkProduct, RamState.getQuantityStep(sdkProduct));
                    product.setShowBarcode(code);
                    Intent i = new Intent();
                    i.setClass(CodeSearchActivity.this, ProductDetailActivity.class);
                    i.putExtra("product", product);
                    ActivityNavigator.startProductDetail(CodeSearchActivity.this, i);
                } else {
                    showShortMessage(R.string.product_not_found);
                }
            }

            @Override
            public void bindImages(long productUid, ImageView imageIv, ImageView loadingIv) {
            }

            @Override
            public void onRemove(long productUid) {
                Product product = RamState.sessionData.findProduct(productUid);
                if (product != null) {
                    RamState.sessionData.subtractProduct(product.getSdkProduct());
                } else {
                    if (!RamState.sessionData.addProductByUid(productUid)) {
                        showShortMessage(R.string.product_has_changed);
                    }
                }
            }

            @Override
            public void onSelect(long productUid) {
            }
        };
    }

    /**
     * Sets the quantity to the product's quantity step, then adds simple products directly. Other
     * products go through CaseProductProcessor: its success callback adds the resulting product,
     * and a false return shows the stock-not-enough message.
     */
    private void sellProduct(Product product) {
        final BigDecimal qty = RamState.getQuantityStep(product.getSdkProduct());
        product.setQty(qty);

        if (RamState.sessionData.isSimpleProduct(product)) {
            saleProcessor.addProduct(product);
            return;
        }

        // 处理case商品
        CaseProductProcessor caseProductProcessor = new CaseProductProcessor(CodeSearchActivity.this,
                new CaseProductProcessor.CaseProductListener() {
                    @Override
                    public void caseProductSuccess(Product product) {
                        saleProcessor.addProduct(product);
                    }
                });

        if (!caseProductProcessor.handleCaseProduct(product, qty)) {
            showShortMessage(R.string.stock_not_enough);
        }
    }

    private SaleProductProcessor saleProcessor;

    private SearchHelper.SearchResult searchResult;

    /**
     * Returns false when barcode search is disabled, nothing is found, or a single match cannot be
     * built. With exactly one row, it builds the product from the barcode's quantity and amount,
     * adds it to the sale and clears searchResult. With more rows, it keeps searchResult and opens
     * the product picker with the searched barcode. On success the result cursor is shown in the
     * list and true is returned.
     */
    public boolean searchByCode(String barCode) {
        if (!SellingManager.isBarcodeSearchEnabled()) {
            return false;
        }

        searchResult = SearchHelper.search(barCode, this);
        // Closes the cursor left by the keyword query before productCursor takes the barcode
        // result.
        clearList();
        if (searchResult != null) {
            productCursor = searchResult.cursor;
            if (productCursor != null) {
                if (productCursor.getCount() == 1) {
                    productCursor.moveToFirst();
                    SdkProduct sdkProduct = ProductDao.getInstance().readProductDefault(productCursor);
                    Product found = ProductFactory.buildProduct(sdkProduct,
                            searchResult.barcodeQty, searchResult.barcodeAmount);

                    searchResult = null;
                    if (found != null) {
                        saleProcessor.addProduct(found);
                    } else {
                        return false;
                    }
                } else {
                    Intent popProductSelect = new Intent(this, PopProductSelectActivity.class);
                    popProductSelect.putExtra("preBarcode", searchResult.barcode);
                    popProductSelect.putExtra("searchType", 1);
                    ActivityNavigator.startPopProductSelect(this, popProductSelect);
                }

                adapter = new MainProductCursorAdapter(CodeSearchActivity.this, productCursor, false);
                adapter.setExcludeAttrMatch(true);
                adapter.setListener(imageListener);
                listView.setAdapter(adapter);
                return true;
            }
        }
        return false;

    }


    @Override
    protected void onDestroy() {
        // Closing the cursor and cancelling the timer keeps a pending search from running after
        // the activity is torn down.
        clearList();

        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }

        super.onDestroy();
    }

    private void clearList() {
        // The adapter is detached before the cursor closes, so the list never reads a closed
        // cursor. productCursor is nulled only when it was still open.
        listView.setAdapter(null);
        if (productCursor != null && !productCursor.isClosed()) {
            productCursor.close();
            productCursor = null;
        }
    }

    /**
     * Returns true when selling can go ahead at once. The check only applies for one app name,
     * sale modes 1 or 6, and a 19-character keyword read from the field at click time. Characters
     * 13 to 18 are compared as a string with today's date. Equal dates show a confirm dialog whose
     * confirm action sells the product. A later current date shows a close-only expired dialog.
     * Both cases return false.
     */
    private boolean checkShelfLife(final Product product) {
        if (AppSettings.appName.equals("ump") && (RamState.sessionData.saleMode == 1 || RamState.sessionData.saleMode == 6)) {
            String keyword = keywordEt.getText().toString();
            if (keyword.length() == 19) {
                String barcode = keyword.substring(0, 13);
                String dueDate = keyword.substring(13, 19);
                Logger.logWithTag("dev", "barcode == " + barcode);
                Logger.logWithTag("dev", "dueDate == " + dueDate);
                String curDate = DateUtil.getCurrentDateStr();
                Logger.logWithTag("dev", "curDate === " + curDate);
                if (curDate.equals(dueDate)) {
                    ConfirmDialog2 confirmDialog = ConfirmDialog2.newInstance("今天是保质期最后一天，是否继续销售？");
                    confirmDialog.setListener(new BaseDialogFragment.ActionListener() {
                        @Override
                        public void onQuit() {
                        }

                        @Override
                        public void onCancel2() {
                            Logger.logWithTag("dev", "取消销售");
                        }

                        @Override
                        public void onOpenSettings(Intent intent) {
                            Logger.logWithTag("dev", "确定销售");
                            sellProduct(product);
                        }
                    });
                    confirmDialog.show(this);
                    return false;
                } else {
                    if (curDate.compareTo(dueDate) > 0) {
                        ConfirmDialog2 confirmDialog = ConfirmDialog2.newInstance("商品已过期，无法销售！");
                        confirmDialog.setCancelOnly(true);
                        confirmDialog.setNegativeText("关闭");
                        confirmDialog.show(this);
                        return false;
                    }
                }
            }
        }

        return true;
    }


    /**
     * Finds the first product in RamState.products with the same uid and sets its sell price and
     * shown minimum and maximum prices to the new price. The list is refreshed only when a match
     * was found; update stays -1 otherwise.
     */
    public void updateCurrentPrice(SdkCurrentPrice currentPrice) {
        int update = -1;
        for (int c = 0; c < RamState.products.size(); c++) {
            Product product = RamState.products.get(c);
            SdkProduct sdkProduct = product.getSdkProduct();
            if (sdkProduct.getUid() == currentPrice.getProductUid()) {
                BigDecimal price = currentPrice.getCurrentPrice();
                sdkProduct.setSellPrice(price);
                product.setShowMinPrice(price);
                product.setShowMaxPrice(price);
                update = c;
                break;
            }
        }
        Logger.debug("setCurrentPriceProduct updatePosition = " + update);

        if (update > -1) {
            adapter.notifyDataSetChanged();
        }
    }
}
