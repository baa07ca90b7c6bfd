package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ActivityNavigator;
import app.common.util.ResourceUtil;
import app.customer.StockTakingApi;
import app.customer.WebOrderHelper;
import app.data.dao.CategoryCheckCounter;
import app.data.dao.DatabaseHelper;
import app.data.dao.OrderCache;
import cn.valririo.www.database.ProductDao;
import app.download.ApkDownloader;
import app.http.queue.ResponseListener;
import app.log.Logger;
import app.takeout.verify.WebOrderExecutor;
import app.util.DeviceUtil;
import app.util.ListUtils;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.checkout.ShoppingCarFunActivity;
import cn.valririo.www.android_phone_pos.activity.chineseFood.ChineseFoodMainView;
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog2;
import cn.valririo.www.android_phone_pos.activity.main.mode.MainMode;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.weborder.SingleItemSelectDialog;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newHys.adapter.ProductCursorAdapter;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.Productorder;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SingleItemSelectBean;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

// This file is an excerpt of MainActivity. It holds the fields of the main screen, the setup of
// its listeners and adapters, the product and category list handling, and the dialogs and
// handlers that go with them.
// Members used here but declared in other parts of the class:
//   TextView checkoutTv
//   ImageView hangGetIv
//   TextView hangTv
//   ImageView leftIv
//   RelativeLayout servingLl
//   AutofitTextView titleTv
//   private void restoreCheckHistory(long uid)
//   private void initProductList()
//   private void deleteCheckHistory(long uid)
//   private void clickAddProduct(long uid, ImageView addIv, ImageView removeIv)
//   private void loadProductCursor()
//   private void openProductCheck(Product product, List<SdkProductCK> list)
//   public void onComboItemClick(int position)
//   class DefaultMode
//   class CheckZeroMode
//   class DiscardModeBase
public class MainActivity extends ShoppingCarFunActivity {
    private CategoryAdapter categoryAdapter;
    private MainProductCursorAdapter cursorAdapter;
    private CheckProductCursorAdapter checkProductAdapter;
    private FlowProductCursorAdapter flowProductAdapter;
    private DiscardProductCursorAdapter discardProductAdapter;
    private MenuItemListener flowHelper;
    private ProductImageListener categoryListener;
    private ProductImageListener addProductListener;
    private MainProductAdapter baseListAdapter;
    private MenuItemListener bulkCallback;
    /**
     * The active screen mode; product clicks from the pass list are routed to it.
     */
    MainMode currentHandler;
    private CheckZeroMode checkZeroMode;
    private DiscardModeBase flowOutState;
    private ProductCursorAdapter hysAdapter;
    private Timer syncTimer;
    private TimerTask refreshTask;
    /**
     * Count of items still waiting; only declared in this part of the class.
     */
    private int pendingCount;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    @Bind(R.id.hys_title_bar_rv)
    RecyclerView hysTitleBarRv;
    private View emptyView;
    private ChineseFoodMainView chineseFoodHelper;
    private PopupWindow popupWindow;
    @Bind(R.id.product_gv)
    GridView productGv;
    @Bind(R.id.product_ls)
    ListView productLs;
    private SdkCategoryOption selectedCategory;
    /**
     * Cursor owned by this activity: closed in clearProductList and replaced by loadProductCursor
     * when the category changes.
     */
    private Cursor productCursor;
    /**
     * Time of the last accepted add click, used for the 30 ms debounce.
     */
    private long lastClickTime = 0;
    ProductDao cacheHelper = ProductDao.getInstance();
    private ApkDownloader apkDownloader = null;

    class HangAddMode extends DefaultMode {

        @Override
        public void onEnter() {
            // super.onEnter runs first so the default title bar is set up, and this mode then
            // overrides the sale mode, title and hidden views.
            super.onEnter();

            leftIv.setImageResource(R.drawable.white_back);
            // Sale mode 6 is one of the modes that open ProductDetailActivity when a single
            // variant is picked in onImageClick.
            RamState.sessionData.saleMode = 6;
            titleTv.setText(R.string.hang_add);
            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            hangTv.setVisibility(View.GONE);
            checkoutTv.setText(R.string.hang_add);
        }
    }

    private void initListeners() {
        flowHelper = new MenuItemListener() {

            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemLongClick(int position) {
                deleteComboGroup(position);
            }

            @Override
            public void bindImages(int position, ImageView addIv, ImageView removeIv) {
                // The == compares object identity: this reacts only when selectedCategory is the
                // very first option object and combo groups exist.
                if (RamState.sessionData.comboGroups.size() > 0 && selectedCategory == RamState.categoryOptions.get(0)) {
                    onComboItemClick(position);
                }
            }

            private void deleteComboGroup(int groupPosition) {
                // This stops after deleting the first matching group, so the loop never carries on
                // with indexes that the deletion has shifted.
                SdkPromotionComboGroup comboGroup = RamState.sessionData.comboGroups.get(groupPosition);
                int len = RamState.sessionData.groupProducts.size();
                for (int i = 0; i < len; i++) {
                    GroupProduct groupProduct = RamState.sessionData.groupProducts.get(i);
                    // Group products that have a main product are skipped. Only a group's own
                    // entry is matched against the combo rule's uid.
                    if (groupProduct.getMainProduct() != null) {
                        continue;
                    }

                    Long groupUid = groupProduct.getGroupUid();
                    if (groupUid != null && groupUid == comboGroup.getSdkPromotionRule().getUid()) {
                        RamState.sessionData.deleteGroup(i, true);
                        return;
                    }
                }
            }
        };

        categoryListener = new ProductImageListener() {
            @Override
            public void onSelect(long uid) {
                selectProductByUid(uid);
            }

            @Override
            public void bindImages(long id, ImageView addIv, ImageView removeIv) {
                clickAddProduct(id, addIv, removeIv);
            }

            @Override
            public void onImageClick(long productUid) {
                ProductDao productDao = ProductDao.getInstance();
                SdkProduct queryProduct = productDao.queryProductByUid(productUid);
                if (queryProduct == null) {
                    showToastText(getString(R.string.product_not_exist));
                    return;
                }

                String barcode = queryProduct.getFirstPartBarcode();
                Product mProduct = new Product(queryProduct, RamState.getQuantityStep(queryProduct));
                mProduct.setShowBarcode(barcode);

                // A barcode containing "-" is looked up by prefix. No match shows a toast, several
                // matches open the selection screen, and exactly one match is handled by sale
                // mode. The cursor is closed after any of these outcomes.
                if (barcode.contains("-")) {
                    Cursor productCursor = productDao.queryProductCursor(barcode, 1, RamState.sessionData.saleMode);
                    if (productCursor != null) {
                        if (productCursor.getCount() == 0) {
                            showToastText(getString(R.string.product_not_exist));
                        } else if (productCursor.getCount() > 1) {
                            Intent intent = new Intent(MainActivity.this, PopProductSelectActivity.class);
                            intent.putExtra("preBarcode", barcode);
                            intent.putExtra("searchType", 1);
                            intent.putExtra("target", 1);
                            ActivityNavigator.launchProductSelectIfAllowed(MainActivity.this, intent);
                        } else {
                            switch (RamState.sessionData.saleMode) {
                                case 1:
                                case 2:
                                case 6:
                                    Intent i = new Intent();
                                    i.setClass(MainActivity.this, ProductDetailActivity.class);
                                    i.putExtra("product", mProduct);
                                    ActivityNavigator.startIntentRequest9(MainActivity.this, i);
                                    break;
                                case 3:
                                    // The bound values are the product's category uid for syncUid
                                    // and the product uid for uid. Only check rows with no plan
                                    // and no participant are returned.
                                    List<SdkProductCK> sdkProductCKs = CategoryCheckCounter.getInstance().queryCheckProducts("syncUid=? AND uid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ",
                                            new String[]{queryProduct.getSdkCategory().getUid() + "", queryProduct.getUid() + ""});
                                    openProductCheck(mProduct, sdkProductCKs);
                                    break;
                                default:
                                    break;
                            }
                        }

                        productCursor.close();
                    }
                } else {
                    // barcodeIndex stays -1 when the product is not in the cart. Otherwise it and
                    // the quantity come from the first cart line with the same uid.
                    int barcodeIndex = -1;
                    long qty = RamState.sessionData.saleData.products.size();
                    for (int i = 0; i < qty; i++) {
                        if (RamState.sessionData.saleData.products.get(i).getSdkProduct().getUid() == productUid) {
                            barcodeIndex = i;
                            mProduct.setQty(RamState.sessionData.saleData.products.get(i).getQty());
                            break;
                        }
                    }

                    Intent i = new Intent();
                    i.setClass(MainActivity.this, ProductDetailActivity.class);
                    i.putExtra("product", mProduct);
                    i.putExtra("position", barcodeIndex);
                    ActivityNavigator.startIntentRequest9(MainActivity.this, i);
                }
            }

            @Override
            public void onRemove(long id) {

            }
        };

        addProductListener = new ProductImageListener() {
            @Override
            public void onSelect(long id) {

            }

            @Override
            public void bindImages(long id, ImageView addIv, ImageView removeIv) {

            }

            @Override
            public void onRemove(long id) {

            }

            @Override
            public void onImageClick(long productUid) {
                // Clicks less than 30 ms after the previous one are dropped. lastClickTime is
                // updated only by clicks that pass this check.
                if (System.currentTimeMillis() - lastClickTime < 30) {
                    return;
                }

                lastClickTime = System.currentTimeMillis();

                SdkProduct sdkProduct = cacheHelper.queryProductByUid(productUid);
                if (sdkProduct == null) {
                    System.out.println("clickAddProduct product not found: " + productUid);
                    showToastRes(R.string.product_not_found);
                    return;
                }

                String barcode = sdkProduct.getFirstPartBarcode();
                Product mProduct = new Product(sdkProduct, RamState.getQuantityStep(sdkProduct));
                mProduct.setShowBarcode(barcode);
                // Case products go to their own screen and skip the check-history lookup.
                if (sdkProduct.getIsCaseProduct() == 1) {
                    ActivityNavigator.openIsCaseProduct(MainActivity.this, mProduct);
                    return;
                }

                List<SdkProductCK> sdkProductCKs = CategoryCheckCounter.getInstance().
                        queryCheckProducts("syncUid=? AND uid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ", new String[]{sdkProduct.getSdkCategory().getUid() + "", sdkProduct.getUid() + ""});
                openProductCheck(mProduct, sdkProductCKs);
            }
        };

        bulkCallback = new MenuItemListener() {
            @Override
            public void onItemClick(int position) {
                Product product = RamState.sessionData.passProducts.get(position);
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, ProductDetailActivity.class);
                intent.putExtra("product", product);
                ActivityNavigator.startIntentRequest9(MainActivity.this, intent);
            }

            @Override
            public void onItemLongClick(int position) {
                // Long clicks and add clicks are debounced, but a plain item click is not.
                // position indexes passProducts.
                if (DeviceUtil.isFastClick()) {
                    return;
                }

                Product product = RamState.sessionData.passProducts.get(position);
                RamState.sessionData.subtractProduct(product.getSdkProduct());
            }

            @Override
            public void bindImages(int position, ImageView addIv, ImageView removeIv) {
                if (DeviceUtil.isFastClick()) {
                    return;
                }

                Product product = RamState.sessionData.passProducts.get(position);
                // Adding goes through the current mode, so behaviour follows whichever MainMode is
                // active.
                currentHandler.onProductClick(product);
            }
        };
    }

    private void clearProductList() {
        // The adapter is detached before the cursor is closed so the list never reads from a
        // closed cursor. The field is cleared only when the cursor was still open; a cursor that
        // was already closed stays referenced until the next load replaces it.
        productLs.setAdapter(null);
        if (productCursor != null && !productCursor.isClosed()) {
            productCursor.close();
            productCursor = null;
        }
    }

    private void loadCategoryProducts(long categoryUid) {
        // Counts check rows for this category that have no plan and no participant. With none, the
        // category's check history is deleted; otherwise it is restored.
        long count = DatabaseHelper.countRows("product_check", "syncUid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ", new String[]{categoryUid + ""});
        if (count == 0) {
            deleteCheckHistory(categoryUid);
        } else {
            restoreCheckHistory(categoryUid);
        }
    }

    private void onStockSynced() {
        // Posted to the UI thread because the views and toasts below must be touched there.
        // Loading is dismissed only while the activity is resumed.
        runOnUiThread(new Runnable() {
            public void run() {
                initProductList();
                if (resumed) {
                    dismissLoading();
                }

                showToastRes(R.string.get_stock_ok);
                StockTakingApi.lastId = System.currentTimeMillis();
            }
        });
    }

    private void loadProductsForCategory(long categoryUid) {
        // -999 loads every top-level category and then its children from categoryOptionMap. Only
        // one level of children is visited.
        if (categoryUid == -999) {
            for (SdkCategoryOption categoryOption : RamState.categoryOptions) {
                long uid = categoryOption.getSdkCategory().getUid();
                loadCategoryProducts(uid);
                List<SdkCategoryOption> options = RamState.categoryOptionMap.get(uid);
                if (ListUtils.isNotEmpty(options)) {
                    for (SdkCategoryOption categoryOption1 : options) {
                        loadCategoryProducts(categoryOption1.getSdkCategory().getUid());
                    }
                }
            }

        } else {
            loadCategoryProducts(categoryUid);
        }
    }


    private void chooseDeliverGoodsType(String orderNo) {
        WebOrderHelper.queryDeliverGoodsTypes("ShunFeng", 104, new ResponseListener() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                if (!apiRespondData.isSuccess()) {
                    String[] messages = apiRespondData.getMessages();
                    Logger.error("chl", " error message : " + messages);
                    // Only the first server message is shown; an empty or null array shows
                    // nothing.
                    if (messages != null && messages.length > 0) {
                        ManagerApp.getInstance().showMessage(messages[0]);
                    }
                } else {
                    final DeliverGoodsType deliverGoodsType = (DeliverGoodsType) apiRespondData.getResult();

                    if (deliverGoodsType != null && !ListUtils.isEmpty(deliverGoodsType.getCargoTypes())) {
                        final List<DeliverGoodsType.CargoTypesBean> cargoTypes = deliverGoodsType.getCargoTypes();

                        ArrayList<SingleItemSelectBean> list = new ArrayList<>();
                        // Beans are added in cargoTypes order, so the position the dialog returns
                        // indexes cargoTypes directly.
                        for (int i = 0; i < cargoTypes.size(); i++) {
                            SingleItemSelectBean bean = new SingleItemSelectBean(cargoTypes.get(i).getTypeName());
                            list.add(bean);
                        }

                        BaseDialogFragment baseDialogFragment = SingleItemSelectDialog.newInstance(ResourceUtil.getString2(R.string.title_deliver_goods_type), ResourceUtil.getString2(R.string.deliver), list, -1);
                        baseDialogFragment.showFromActivity(activeInstance);
                        baseDialogFragment.setListener(new BaseDialogFragment.DialogListener() {
                            @Override
                            public void onOpened() {

                            }

                            @Override
                            public void onResult(Intent data) {
                                int position = data.getIntExtra("defaultPosition", -1);
                                int cargoType = cargoTypes.get(position).getType();

                                // Only the first order returned for this order number is updated.
                                // It is set to state 102 with the chosen cargo type and enqueued
                                // as a one-item list.
                                List<ProductOrderAndItems> orderAndItemList = OrderCache.getInstance().queryOrderItems("orderNo=?", new String[]{orderNo}, 1);
                                if (ListUtils.isNotEmpty(orderAndItemList)) {
                                    Productorder productorder = orderAndItemList.get(0);
                                    productorder.setState(102);
                                    productorder.setCargoType(cargoType);
                                    List<Productorder> productorders = new ArrayList<>();
                                    productorders.add(productorder);
                                    WebOrderExecutor.getInstance().enqueue(productorders);
                                }
                            }

                            @Override
                            public void onCancelled() {

                            }
                        });
                    } else {
                        showToastRes(R.string.can_not_get_message);
                    }

                }
            }

            @Override
            public void error(ApiRespondData apiRespondData) {

            }
        });
    }

    private void notifyChineseFoodItem(int position) {
        // The Chinese-food view is optional, so calls are ignored while it is not set.
        if (chineseFoodHelper != null) {
            chineseFoodHelper.setRootVisibility(position);
        }
    }

    private void initTitleBar() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hysTitleBarRv.setLayoutManager(manager);

        // The title bar adapter gets ctgLs so that picking a title can act on the category list.
        TitleCategoryAdapter adapter = new TitleCategoryAdapter(this, ctgLs);
        hysTitleBarRv.setAdapter(adapter);
    }

    private void switchCategory(SdkCategoryOption category) {
        // A category uid of 0 is not loaded here. Instead the first row of ctgLs is clicked
        // programmatically, so the list's own item-click handling does the selection.
        if (category.getCategoryUid() == 0) {
            SdkCategoryOption option = RamState.categoryOptions.get(0);
            ctgLs.performItemClick(null, 0, 0);
        } else {
            // The order matters: the new category is stored, the old cursor is closed, and only
            // then is a new cursor loaded and wrapped in an adapter. loadProductCursor is expected
            // to fill productCursor, and every branch below reads it.
            selectedCategory = category;
            clearProductList();
            loadProductCursor();

            // Only the default grid and list branches switch visibility between productGv and
            // productLs. The check, discard and flow adapters go into productLs whatever the
            // current visibility is.
            switch (RamState.sessionData.saleMode) {
                case 3:
                    checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false);
                    checkProductAdapter.setProductListener(addProductListener);
                    productLs.setAdapter(checkProductAdapter);
                    break;
                case 7:
                    discardProductAdapter = new DiscardProductCursorAdapter(this, productCursor, false);
                    discardProductAdapter.setProductListener(categoryListener);
                    productLs.setAdapter(discardProductAdapter);
                    break;
                default:
                    if (RamState.sessionData.saleMode == 4 || RamState.sessionData.saleMode == 5 || RamState.sessionData.saleMode == 9) {
                        flowProductAdapter = new FlowProductCursorAdapter(this, productCursor, false);
                        flowProductAdapter.setProductListener(categoryListener);
                        productLs.setAdapter(flowProductAdapter);
                    } else {
                        if (AppSettings.ticketFunction == 4) {
                            hysAdapter = new ProductCursorAdapter(this, productCursor, false);
                            hysAdapter.setProductListener(categoryListener);
                            productGv.setAdapter(hysAdapter);

                            productGv.setVisibility(View.VISIBLE);
                            productLs.setVisibility(View.GONE);
                        } else {
                            cursorAdapter = new MainProductCursorAdapter(this, productCursor, false);
                            cursorAdapter.setListener(categoryListener);
                            productLs.setAdapter(cursorAdapter);
                            productGv.setVisibility(View.GONE);
                            productLs.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
            }
        }
    }

    private void showInstallAppDialog() {
        BaseDialogFragment warningDialog = WarningDialog2.newInstance(getString(R.string.hint_apk_install_now), ResourceUtil.getString2(R.string.message_install_app_hint));
        warningDialog.showFromActivity(activeInstance);
        warningDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onOpened() {
            }

            @Override
            public void onResult(Intent data) {
                // apkDownloader starts as null and has to be assigned before the user confirms
                // this dialog.
                apkDownloader.installApk();
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    private void handleRequestError(ApiRespondData respondData) {
        // With no Volley error the server answered, so its own error text is shown. A network
        // failure gets the full handler only while resumed and a plain toast otherwise.
        if (respondData.getVolleyError() == null) {
            showToastText(respondData.getAllErrorMessage());
        } else {
            if (resumed) {
                NetworkErrorHandler.getInstance().handleNetError(this);
            } else {
                showToastRes(R.string.net_error_warning);
            }
        }
    }


    /**
     * 检查是否有使用积分兑换的商品
     *
     * @return 若有返回true，否则返回false
     */
    public boolean checkExProductConfirm() {
        // A dialog is shown only while exProductChoice is 0, and only for the first cart product
        // that can use a points exchange. Every dialog outcome, including just opening it, sets
        // the choice to 1 or -1 before calling this method again. That repeat call therefore opens
        // no second dialog and returns false. A return of true means a dialog is now showing.
        for (Product p : RamState.sessionData.saleData.products) {
            SdkProduct spd = p.getSdkProduct();
            if (RamState.sessionData.saleData.exProductChoice == 0 && RamState.sessionData.canUsePointsExchange(spd)) {
                final BaseDialogFragment dialog = WarningDialog2.newInstanceByTitleMsgRes(R.string.warning, R.string.confirm_use_ex_product);
                dialog.setListener(new BaseDialogFragment.DialogListener() {

                    @Override
                    public void onOpened() {
                        // The choice becomes non-zero as soon as the dialog opens, so a repeat
                        // check while it is still visible finds no undecided state.
                        RamState.sessionData.saleData.exProductChoice = -1;
                        RamState.sessionData.delayRecalculateDiscount();
                        checkExProductConfirm();
                    }

                    @Override
                    public void onResult(Intent data) {
                        RamState.sessionData.saleData.exProductChoice = 1;
                        RamState.sessionData.delayRecalculateDiscount();
                        checkExProductConfirm();
                    }

                    @Override
                    public void onCancelled() {
                        RamState.sessionData.saleData.exProductChoice = -1;
                        RamState.sessionData.delayRecalculateDiscount();
                        checkExProductConfirm();
                    }
                });
                dialog.showFromActivity(MainActivity.this);

                return true;
            }
        }

        return false;
    }

    public void stopSyncTask() {
        Logger.printChunked("stopCheckSyncTask");
        // Both are null-checked because sync may never have been started. A cancelled
        // java.util.Timer cannot schedule again, so a new Timer is needed to restart sync.
        if (refreshTask != null) {
            refreshTask.cancel();
        }

        if (syncTimer != null) {
            syncTimer.cancel();
        }
    }

    public void selectProductByUid(long uid) {
        if (DeviceUtil.isFastClick()) {
            return;
        }

        SdkProduct sdkProduct = RamState.sessionData.findSdkProductByUid(uid);
        if (sdkProduct == null) {
            showToastRes(R.string.product_has_changed);
        } else {
            String barcode = sdkProduct.getBarcode();
            // For a variant barcode the prefix is kept up to and including the dash, so "1234-02"
            // becomes "1234-". Cart lines match if their barcode contains this text anywhere, or
            // if they hold the same product.
            int i = barcode.indexOf("-");
            if (i > -1) {
                barcode = barcode.substring(0, i + 1);
            }

            ArrayList<Product> products = new ArrayList<>(4);
            for (Product p : RamState.sessionData.saleData.products) {
                if (p.getSdkProduct().getBarcode().contains(barcode) || sdkProduct.equals(p.getSdkProduct())) {
                    products.add(p);
                }
            }

            // One match is subtracted directly. Several matches are stored in matchedProducts for
            // the preset selection screen. No match does nothing.
            if (products.size() == 1) {
                RamState.sessionData.subtractProduct(products.get(0).getSdkProduct());
            } else if (products.size() > 1) {
                RamState.sessionData.saleData.matchedProducts = products;
                ActivityNavigator.openPresetProductSelect(this, barcode);
            }
        }
    }
}
