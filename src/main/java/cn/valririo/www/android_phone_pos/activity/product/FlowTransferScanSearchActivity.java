/*
 * Camera scanning screen that builds the flow-out product list kept in the session. Each accepted
 * scan is tried first as a scale barcode and then as a plain barcode lookup. A match goes through
 * handleProduct, which in sale mode 4 may first wait for a price. It then either opens the adjust
 * screen (add mode 0) or merges the item onto the top of the list (add mode 1). Selection, add and
 * adjust screens report back through onActivityResult, and scanning is one-shot, re-armed a second
 * after each result.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ActivityNavigator;
import app.common.util.ScaleBarcodeParser;
import app.common.util.ScaleBarcodeParser.ParsedBarcode;
import app.common.util.ViewUtil;
import cn.valririo.www.database.ProductDao;
import app.log.Logger;
import app.checkout.sale.SellingManager;
import app.cart.SettingsStore;
import app.util.DeviceUtil;
import app.util.NumberUtils;
import app.util.ProductFactory;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.view.RecyclerViewItemDecoration;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.SdkProduct;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.Size;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.grantland.widget.AutofitTextView;

public class FlowTransferScanSearchActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;

    @Bind(R.id.title_tv)
    AutofitTextView titleTv;

    @Bind(R.id.right_iv)
    ImageView right_iv;

    @Bind(R.id.barcode_v)
    CompoundBarcodeView barcodeV;

    @Bind(R.id.product_recycler)
    RecyclerView productRecyclerView;

    @Bind(R.id.light_iv)
    ImageView light_iv;

    @Bind(R.id.scan_rect_iv)
    ImageView scan_rect_iv;

    /**
     * Created anew each time the menu opens, and kept in a field so the menu's click listener can
     * dismiss it.
     */
    private PopupWindow popupWindow;
    /**
     * This is the same list object as RamState.sessionData.funProducts. Edits made here change
     * the session list itself.
     */
    private List<Product> products;
    /**
     * Wraps the same products list, so each list edit below is paired with a notify call on this
     * adapter.
     */
    private FlowOutProductAdapter productAdapter;
    /**
     * 哔一声
     */
    private BeepManager beepManager;
    /**
     * 是否开启闪光灯
     */
    private boolean lightOn = false;
    /**
     * decodeSingle delivers only one result, so this callback must be re-armed after every
     * accepted scan.
     */
    private BarcodeCallback scanCallback = new BarcodeCallback() {
        private long lastScanMillis;

        @Override
        public void barcodeResult(BarcodeResult result) {
            long currentScanTime = System.currentTimeMillis();

            // Results within 1000 ms of the last accepted scan are dropped. For example, scans at
            // t=5000 and t=5600 yield one item, and a third at t=6100 is accepted. lastScanMillis
            // starts at 0, so the first scan passes.
            if (currentScanTime - lastScanMillis > 1000) {
                lastScanMillis = currentScanTime;

                // Pausing the camera stops new frames while this barcode is being matched.
                barcodeV.pause();

                beepManager.playBeepSoundAndVibrate();

                String barcode = result.getText().trim();
                // The scale-barcode parse runs first, and the plain barcode lookup runs only when
                // that parse did not handle the code.
                if (!tryMatchBarcode(barcode)) {
                    searchBarcode(barcode);
                }

                Logger.error("chl", "keyCOde === " + barcode);

                // Scanning stays paused for one more second before the callback is re-armed.
                resumeScanDelayed(1000);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> list) {
        }
    };

    /**
     * Weight and quantity parsed from the last scale barcode. The code-8 branch of
     * onActivityResult uses them to build the chosen product, then clears the field.
     */
    private ParsedBarcode pendingBarcodeResult;

    /**
     * Called by BarcodeNotFoundHandler once the cashier may add products, which is why it is not
     * private.
     */
    final void openProductAdd(String barcode) {
        ActivityNavigator.openProductAdd(this, barcode);
    }

    @Override
    protected boolean onFirstFocus() {
        // Runs on first focus because the frame image has a real size only after layout. A 600x400
        // px image gives a 596x396 framing rect, 2 px inside each edge. The camera is configured
        // afterwards.
        barcodeV.getBarcodeView().setFramingRectSize(new Size(scan_rect_iv.getWidth() - 4, scan_rect_iv.getHeight() - 4));
        configureCamera();
        return super.onFirstFocus();
    }

    /**
     * 配置摄像头
     */
    private void configureCamera() {
        int camerasCount = DeviceUtil.getCameraCount();

        // With zero or one camera the default settings are kept. Otherwise camera id 0 is
        // requested and applied by pausing an active preview, setting the new settings and
        // resuming.
        if (camerasCount > 1) {
            CameraSettings cameraSettings = barcodeV.getBarcodeView().getCameraSettings();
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

    private void loadProducts() {
        // 从session获取商品数据
        products = RamState.sessionData.funProducts;
    }

    private void setupRecycler() {
        LinearLayoutManager lm = new LinearLayoutManager(this);
        productRecyclerView.setLayoutManager(lm);
        productRecyclerView.addItemDecoration(new RecyclerViewItemDecoration(1, ViewUtil.getDimenPixelSize(R.dimen.main_product_padding)));
        productAdapter = new FlowOutProductAdapter(products, productRecyclerView);
        productRecyclerView.setAdapter(productAdapter);
        // A tap opens the adjust screen for the product at that row.
        productAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Logger.error("chl", "position === " + position);
                Product product = products.get(position);
                openProductCheck(product);
            }
        });

        if (products.size() > 0) {
            Product product = products.get(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 8 reads the SdkProduct in 'chooseProduct'. If a scale barcode is pending, its
        // weight and quantity shape the product and the pending value is cleared; otherwise the
        // quantity is 1.
        if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                Logger.error("chl", "select " + sdkProduct.getName());
                Product product;
                if (pendingBarcodeResult != null) {
                    product = ProductFactory.createProduct(sdkProduct, pendingBarcodeResult.weight, pendingBarcodeResult.quantity);
                    pendingBarcodeResult = null;
                } else {
                    product = new Product(sdkProduct, BigDecimal.ONE);
                }
                handleProduct(product);
            }
        } else if (requestCode == 20) {
            // Code 20 takes the SdkProduct returned under 'sdkProduct' into the normal add flow
            // with quantity 1.
            if (resultCode == RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("sdkProduct");
                Logger.error("chl", "add " + sdkProduct.getName());

                Product product = new Product(sdkProduct, BigDecimal.ONE);
                handleProduct(product);
            }
        } else if(requestCode == 22) {
            // Code 22 returns a Product. With a positive quantity it replaces the equal entry in
            // place, or is appended at the end when no entry is equal. A quantity of zero or less
            // removes the equal entry, and does nothing when none exists.
            if (resultCode == RESULT_OK) {
                Product newProduct = (Product)data.getSerializableExtra("product");
                BigDecimal quantity = newProduct.getQty();
                // indexOf relies on Product.equals to find the entry, and -1 means no equal entry
                // exists.
                int k = products.indexOf(newProduct);
                if (quantity.compareTo(BigDecimal.ZERO) > 0) {
                    if (k > -1) {
                        // 重新赋值
                        products.set(k, newProduct);
                        productAdapter.notifyItemChanged(k);
                    } else {
                        // 加进去！
                        products.add(newProduct);
                        productAdapter.notifyItemInserted(products.size() - 1);
                    }
                } else {
                    if (k > -1) {
                        // 数量不大于0时从列表移除
                        products.remove(k);
                        productAdapter.notifyItemRemoved(k);
                        // Rows after the removed one shift up, so they are rebound from k on. For
                        // example, removing k=2 from five rows leaves four, and rows 2 onward are
                        // refreshed.
                        productAdapter.notifyItemRangeChanged(k, products.size());
                        if (k == 0 && products.size() > 0) {
                            productAdapter.notifyItemChanged(0);
                            Product product = products.get(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * 延时继续恢复扫描
     *
     * @param delay 延迟的毫秒时间数
     */
    @SuppressLint("CheckResult")
    private void resumeScanDelayed(int delay) {
        // The timer waits on an io thread and the callback runs on the main thread, where the
        // camera view may be touched.
        io.reactivex.Observable.timer(delay, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                // Skips re-arming once the activity is finishing or not resumed, so a late timer
                // cannot restart the camera behind another screen.
                if (!isFinishing() && resumed && activeInstance != null) {
                    barcodeV.decodeSingle(scanCallback);
                    barcodeV.resume();
                }
            }
        });
    }

    private void searchBarcode(String barcodeStr) {
        // An empty barcode ends here with no lookup and no dialog.
        if (TextUtils.isEmpty(barcodeStr)) {
            return;
        }

        ProductDao productDao = ProductDao.getInstance();
        // Looks the barcode up for the current sale mode; a null cursor ends the search silently.
        Cursor cursor = productDao.queryByBarcode(barcodeStr, 1, RamState.sessionData.saleMode);

        if (cursor == null) {
            return;
        }

        // With zero rows, a warning offers Skip or Add product, and the add choice goes through
        // BarcodeNotFoundHandler's permission check.
        if (cursor.getCount() == 0) {
            //提示商品找不到
            WarningDialog warningDialog = WarningDialog.newInstance(getString(R.string.barcode_product_not_found, barcodeStr));
            warningDialog.setCancelText(getString(R.string.skip));
            warningDialog.setOkText(getString(R.string.menu_product_add));
            warningDialog.setDialogListener(new BarcodeNotFoundHandler(this, barcodeStr));
            warningDialog.showFromActivity(this);
        } else if (cursor.getCount() == 1) {
            //只有唯一匹配
            cursor.moveToFirst();
            Product product = productDao.cursorToProduct(cursor);
            handleProduct(product);
        } else {
            //多个匹配，打开商品选择页面
            Intent intent = new Intent(this, PopProductSelectActivity.class);
            intent.putExtra("searchType", 1);
            intent.putExtra("preBarcode", barcodeStr);
            intent.putExtra("target", 0);
            ActivityNavigator.launchProductSelectIfAllowed(this, intent);
        }

        // Closed on every path that received a cursor, after the dialog or screen has been
        // started.
        cursor.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_transfer_scan_search);
        ButterKnife.bind(this);

        // 5.0及以上版本，设置状态栏和导航栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            View decorView = window.getDecorView();
            int options = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(options);

            window.setStatusBarColor(ViewUtil.getColor2(R.color.check_scan_bg));
            window.setNavigationBarColor(ViewUtil.getColor2(R.color.check_scan_bg));
        }

        // The list must be loaded before setupRecycler hands it to the adapter.
        loadProducts();
        setupRecycler();

        // Must exist before decodeSingle arms the callback, since each accepted scan plays a beep
        // through it.
        beepManager = new BeepManager(this);

        barcodeV.decodeSingle(scanCallback);

        // Mode 0 (confirm each item) shows right_iv activated and mode 1 (add directly) shows it
        // not activated; any other value leaves it unchanged.
        int addMode = AppSettings.flowOutAddMode;
        if (addMode == 1) {
            right_iv.setActivated(false);
        } else if (addMode == 0) {
            right_iv.setActivated(true);
        }

        // 是否存在闪光灯
        boolean flashlight = DeviceUtil.hasFlashlight();
        // Without a flashlight the icon is hidden but keeps its space, and no tap listener is set
        // on the scanner view.
        if (flashlight) {
            light_iv.setVisibility(View.VISIBLE);
            // 点击切换闪光灯
            barcodeV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // lightOn mirrors the torch state, so each tap flips both the torch and the
                    // icon.
                    if (lightOn) {
                        barcodeV.setTorchOff();
                        lightOn = false;
                        light_iv.setActivated(false);
                    } else {
                        barcodeV.setTorchOn();
                        lightOn = true;
                        light_iv.setActivated(true);
                    }
                }
            });
        } else {
            light_iv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves with RESULT_OK and an empty intent, the same as the title's left button, and
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // The camera is paused while the screen is not in front and resumed when it returns.
        barcodeV.pause();

        super.onPause();
    }

    @Override
    public void onResume() {
        barcodeV.resume();

        super.onResume();
    }

    @Override
    public void onTitleLeftClick(View v) {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onTitleRightClick(View v) {
        // The right icon opens the add-mode menu.
        showMenuPopup();
    }

    /**
     * 显示更多操作列表
     */
    private void showMenuPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // The decor view supplies only layout params here; false keeps the menu out of that parent
        // until the popup shows it.
        View contentView = layoutInflater.inflate(R.layout.pop_flow_out_menu, (ViewGroup) getWindow().getDecorView(), false);

        TextView autoAddTv = contentView.findViewById(R.id.auto_add_tv);
        TextView manualInputTv = contentView.findViewById(R.id.manual_input_tv);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Each choice is saved to settings and to AppSettings, so the next handleProduct
                // call uses it at once; the popup then closes.
                switch (id) {
                    case R.id.auto_add_tv:
                        SettingsStore.saveFlowOutAddMode(1);
                        AppSettings.flowOutAddMode = 1;
                        right_iv.setActivated(false);
                        break;
                    case R.id.manual_input_tv:
                        SettingsStore.saveFlowOutAddMode(0);
                        AppSettings.flowOutAddMode = 0;
                        right_iv.setActivated(true);
                        break;
                }
                popupWindow.dismiss();
            }
        };

        autoAddTv.setOnClickListener(onClickListener);
        manualInputTv.setOnClickListener(onClickListener);

        manualInputTv.setActivated(false);
        autoAddTv.setActivated(false);

        // Mode 1 highlights Auto add, and any other value highlights Manual input.
        if (AppSettings.flowOutAddMode == 1) {
            autoAddTv.setActivated(true);
        } else {
            manualInputTv.setActivated(true);
        }

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background together with outside-touchable and focusable lets a tap
        // outside the popup, or Back, close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(10);
        }

        // Shown below the menu icon, shifted 70 px left and 25 px up.
        popupWindow.showAsDropDown(right_iv, -70, -25);

        // 设置半透明
        setWindowAlpha(0.7f);

        // Every way of closing the popup restores full window opacity through this listener.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 恢复透明度
                setWindowAlpha(1.0f);
            }
        });
    }

    // 打开商品调整窗口
    private void openProductCheck(Product product) {
        // The 'product' key is the same one the code-22 branch of onActivityResult reads back.
        Intent intent = new Intent(this, PopProductCheckActivity.class);
        intent.putExtra("tag_from", "FlowOut");
        intent.putExtra("product", product);
        ActivityNavigator.startIntentRequest22(this, intent);
    }

    private void handleProduct(Product product) {
        // 模式4下若已交给价格处理则返回
        if (RamState.sessionData.saleMode == 4 && FlowOutPriceHelper.loadFlowOutPrice(this, product, new FlowOutPriceHelper.PriceReadyListener() {
            @Override
            public void onPriceReady(Product product) {
                FlowTransferScanSearchActivity.this.handleProduct(product);
            }
        })) {
            return;
        }
        // 0：打开确认页面；1：直接累加到列表
        int addMode = AppSettings.flowOutAddMode;
        // Mode 0 opens the adjust screen on the list's own equal entry when one exists, so its
        // accumulated quantity is shown. Mode 1 merges the product into the list, and other values
        // do nothing.
        if (addMode == 0) {
            int k = products.indexOf(product);
            if (k > -1) {
                openProductCheck(products.get(k));
            } else {
                openProductCheck(product);
            }
        } else if (addMode == 1) {
            addOrMergeProduct(product);
        }
    }

    /**
     * Puts the product at the top. An equal entry already on top gains the new quantity in place.
     * One further down is removed and replaced at the top by the incoming product, carrying the
     * summed quantity. For example, [A 2, B 1] plus B 1 gives [B 2, A 2].
     */
    private void addOrMergeProduct(Product product) {
        if (products.contains(product)) {
            int k = products.indexOf(product);
            Product exists = products.get(k);

            if (k == 0) {
                products.get(k).setQty(exists.getQty().add(product.getQty()));
                productAdapter.notifyItemChanged(0);
            } else {
                products.remove(k);
                productAdapter.notifyItemRemoved(k);

                product.setQty(exists.getQty().add(product.getQty()));
                products.add(0, product);
                productAdapter.notifyItemInserted(0);

                if (products.size() > 1) {
                    // The previous top row, now at position 1, is rebound.
                    productAdapter.notifyItemChanged(1);
                }
            }
        } else {
            products.add(0, product);
            productAdapter.notifyItemInserted(0);

            if (products.size() > 1) {
                productAdapter.notifyItemChanged(1);
            }
        }

        Product top = products.get(0);
    }

    public boolean tryMatchBarcode(String barcodeStr) {
        // The parse result is stored in the field, so it stays available after this method
        // returns.
        pendingBarcodeResult = ScaleBarcodeParser.parseBarcode(barcodeStr, this);

        // Only a parse that yields a cursor is handled here; otherwise false sends the scan
        // callback on to searchBarcode.
        if (pendingBarcodeResult != null && pendingBarcodeResult.cursor != null) {
            Cursor cursor = pendingBarcodeResult.cursor;

            // With one row, the product is built from the parsed weight and quantity. A null
            // product returns false, so the plain search runs instead.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();

                SdkProduct sdkProduct = ProductDao.getInstance().cursorToSdkProduct(cursor);
                cursor.close();
                Product product = ProductFactory.createProduct(sdkProduct, pendingBarcodeResult.weight, pendingBarcodeResult.quantity);
                pendingBarcodeResult = null;
                if (product == null) {
                    return false;
                }

                handleProduct(product);
            } else {
                // Any other count, zero included, opens the selection screen with the real barcode
                // and leaves pendingBarcodeResult set for the code-8 branch.
                cursor.close();
                Intent intent = new Intent(this, PopProductSelectActivity.class);
                intent.putExtra("preBarcode", pendingBarcodeResult.realBarcode);
                intent.putExtra("searchType", 1);
                ActivityNavigator.launchProductSelectIfAllowed(this, intent);
            }

            // True tells the scan callback not to run searchBarcode.
            return true;
        }

        return false;
    }

    /**
     * Shows the session product list, using one row layout for every item.
     */
    class FlowOutProductAdapter extends BaseRecyclerViewAdapter<Product> {

        public FlowOutProductAdapter(List<Product> mDataList, RecyclerView recyclerView) {
            super(mDataList, recyclerView);
        }

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
            // Each row inflates adapter_flow_out_list, and the Holder constructor binds its views.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_flow_out_list, parent, false);
            return new Holder(v);
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof Holder) {
                Holder difHolder = (Holder) holder;
                difHolder.bindData(mDataList.get(position));
            }
        }

        @Override
        public int getViewType(int position) {
            // There is only one row type, so every position is bound through Holder.
            return 1;
        }

        class Holder extends RecyclerView.ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;

            @Bind(R.id.attr_tv)
            TextView attrTv;

            @Bind(R.id.current_amount_tv)
            TextView currentAmountTv;

            @Bind(R.id.qty_tv)
            TextView qtyTv;

            public Holder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            /**
             * Fills a row with the name, the attribute text only when it is non-empty, a price and
             * the quantity.
             */
            private void bindData(Product product) {
                SdkProduct sdkProduct = product.getSdkProduct();
                nameTv.setText(sdkProduct.getName());

                String productAttributeText = SellingManager.getProductAttrText(product.getSdkProduct());
                if (!TextUtils.isEmpty(productAttributeText)) {
                    attrTv.setText(productAttributeText);
                    attrTv.setVisibility(View.VISIBLE);
                } else {
                    attrTv.setVisibility(View.GONE);
                }

                // 有权限时显示价格，否则显示**
                if (RamState.hasCashierAuth(1376879633495704861L)) {
                    // Sale mode 4 shows the buy price and other modes the sell price, each
                    // prefixed with the currency symbol.
                    if (RamState.sessionData.saleMode == 4) {
                        currentAmountTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(sdkProduct.getBuyPrice()));
                    } else {
                        currentAmountTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(sdkProduct.getSellPrice()));
                    }
                } else {
                    currentAmountTv.setText("**");
                }

                // The quantity uses the same default number format as the price.
                qtyTv.setText(NumberUtils.formatDefault(product.getQty()));
            }
        }
    }
}
