package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.checkout.sale.SellingManager;
import app.common.util.ActivityNavigator;
import app.common.util.ScaleBarcodeParser;
import app.common.util.ViewUtil;
import app.customer.CashierHandover;
import cn.valririo.www.database.ProductDao;
import app.log.Logger;
import app.print.receipt.PrintJob;
import app.print.receipt.ProductLabelReceipt;
import app.util.ProductFactory;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.checkout.ShoppingCarFunActivity;
import cn.valririo.www.android_phone_pos.activity.chineseFood.ChineseFoodMainView;
import cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ProductActionChain;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew;
import cn.valririo.www.android_phone_pos.activity.hang.HangTableActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.activity.main.mode.MainMode;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.ChooseProductCategoryActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowOutPriceHelper;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.service.hang.BusService;
import cn.valririo.www.service.push.GeTuiPushService;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import me.grantland.widget.AutofitTextView;

/**
 * Main sale screen. Results from every launched screen come back through onActivityResult and are
 * routed by request code to the active mode handler, the cart or the session data.
 */
public class MainActivity extends ShoppingCarFunActivity {

    /****************************************************
     * views
     ****************************************************/
    @Bind(R.id.product_ls)
    ListView productLs;

    @Bind(R.id.title_tv)
    AutofitTextView titleTv;

    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;

    @Bind(R.id.serving_ll)
    RelativeLayout servingLl;

    @Bind(R.id.serving_qty_tv)
    TextView servingQtyTv;

    /****************************************************
     * adapters
     ****************************************************/
    private CategoryAdapter categoryAdapter;
    private DiscardProductCursorAdapter discardProductAdapter;
    private CheckProductCursorAdapter checkProductAdapter;

    /****************************************************
     * status/mode
     ****************************************************/
    private SdkCategoryOption selectedCategory;
    MainMode currentHandler;
    private DefaultMode defaultHandler;
    private RefundMode cashierMode;
    private CheckMode categoryMode;
    private CheckZeroMode checkZeroMode;
    private DiscardModeBase flowOutState;
    private DiscardMode checkoutMode;
    private FunHysMode checkoutState;
    private HangAddMode hangAddMode;
    private Cursor productCursor;
    private int idleTimeout = 180000;
    private int loadedSoundCount;
    private int pendingCount;
    private Timer syncTimer;
    private ProductActionChain cartManager;
    private ScaleBarcodeParser.ParsedBarcode categoryCallback;
    private LoadingDialog commHelper;
    private ChineseFoodMainView chineseFoodHelper;
    /**
     * -999 means no single category. The category strip stays visible, the full product list
     * loads, and check history is deleted for all categories (see the request 21 and 23 branches).
     */
    long selectedCategoryUid = -999L;
    private boolean isPaused = false;
    private boolean fragmentResetPending = false;
    private ProductImageListener addProductListener;
    private ProductInputHandler inputHandler;

    ProductDao cacheHelper = ProductDao.getInstance();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In platform mode the Chinese food view is notified and given the result first. The
        // request-code dispatch below still runs afterwards.
        if (RamState.isPlatformMode()) {
            notifyChineseFoodItem(0);
            if (chineseFoodHelper != null) chineseFoodHelper.onActivityResultHandled(requestCode, resultCode, data);
        }

        Logger.printChunked("requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                int saleMode = RamState.sessionData.saleMode;
                // Modes 3 and 8 add a quantity of exactly one; every other mode uses the product's
                // own quantity step.
                if (saleMode == 3 || saleMode == 8) {
                    Product product = new Product(sdkProduct, BigDecimal.ONE);
                    currentHandler.onProductSelected(product);
                } else {
                    Product product = new Product(sdkProduct, RamState.getQuantityStep(sdkProduct));
                    // A pending parsed scale barcode takes priority. Its weight and quantity
                    // replace the default step, it is cleared so it applies to one pick only, and
                    // the return skips the target handling. If createProduct yields null, nothing
                    // is added but the barcode is still consumed.
                    if (categoryCallback != null) {
                        SdkProduct innerProduct = product.getSdkProduct();
                        Product prd = ProductFactory.createProduct(innerProduct,
                                categoryCallback.weight, categoryCallback.quantity);
                        categoryCallback = null;
                        if (prd != null) {
                            cartManager.process(prd);
                        }
                        return;
                    }

                    // Target 0 adds straight through the current mode; any other target opens the
                    // product detail screen first.
                    int target = data.getIntExtra("target", 0);
                    if (target == 0) {
                        currentHandler.onProductSelected(product);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(this, ProductDetailActivity.class);
                        intent.putExtra("product", product);
                        ActivityNavigator.startIntentRequest9(this, intent);
                    }
                }
            }

        } else if (requestCode == 7) {    // 获取菜单项
            if (resultCode == Activity.RESULT_OK) {
                int menu = data.getIntExtra("menu", -1);
                // -1 is the default when no menu extra is present. notifyChineseFoodItem(8) runs
                // for every non-negative value, including values with no case below, which then do
                // nothing more.
                if (menu > -1) {
                    notifyChineseFoodItem(8);

                    switch (menu) {
                        case 0:
                            goToHandover(RamState.cashierData.getLoginCashier());
                            break;
                        case 2:
                            // Mode switches here call onExit on the old handler before replacing
                            // it and onEnter on the new one, so each mode can undo its own screen
                            // changes.
                            currentHandler.onExit();
                            currentHandler = cashierMode;
                            currentHandler.onEnter();
                            break;
                        case 3:
                            ActivityNavigator.openLabelPrintMain(MainActivity.this);
                            break;
                        case 4:
                            ActivityNavigator.openOrderGoods(MainActivity.this);
                            break;
                        case 5:
                            ActivityNavigator.openProductAdd(MainActivity.this, null);
                            break;
                        case 6:
                            // Without this permission, the dialog asks a cashier who holds it to
                            // authorise. The screen opens only on success, and cancelling does
                            // nothing.
                            if (RamState.hasCashierAuth(1393235705915497972L)) {
                                ActivityNavigator.openCheckData(MainActivity.this);
                            } else {
                                final CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1393235705915497972L);
                                cashierAuthDialog.setCallback(new CashierAuthDialog.AuthCallback() {
                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onAuthSuccess(SdkCashier cashier) {
                                        ActivityNavigator.openCheckData(MainActivity.this);
                                    }
                                });
                                cashierAuthDialog.show(this);
                            }
                            break;
                        case 7:
                            currentHandler.onExit();
                            currentHandler = checkZeroMode;
                            currentHandler.onEnter();
                            break;
                        case 9:
                            currentHandler.onExit();
                            currentHandler = checkoutMode;
                            currentHandler.onEnter();
                            break;
                        case 10:
                            ActivityNavigator.openProduceMain(activeInstance);
                            break;
                        case 11:
                            currentHandler.onExit();
                            currentHandler = flowOutState;
                            currentHandler.onEnter();
                            break;
                        case 12:
                            // Cashiers with backend auth 1 open settings directly; others must
                            // pass the auth dialog first.
                            if (RamState.cashierData.getLoginCashier().getAuthBackend() == 1) {
                                ActivityNavigator.openSettings(this);
                            } else {
                                final CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(222220L);
                                cashierAuthDialog.setCallback(new CashierAuthDialog.AuthCallback() {
                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onAuthSuccess(SdkCashier cashier) {
                                        ActivityNavigator.openSettings(MainActivity.this);
                                    }
                                });
                                cashierAuthDialog.show(this);
                            }
                            break;
                        case 13:
                            ActivityNavigator.openCashIncomeExpense(MainActivity.this);
                            break;
                        case 14:
                            ActivityNavigator.openTakeOut(this);
                            break;
                        case 16:
                            Intent intent = new Intent(MainActivity.this, HangTableActivity.class);
                            ActivityNavigator.startIntentRequest47(MainActivity.this, intent);
                            break;
                        case 17:
                            ActivityNavigator.openWholeSaleStockSearch(MainActivity.this);
                            break;
                        case 18:
                            ActivityNavigator.openHistoryOrderList(MainActivity.this);
                            break;
                        case 19:
                            ActivityNavigator.openServing(this);
                            break;
                        case 20:
                            ActivityNavigator.openFlowSupplierSetting(MainActivity.this, 1);
                            break;
                        case 22:
                            ActivityNavigator.openPurchaseIn(this);
                            break;
                        case 25:
                            ActivityNavigator.openBilling(this, false);
                            break;
                        case 26:
                            ActivityNavigator.openWebOrderH5(MainActivity.this, null);
                            break;
                        case 27:
                            ActivityNavigator.openWholesaleOrders(this);
                            break;
                        case 28:
                            ActivityNavigator.openBilling(this, true);
                            break;
                        case 29:
                            Intent requestIntent = new Intent(this, ChooseProductCategoryActivity.class);
                            requestIntent.putExtra("target", 2);
                            // The result of this request (10086) is handled below regardless of
                            // result code: sale mode is reset to 1 and categories are reloaded.
                            startActivityForResult(requestIntent, 10086);
                            break;
                    }
                }
            }
        } else if (requestCode == 59) {
            if (resultCode == Activity.RESULT_OK) {
                if (AppSettings.ticketFunction == 4) {
                    // onExit is skipped when the target mode is already current, but onEnter
                    // always runs, so the mode is refreshed rather than left untouched.
                    if (currentHandler != checkoutState) currentHandler.onExit();
                    currentHandler = checkoutState;
                } else {
                    if (currentHandler != defaultHandler) currentHandler.onExit();
                    currentHandler = defaultHandler;
                }

                currentHandler.onEnter();
                // Only ticket function values 0 and 1 change the serving panel; other values leave
                // its visibility as it was.
                if (AppSettings.ticketFunction == 0) {
                    servingLl.setVisibility(View.GONE);
                } else if (AppSettings.ticketFunction == 1) {
                    servingLl.setVisibility(View.VISIBLE);
                }
            } else if (resultCode == 1) {
                // The sync timer is cancelled before finishing so its tasks stop with this screen.
                // Cached init state is then cleared and the welcome screen is opened in relogin
                // mode.
                if (syncTimer != null) syncTimer.cancel();
                ManagerApp.initHelper.clear();
                finish();

                Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
                intent.putExtra("relogin", true);
                startActivity(intent);
            }

        } else if (requestCode == 27) {
            if (resultCode == RESULT_OK) {
                refreshCustomer();
            }
        } else if (requestCode == CustomerDetailActivityNew.Companion.getRequestCode()) {
            if (resultCode == RESULT_OK) {
                refreshCustomer();
            }
        } else if (requestCode == 15) {
            handleSyncResult(resultCode);
        } else if (requestCode == 91 && (resultCode == 1 || resultCode == RESULT_OK)) {
            restartSale();
        } else if (requestCode == 1065) {
            // 顾客支付
            if (resultCode == RESULT_OK) {
                showToast(R.string.customer_pay_success);
                restartSale();
            } else if (resultCode == RESULT_CANCELED) {
                showToast(R.string.pay_fail);
            }
        } else if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("sdkProduct");
                BigDecimal currentPrice = (BigDecimal) data.getSerializableExtra("currentPrice");

                Logger.printChunked("XXXXXXXX currentPrice = " + currentPrice);

                // The old price must be read before setSellPrice overwrites it. The change record
                // then holds both values, e.g. old 10.00 and current 8.50, and the product is
                // persisted with the new price before one unit is added to the cart.
                BigDecimal oldPrice = sdkProduct.getSellPrice();
                sdkProduct.setSellPrice(currentPrice);

                ProductDao db = ProductDao.getInstance();
                db.updateProduct(sdkProduct, 0);

                SdkCurrentPrice sdkCurrentPrice = new SdkCurrentPrice();
                sdkCurrentPrice.setProductUid(sdkProduct.getUid());
                sdkCurrentPrice.setProductBarcode(sdkProduct.getBarcode());
                sdkCurrentPrice.setOldPrice(oldPrice);
                sdkCurrentPrice.setCurrentPrice(currentPrice);
                RamState.sessionData.currentPrices.add(sdkCurrentPrice);

                Product product = new Product(sdkProduct, BigDecimal.ONE);
                cartManager.process(product);
            }
        } else if (requestCode == 6) {   // 注销
            if (resultCode == RESULT_OK) {
                // 注销回到主界面，即登录界面
                Intent intent = new Intent(MainActivity.this, CashierLoginActivity.class);
                intent.putExtra("from", 1);
                startActivity(intent);
                finish();
                // The login flag is cleared after the login screen is started and this screen is
                // finishing.
                RamState.cashierLoggedIn = false;
            } else if (resultCode == 1) {
                ManagerApp.initHelper.clear();
                finish();

                Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
                intent.putExtra("relogin", true);
                startActivity(intent);
            } else if (RamState.isWholesaleIndustry()) {
                ActivityNavigator.openMenu(MainActivity.this);
            }
        } else if (requestCode == 9) {
            if (resultCode == RESULT_OK) {
                int position = data.getIntExtra("position", -1);
                Product product = (Product) data.getSerializableExtra("product");
                // The returned position only distinguishes edit from add. The cart index is
                // searched again by isAllSameProduct, taking the first match. A new product is
                // added; a quantity above zero replaces the entry; zero or less removes it.
                if (position != -1) {
                    int pos = -1;
                    for (int i = 0; i < RamState.sessionData.saleData.products.size(); i++) {
                        Product item = RamState.sessionData.saleData.products.get(i);
                        if (item.isAllSameProduct(product)) {
                            pos = i;
                            break;
                        }
                    }

                    if (pos == -1) {
                        // 原来购物车中没有这种商品，那么还是需要添加进来
                        cartManager.process(product);
                    } else {
                        if (product.getQty().compareTo(BigDecimal.ZERO) > 0) {
                            // 修改后的购物车中商品数量大于0，那么会覆盖原项
                            RamState.sessionData.setProductAt(product, pos);
                        } else {
                            RamState.sessionData.removeProductAt(pos);
                        }
                    }
                } else {
                    cartManager.process(product);
                }
            }
        } else if (requestCode == 14 || requestCode == 253) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                cartManager.process(product);
            }
        } else if (requestCode == 21) {
            if (resultCode == RESULT_OK) {
                SdkCategoryOption SdkCategoryOption = (SdkCategoryOption) data.getSerializableExtra("category");
                // Records the chosen category. Only target 0 switches to category mode; onEnter
                // then runs on whichever handler is current.
                selectedCategoryUid = SdkCategoryOption.getSdkCategory().getUid();
                Logger.printChunked("categoryUid = " + selectedCategoryUid);

                int target = data.getIntExtra("target", 0);
                if (target == 0) {
                    currentHandler = categoryMode;
                }

                currentHandler.onEnter();
                if (selectedCategoryUid == -999L) {
                    ctgLl.setVisibility(View.VISIBLE);
                    initProductList();
                } else {
                    ctgLl.setVisibility(View.GONE);
                    selectedCategory = SdkCategoryOption;
                    titleTv.setText(SdkCategoryOption.geteShopDisplayName());
                    clearProductList();
                    loadProductCursor();

                    // In sale mode 3, the list gets a fresh check adapter bound to the cursor just
                    // loaded for this category.
                    if (RamState.sessionData.saleMode == 3) {
                        checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false);
                        checkProductAdapter.setListener(addProductListener);
                        productLs.setAdapter(checkProductAdapter);
                    }
                }

                // The previous check dialog for this category is offered only in category mode.
                if (currentHandler == categoryMode) {
                    showLastCheckDialog(selectedCategoryUid);
                }
            } else {
                // On cancel, category mode falls back to the default mode. Outside it, wholesale
                // returns to the menu.
                if (currentHandler == categoryMode) {
                    currentHandler.onExit();
                    currentHandler = defaultHandler;
                    currentHandler.onEnter();
                } else if (RamState.isWholesaleIndustry()) {
                    ActivityNavigator.openMenu(MainActivity.this);
                }
            }
        } else if (requestCode == 22) {
            if (resultCode == RESULT_OK) {
                final Product product = (Product) data.getSerializableExtra("product");
                SellingManager mgr = RamState.sessionData;
                int mode = mgr.saleMode;
                // Modes 4 and 9 keep their own list, matched with indexOf (equals). A quantity
                // above zero updates or appends and shows a toast; zero or less removes any
                // existing entry. Totals are recalculated in every branch.
                if (mode == 4 || mode == 9) {
                    BigDecimal qty = product.getQty();
                    int index = mgr.funProducts.indexOf(product);
                    if (qty.compareTo(BigDecimal.ZERO) > 0) {
                        if (index > -1) {
                            mgr.funProducts.set(index, product);
                        } else {
                            mgr.funProducts.add(product);
                        }
                        showToast(R.string.flow_out_add_success);
                    } else {
                        if (index > -1) {
                            mgr.funProducts.remove(index);
                        }
                    }

                    onCaculateEvent(null);
                } else {
                    // The zero-stock check mode saves without stock; other modes use the normal
                    // save.
                    if (currentHandler == checkZeroMode) {
                        mgr.saveFunProductNoStock(product);
                    } else {
                        mgr.saveFunProduct(product);
                    }
                    onCaculateEvent(null);
                }
            }
        } else if (requestCode == 23) {
            if (resultCode == RESULT_OK) {
                // A visible category strip means all categories, so history for -999 is deleted.
                // Otherwise selectedCategory must already be set, which happens when a specific
                // category is chosen.
                if (ctgLl.getVisibility() == View.VISIBLE) {
                    deleteCheckHistory(-999L);
                } else {
                    deleteCheckHistory(selectedCategory.getSdkCategory().getUid());
                }
                currentHandler.onExit();
                currentHandler = defaultHandler;
                currentHandler.onEnter();
            }
        } else if (requestCode == 92) {
            if (resultCode == Activity.RESULT_OK) {
                resetToCategoryMode();
            } else if (resultCode == 1) {
                // Result 1 discards check history for all categories and re-enters the current
                // mode; OK resets to category mode.
                deleteCheckHistory(-999L);
                currentHandler.onEnter();
            }
        } else if (requestCode == 18 || requestCode == 19) {
            if (resultCode == 1) {
                currentHandler.onReset();
            } else if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                SellingManager sellingManager = RamState.sessionData;
                int outerSaleMode = sellingManager.saleMode;
                if (outerSaleMode == 7) {
                    if (product != null) {
                        // In mode 7 the returned product is swapped for the matching list entry
                        // (by SdkProduct equals), so the discard screen gets the entry already
                        // held rather than the returned copy. A null product opens nothing.
                        for (Product tmpProduct : sellingManager.funProducts) {
                            if (tmpProduct.getSdkProduct().equals(product.getSdkProduct())) {
                                product = tmpProduct;
                                break;
                            }
                        }
                        ActivityNavigator.openProductDiscard(MainActivity.this, product);
                    }
                } else if (outerSaleMode != 4 && outerSaleMode != 5 && outerSaleMode != 9) {
                    addProductToCart(product.getSdkProduct());
                } else {
                    // In mode 4, a true result from checkPrice means the listener will open the
                    // check screen once a price is ready. Returning here prevents opening it
                    // twice; otherwise it opens immediately.
                    if (RamState.sessionData.saleMode == 4
                            && FlowOutPriceHelper.checkPrice(this, product, new FlowOutPriceHelper.PriceReadyListener() {
                        @Override
                        public void onPriceReady(Product product) {
                            openProductCheck(product);
                        }
                    }))
                        return;

                    openProductCheck(product);
                }
            }
        } else if (requestCode == 50 || requestCode == 51) {
            if (resultCode == 440) {
                // Result 440 continues a hung receipt. The handler is set to hang-add mode and the
                // sale restarted before the receipt and its customer are attached. An existing
                // customer is replaced only when the receipt has one, and onEnter runs last.
                currentHandler = hangAddMode;
                restartSale();
                RamState.sessionData.hangReceipt = (HangReceipt) data.getSerializableExtra("hangTable");
                if (RamState.sessionData.hangReceipt.getSdkCustomer() != null) {
                    RamState.sessionData.saleData.customer = RamState.sessionData.hangReceipt.getSdkCustomer();
                }
                currentHandler.onEnter();
            } else if (resultCode == 443) {
                // Result 443 and a cancel both just restart the sale.
                restartSale();
            } else if (resultCode == RESULT_CANCELED) {
                restartSale();
            } else if (resultCode == 9875) {
                SdkCustomer sdkCustomer = (SdkCustomer) data.getSerializableExtra("args_customer");
                if (sdkCustomer != null) {
                    RamState.sessionData.saleData.customer = sdkCustomer;
                    refreshCustomer();
                    handleHangReceipts();
                }
            }
        } else if (requestCode == 244) {
            if (resultCode == RESULT_OK) {
                SdkCustomer sdkCustomer = (SdkCustomer) data.getSerializableExtra("args_customer");
                if (sdkCustomer != null) {
                    RamState.sessionData.saleData.customer = sdkCustomer;
                    refreshCustomer();
                    handleHangReceipts();
                }
            }
        } else if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                RamState.sessionData.addProduct(product);
            }
        } else if (requestCode == 55) {
            if (resultCode == RESULT_OK) {
                // The serving badge shows the number of pending push messages and is hidden at
                // zero.
                int amount = GeTuiPushService.messages.size();
                if (amount == 0) {
                    servingQtyTv.setVisibility(View.GONE);
                } else {
                    servingQtyTv.setText("" + amount);
                    servingQtyTv.setVisibility(View.VISIBLE);
                }
            }
        } else if (requestCode == 84) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                List<Product> products = new ArrayList<>(1);
                products.add(product);
                // The label job is given a clone of the printer capabilities and a new String of
                // the currency symbol rather than the shared settings objects.
                PrintJob receipt = new ProductLabelReceipt(products, AppSettings.printerCapabilities.clone(), new String(AppSettings.currencySymbol));
                receipt.setHaveToTrace(true);
                BusService.getInstance().addJob(receipt);

                PrintEvent event = new PrintEvent();
                event.setUid(product.getSdkProduct().getUid());
                event.setClazz(ProductLabelReceipt.class);
                // intValue drops any fraction, so a quantity of 2.7 becomes 2.
                event.setQty(product.getQty().intValue());
                event.setIndex(0);
                event.setStatus(0);
            }
        } else if (requestCode == 94) {
            if (resultCode == RESULT_OK) {
                BigDecimal amount = (BigDecimal) data.getSerializableExtra("amount");
                Logger.error("chl", "amount == " + amount);

                // The request tag is registered before the handover call, and the loading dialog
                // carries the same tag so both can be matched to the response.
                String tag = logTag + "handover";
                addRequestTag(tag);
                commHelper = LoadingDialog.newInstance(tag, ViewUtil.getString2(R.string.handover_ing));
                commHelper.show(this);

                CashierHandover.handover(this, String.valueOf(amount), tag);
            }
        } else if (requestCode == 108) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                BigDecimal qty = product.getQty();
                // Same update-or-remove rule as request 22 in modes 4 and 9, but with no toast.
                // The discard lists and summary are refreshed instead of totals.
                int index = RamState.sessionData.funProducts.indexOf(product);
                if (qty.compareTo(BigDecimal.ZERO) > 0) {
                    if (index > -1) {
                        RamState.sessionData.funProducts.set(index, product);
                    } else {
                        RamState.sessionData.funProducts.add(product);
                    }
                } else {
                    if (index > -1) {
                        RamState.sessionData.funProducts.remove(index);
                    }
                }
                categoryAdapter.notifyDataSetChanged();
                discardProductAdapter.notifyDataSetChanged();
                refreshDiscardSummary();
            }
        } else if (requestCode == 109) {
            if (resultCode == RESULT_CANCELED) {
                categoryAdapter.notifyDataSetChanged();
                discardProductAdapter.notifyDataSetChanged();
                refreshDiscardSummary();
            } else if (resultCode == RESULT_OK) {
                // Confirming clears every discard entry before the discard mode is reset;
                // cancelling only refreshes the lists.
                RamState.sessionData.funProducts.clear();
                resetDiscardMode();
            }
        } else if (requestCode == 110) {
            // 0 and -1 are the platform values of RESULT_CANCELED and RESULT_OK.
            if (resultCode == 0) {
                onCaculateEvent(null);
                refreshDiscardSummary();
            } else if (resultCode == -1) {
                resetAfterExit();
            }
        } else if (requestCode == 194) {
            if (resultCode == RESULT_OK) {
                isPaused = true;
            } else {
                // Any result other than OK falls back to sale mode 1 and reloads categories.
                SellingManager mgr = RamState.sessionData;
                mgr.saleMode = 1;
                mgr.loadCategory();
            }
        } else if (requestCode == 29 || requestCode == 56 || requestCode == 20 || requestCode == 118
                || requestCode == 228 || requestCode == 93 || requestCode == 87 || requestCode == 105
                || requestCode == 147 || requestCode == 157 || requestCode == 158 || requestCode == 163) {
            // For these screens, wholesale returns to the menu whatever the result code.
            if (RamState.isWholesaleIndustry()) {
                ActivityNavigator.openMenu(MainActivity.this);
            }
        } else if (requestCode == 142) {
            restartSale();
        } else if (requestCode == 170) {
            if (resultCode == RESULT_OK) {
                int choosePosition = data.getIntExtra("choosePosition", -1);
                if (choosePosition > -1) {
                    // The candidate must be fetched before the list is cleared, since clearing
                    // drops it.
                    Product product = RamState.sessionData.saleData.candidateProducts.get(choosePosition);
                    RamState.sessionData.saleData.candidateProducts.clear();
                    RamState.sessionData.addChosenProduct(product);
                }
            }
        } else if (requestCode == 176) {
            // Shares the sync result handling used for request 15.
            handleSyncResult(resultCode);
        } else if (requestCode == 10086) {
            SellingManager mgr = RamState.sessionData;
            mgr.saleMode = 1;
            mgr.loadCategory();
        } else if (requestCode == 206) {
            onCaculateEvent(null);
        }
    }

    /**
     * Hang-add mode reuses the default mode setup, then sets sale mode 6, hides the hang and
     * serving controls and relabels the title and checkout button.
     */
    class HangAddMode extends DefaultMode {
        @Override
        public void onEnter() {
            super.onEnter();
            leftIv.setImageResource(R.drawable.white_back);
            RamState.sessionData.saleMode = 6;
            titleTv.setText(R.string.hang_add);
            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            hangTv.setVisibility(View.GONE);
            checkoutTv.setText(R.string.hang_add);
        }
    }
}
