/*
 * Scans barcodes with the camera and builds a list of products with quantities, shared through
 * RamState.sessionData.funProducts. Each decoded barcode is first tried as a scale barcode by
 * tryLookupResult, then as a plain barcode by lookupBarcode. One match is added or merged at the
 * head of the list by addOrMergeProduct, several matches open a selection screen, and none offers
 * to create a product after a cashier authority check. Results from the selection, add and edit
 * screens return through onActivityResult and go through the same merge, replace or remove logic.
 * currentProduct is reset to the list head after each add, merge or change at position 0, and the
 * floating button adds one to it.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.SettingsStore;
import app.common.util.ActivityNavigator;
import app.common.util.ScaleBarcodeParser;
import app.common.util.ViewUtil;
import cn.valririo.www.database.ProductDao;
import app.data.dao.SupplierDao;
import app.log.Logger;
import app.util.DeviceUtil;
import app.util.ProductFactory;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.view.AnimPopupWindow;
import cn.valririo.www.android_phone_pos.view.DragFloatActionButton;
import cn.valririo.www.android_phone_pos.view.RecyclerViewItemDecoration;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSupplier;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.Size;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.grantland.widget.AutofitTextView;

public class FlowScanSearchActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.input_manual_iv)
    ImageView inputManualIv;
    @Bind(R.id.barcode_v)
    CompoundBarcodeView barcodeV;
    @Bind(R.id.product_recycler)
    RecyclerView productRecyclerView;
    @Bind(R.id.fab)
    DragFloatActionButton fab;
    @Bind(R.id.scan_rect_iv)
    ImageView scan_rect_iv;

    /**
     * Created in onCreate and played once for each scan the callback accepts.
     */
    private BeepManager beepManager;
    private FlowInProductAdapter adapter;
    private List<Product> productList;
    /**
     * Stays null while the list is empty; the floating button refuses to act in that state.
     */
    private Product currentProduct;
    /**
     * Taken from products returned by the edit screen and given to newly scanned products that
     * come without a supplier.
     */
    private SdkSupplier lastSupplier;
    private AnimPopupWindow tipPopup;
    /**
     * Mirrors the torch state toggled from the title bar; the torch starts off.
     */
    private boolean torchOn = false;
    /**
     * Parse result of the last scale barcode. It is kept when several products match, so their
     * quantity and weight can be applied when the selection screen answers with request 8, and it
     * is cleared once used.
     */
    private ScaleBarcodeParser.ParsedBarcode pendingLookup;

    /**
     * Read from the "typeSupplier" extra. Value 2 turns on supplier display and grouping, which
     * forces full refreshes instead of per-item notifications.
     */
    private int supplierType = 0;

    /**
     * Listener for the "product not found" warning; it keeps the scanned barcode so the add screen
     * can open with it filled in.
     */
    private class ScanAuthCallback implements BaseDialogFragment.DialogListener {
        private String barcode;

        ScanAuthCallback(String currScanKey) {
            barcode = currScanKey;
        }

        /**
         * Used when the logged-in cashier lacks the authority: a successful verification opens the
         * add screen, and cancelling does nothing.
         */
        private class AuthResultCallback implements CashierAuthDialog.AuthCallback {
            private AuthResultCallback() {
            }

            @Override // cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog.AuthCallback
            public void onCancel() {
            }

            @Override // cn.valririo.www.android_phone_pos.activity.comm.CashierAuthDialog.AuthCallback
            public void onCashierVerified(SdkCashier cashier) {
                searchBarcode(barcode);
            }
        }


        @Override // cn.valririo.www.android_phone_pos.base.BaseDialogFragment.DialogListener
        public void onOpened() {

        }

        @Override // cn.valririo.www.android_phone_pos.base.BaseDialogFragment.DialogListener
        public void onCancelled() {

        }

        @Override // cn.valririo.www.android_phone_pos.base.BaseDialogFragment.DialogListener
        public void onResult(Intent data) {
            // The same authority code is checked here and requested from CashierAuthDialog, so
            // either path ends in searchBarcode with the stored barcode.
            if (RamState.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
                searchBarcode(barcode);
            } else {
                CashierAuthDialog authCheck = CashierAuthDialog.newInstance(1393235727077015344L);
                authCheck.setAuthCallback(new AuthResultCallback());
                authCheck.showFromActivity(FlowScanSearchActivity.this);
            }
        }
    }

    final void searchBarcode(String barcode) {
        ActivityNavigator.openProductAdd(this, barcode);
    }

    /**
     * Must run before setupRecyclerView, because the adapter is built on productList.
     */
    private void loadInitialData() {
        Intent intent = getIntent();
        supplierType = intent.getIntExtra("typeSupplier", 0);
        // Holds the shared list itself, so every change here is also seen through
        // RamState.sessionData.funProducts.
        productList = RamState.sessionData.funProducts;
    }

    private void setupRecyclerView() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        productRecyclerView.setLayoutManager(llm);
        RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration(1, ViewUtil.getDimenPixelSize(R.dimen.main_product_padding));
        productRecyclerView.addItemDecoration(decoration);

        // The adapter works on the same list object, so every list mutation below is followed by a
        // matching notify call.
        adapter = new FlowInProductAdapter(productList, productRecyclerView);
        adapter.setFirstItemActivated(true);
        if (supplierType == 2) {
            adapter.setShowSupplierInfo(true);
        }
        productRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Logger.error("chl", "position === " + position);
                // Opens the edit screen for the tapped product; the edited copy comes back through
                // onActivityResult.
                openProductCheck(productList.get(position));
            }
        });

        // 当商品列表不为空时，将第一项设置为当前商品
        if (productList.size() > 0) {
            currentProduct = productList.get(0);
        }
    }

    /**
     * Whether a product is already listed is decided by Product.equals through contains and
     * indexOf. A match has its quantity summed and ends up at position 0; a new product is
     * inserted at position 0.
     */
    private void addOrMergeProduct(Product product) {
        if (productList.contains(product)) {
            int index = productList.indexOf(product);
            Product existing = productList.get(index);
            SdkSupplier newProductSupplier = product.getSdkProduct().getSdkSupplier();
            // An incoming product with no usable supplier (null, uid 0 or no name) inherits the
            // listed product's supplier, so a merge does not erase it.
            if (newProductSupplier == null || newProductSupplier.getUid() == 0 || newProductSupplier.getName() == null) {
                product.getSdkProduct().setSdkSupplier(existing.getSdkProduct().getSdkSupplier());
            }

            // At the head the listed object is updated in place, so it keeps its own supplier and
            // the incoming object is dropped.
            if (index == 0) {
                productList.get(index).setQty(existing.getQty().add(product.getQty()));
                adapter.notifyItemChanged(0);
            } else {
                productList.remove(index);
                adapter.notifyItemRemoved(index);

                // Elsewhere the incoming object replaces the listed one with the summed quantity,
                // for example listed 2 at index 3 plus scanned 1 gives 3 at index 0.
                product.setQty(existing.getQty().add(product.getQty()));
                productList.add(0, product);
                if (supplierType == 2) {
                    // Grouping can reorder rows, so per-item notifications would not match; the
                    // whole list is redrawn.
                    adapter.groupBySupplier();
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyItemInserted(0);
                }

                if (productList.size() > 1) {
                    // The row that was previously first, now at position 1, is redrawn, because
                    // the adapter styles the first item differently.
                    adapter.notifyItemChanged(1);
                }
            }
        } else {
            SdkSupplier newProductSupplier = product.getSdkProduct().getSdkSupplier();
            // A supplier with a nonzero uid is reloaded from SupplierDao among enabled rows only;
            // if none is found, the supplier is cleared. A null supplier or uid 0 is left
            // unchanged.
            if (newProductSupplier != null && newProductSupplier.getUid() != 0) {
                List<SdkSupplier> suppliers = SupplierDao.getInstance().query(
                        "uid=? AND enable=?",
                        new String[]{"" + newProductSupplier.getUid(), "1"}
                );
                if (suppliers.size() > 0) {
                    SdkSupplier supplier = suppliers.get(0);
                    product.getSdkProduct().setSdkSupplier(supplier);
                } else {
                    product.getSdkProduct().setSdkSupplier(null);
                }
            }

            productList.add(0, product);
            if (supplierType == 2) {
                adapter.groupBySupplier();
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyItemInserted(0);
            }
            if (productList.size() > 1) {
                adapter.notifyItemChanged(1);
            }
        }
        // After every call the head of the list is the product just added or merged.
        currentProduct = productList.get(0);
    }

    /**
     * decodeSingle delivers one result and then stops decoding, so each accepted scan re-arms the
     * view through resumeScanDelayed.
     */
    private final BarcodeCallback barcodeCallback = new BarcodeCallback() {
        private long lastScanTime;

        @Override
        public void barcodeResult(BarcodeResult barcodeResult) {
            long now = System.currentTimeMillis();
            // Results within 1000 ms of the last accepted one are dropped. lastScanTime starts at
            // 0, so the first scan always passes.
            if (now - lastScanTime > 1000) {
                lastScanTime = now;
                // Camera pauses while the barcode is handled, so dialogs or screens opened by the
                // lookup don't get overlapping results.
                barcodeV.pause();
                beepManager.playBeepSoundAndVibrate();
                String barcodeResultStr = barcodeResult.getText().trim();
                String barcode = StringUtil.normalize(barcodeResultStr);
                // Scale barcodes take priority; the plain barcode search runs only when
                // tryLookupResult did not handle the code.
                boolean isProcessed = tryLookupResult(barcode);
                if (!isProcessed) {
                    lookupBarcode(barcode);
                }
                Logger.error("chl", "keyCOde === " + barcode);
                // Resumes one second later, matching the 1000 ms gap the check above enforces.
                resumeScanDelayed(1000);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> list) {
        }
    };

    /**
     * The timer runs on the io scheduler and delivers on the main thread because it touches views.
     * The subscription is not kept, so it can still fire after the activity pauses or finishes;
     * the guard skips re-arming then.
     */
    @SuppressLint("CheckResult")
    private void resumeScanDelayed(int ms) {
        io.reactivex.Observable.timer(ms, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        if (!isFinishing() && resumed && activeInstance != null) {
                            barcodeV.decodeSingle(barcodeCallback);
                            barcodeV.resume();
                        }
                    }
                });
    }

    /**
     * Empty barcodes and a null cursor return without any feedback. The cursor count picks the
     * outcome: 0 shows the warning with skip and add choices, 1 merges the product, and more opens
     * PopProductSelectActivity, whose choice is handled in onActivityResult.
     */
    private void lookupBarcode(String barcode) {
        if (TextUtils.isEmpty(barcode)) {
            return;
        }
        ProductDao productDao = ProductDao.getInstance();
        Cursor cursor = productDao.searchByBarcode(barcode, 1, RamState.sessionData.saleMode);

        if (cursor == null) {
            return;
        }
        if (cursor.getCount() == 0) {
            WarningDialog warning = WarningDialog.newInstance(getString(R.string.barcode_product_not_found, barcode));
            warning.setCancelText(getString(R.string.skip));
            warning.setOkText(getString(R.string.menu_product_add));
            warning.setListener(new ScanAuthCallback(barcode));
            warning.showFromActivity(this);
        } else if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            Product product = productDao.readProduct(cursor);
            // A product without a supplier takes the one last confirmed on the edit screen.
            if (product.getSdkProduct().getSdkSupplier() == null && lastSupplier != null) {
                product.getSdkProduct().setSdkSupplier(lastSupplier);
            }
            addOrMergeProduct(product);
        } else {
            Intent intent = new Intent(this, PopProductSelectActivity.class);
            intent.putExtra("searchType", 1);
            intent.putExtra("preBarcode", barcode);
            intent.putExtra("target", 0);
            ActivityNavigator.launchProductSelectIfAllowed(this, intent);
        }
        // Reached on every path with a non-null cursor, so each cursor opened here is closed.
        cursor.close();
    }

    /**
     * Sends the product, a source tag and supplierType to PopProductCheckActivity; the returned
     * product is matched back to the list by equals.
     */
    private void openProductCheck(Product product) {
        Intent intent = new Intent(this, PopProductCheckActivity.class);
        intent.putExtra("tag_from", "FlowInNew");
        intent.putExtra("product", product);
        intent.putExtra("typeSupplier", supplierType);
        ActivityNavigator.startIntentRequest22(this, intent);
    }

    /**
     * Runs once per install setting: the flag is cleared right after showing. The popup is sized
     * to the drawable and shifted horizontally by -width/2 + iconWidth/4, for example tip 200 px
     * and icon 48 px gives -100 + 12 = -88.
     */
    private void showManualTip() {
        if (!SettingsStore.isShowManualTip()) {
            return;
        }
        Drawable d = ContextCompat.getDrawable(this, R.drawable.search_manual_tip);
        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();
        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(d);

        tipPopup = new AnimPopupWindow(
                imageView,
                width,
                height
        );
        tipPopup.setContentView(imageView);
        tipPopup.setBackgroundDrawable(new ColorDrawable());
        tipPopup.setOutsideTouchable(true);
        tipPopup.showAsDropDown(inputManualIv, -width / 2 + inputManualIv.getWidth() / 4, 0);
        SettingsStore.setShowManualTip(false);
    }

    /**
     * Returns true whenever the parser yields a cursor, whether a product was added or the
     * selection screen was opened. It returns false when parsing fails or ProductFactory gives
     * null. pendingLookup is overwritten on every call.
     */
    public boolean tryLookupResult(String barcode) {
        pendingLookup = ScaleBarcodeParser.parseBarcode(barcode, this);
        if (pendingLookup != null && pendingLookup.cursor != null) {
            Cursor cursor = pendingLookup.cursor;
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                ProductDao productDao = ProductDao.getInstance();
                SdkProduct sdkProduct = productDao.readSdkProduct(cursor);
                cursor.close();
                // Quantity and weight come from the scale barcode instead of the default single
                // unit.
                Product product = ProductFactory.createProduct(sdkProduct, pendingLookup.quantity, pendingLookup.weight);
                pendingLookup = null;
                if (product == null) {
                    return false;
                }

                if (product.getSdkProduct().getSdkSupplier() == null && lastSupplier != null) {
                    product.getSdkProduct().setSdkSupplier(lastSupplier);
                }
                addOrMergeProduct(product);
            } else {
                Intent intent = new Intent(this, PopProductSelectActivity.class);
                intent.putExtra("preBarcode", pendingLookup.realBarcode);
                intent.putExtra("searchType", 1);
                ActivityNavigator.launchProductSelectIfAllowed(this, intent);
                cursor.close();
            }
            return true;
        }
        return false;
    }

    /**
     * Runs once the views have a size, which both the tip position and the framing rectangle need.
     * The scan area is 4 px smaller than the overlay image in each dimension, for example 600x400
     * gives 596x396.
     */
    @Override // cn.valririo.www.android_phone_pos.base.BaseActivity
    protected boolean onFirstFocus() {
        showManualTip();
        barcodeV.getBarcodeView().setFramingRectSize(new Size(scan_rect_iv.getWidth() - 4, scan_rect_iv.getHeight() - 4));
        configureCameraSettings();
        return super.onFirstFocus();
    }

    private void configureCameraSettings() {
        // Only on devices with more than one camera: camera 0 is requested, and pause followed by
        // resume makes the view reopen the camera with these settings.
        if (DeviceUtil.getCameraCount() > 1) {
            com.journeyapps.barcodescanner.camera.CameraSettings cameraSettings = barcodeV.getBarcodeView().getCameraSettings();
            if (cameraSettings.getRequestedCameraId() != 0) {
                cameraSettings.setRequestedCameraId(0);
            }
            if (barcodeV.getBarcodeView().isPreviewActive()) {
                barcodeV.pause();
            }
            barcodeV.getBarcodeView().setCameraSettings(cameraSettings);
            barcodeV.resume();
        }
    }

    @Override // cn.valririo.www.android_phone_pos.base.BaseActivity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the selection screen: a pending scale barcode supplies quantity and weight;
        // otherwise the chosen product gets quantity 1.
        if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                SdkProduct newSdkProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                Logger.error("chl", "select " + newSdkProduct.getName());

                Product product = null;
                if (pendingLookup != null) {
                    product = ProductFactory.createProduct(newSdkProduct, pendingLookup.quantity, pendingLookup.weight);
                    pendingLookup = null;
                } else {
                    product = new Product(newSdkProduct, BigDecimal.ONE);
                }
                addOrMergeProduct(product);
            }
        } else if (requestCode == 20) {
            if (resultCode == RESULT_OK) {
                SdkProduct newSdkProduct = (SdkProduct) data.getSerializableExtra("sdkProduct");
                Logger.error("chl", "add " + newSdkProduct.getName());
                Product product = new Product(newSdkProduct, BigDecimal.ONE);

                addOrMergeProduct(product);
            }
        } else if (requestCode == 22 || requestCode == 166) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                if (product.getSdkProduct().getSdkSupplier() != null) {
                    lastSupplier = product.getSdkProduct().getSdkSupplier();
                }
                BigDecimal qty = product.getQty();
                // indexOf relies on Product.equals, because the deserialized extra is a different
                // object from the listed one.
                int index = productList.indexOf(product);
                if (qty.compareTo(BigDecimal.ZERO) > 0) {
                    if (index > -1) {
                        SdkSupplier newProductSupplier = product.getSdkProduct().getSdkSupplier();
                        // As in addOrMergeProduct, an edit without a usable supplier keeps the
                        // supplier already listed.
                        if (newProductSupplier == null || newProductSupplier.getUid() == 0 || newProductSupplier.getName() == null) {
                            product.getSdkProduct().setSdkSupplier(productList.get(index).getSdkProduct().getSdkSupplier());
                        }

                        productList.set(index, product);
                        if (supplierType == 2) {
                            adapter.groupBySupplier();
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.notifyItemChanged(index);
                        }

                        if (index == 0) {
                            currentProduct = product;
                        }
                    } else if (requestCode == 166) {
                        addOrMergeProduct(product);
                    }
                } else {
                    if (index > -1) {
                        productList.remove(index);
                        if (supplierType == 2) {
                            adapter.groupBySupplier();
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.notifyItemRemoved(index);
                            // Rows from the removed position onward are redrawn, because their
                            // positions shifted down by one.
                            adapter.notifyItemRangeChanged(index, productList.size());
                        }

                        // Removing the head promotes the next item to currentProduct and redraws
                        // it as first, or leaves currentProduct null when the list becomes empty.
                        if (index == 0) {
                            if (productList.size() > 0) {
                                adapter.notifyItemChanged(0);
                                currentProduct = productList.get(0);
                            } else {
                                currentProduct = null;
                            }
                        }
                    }
                }
            }
        }
    }

    // region butterknife
    @OnClick({R.id.input_manual_iv, R.id.fab})
    public void onClick(View view) {
        // The manual icon opens the search screen with supplierType. The floating button adds one
        // to the head product, for example 2 becomes 3, and writes it back at position 0 because
        // currentProduct is the head.
        switch (view.getId()) {
            case R.id.input_manual_iv:
                ActivityNavigator.openPopFlowSearch(this, supplierType);
                break;
            case R.id.fab:
                if (currentProduct != null) {
                    currentProduct.setQty(currentProduct.getQty().add(BigDecimal.ONE));
                    productList.set(0, currentProduct);
                    adapter.notifyItemChanged(0);
                } else {
                    showToastText(getString(R.string.select_product_first));
                }
                break;
        }
    }
    // endregion butterknife

    // region lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before loadInitialData and setupRecyclerView use them, and
        // decodeSingle arms the first scan. On Lollipop and later the layout extends behind the
        // system bars, which take the scan background color.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_scan_search);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(ViewUtil.getColor(R.color.check_scan_bg));
            window.setNavigationBarColor(ViewUtil.getColor(R.color.check_scan_bg));
        }
        loadInitialData();
        setupRecyclerView();
        this.beepManager = new BeepManager(this);
        barcodeV.decodeSingle(barcodeCallback);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The intent carries no data; the caller sees the scanned list through
            // RamState.sessionData.funProducts, as with the title-bar back button.
            setResult(RESULT_OK, new Intent());
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // The camera is released with the activity's pause and reopened on resume, matching the
        // guard in resumeScanDelayed.
        barcodeV.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        barcodeV.resume();
        super.onResume();
    }
    // endregion lifecycle

    // region title bar
    @Override
    public void onTitleLeftClick(View v) {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onTitleRightClick(View v) {
        // Flips the torch and keeps torchOn in step, so the next tap does the opposite.
        if (torchOn) {
            barcodeV.setTorchOff();
            torchOn = false;
        } else {
            barcodeV.setTorchOn();
            torchOn = true;
        }
    }
    // endregion title bar
}
