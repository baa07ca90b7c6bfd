/*
 * Screen for creating a new product. The user enters a barcode, name, prices, stock and category,
 * plus a wholesale price and unit when the store is in the wholesale industry, optionally attaches
 * up to four photos, and submits. Typing a barcode starts a guess request after a one-second
 * pause, and its answer prefills the name and sell price. Server replies arrive on the event bus
 * in onHttpResponse, filtered by the tags this activity registered. A successful insert uploads
 * the photos one by one and then posts a success LoadingEvent. A LoadingEvent with callback code 1
 * either opens label printing or finishes, returning the built product.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.cart.SettingsStore;
import app.common.util.ActivityNavigator;
import app.common.util.PrintLauncher;
import app.common.util.ViewUtil;
import cn.valririo.www.database.ProductDao;
import device.api.DefaultValueSource;
import app.print.receipt.PrintJob;
import app.print.receipt.ProductLabelReceipt;
import app.log.Logger;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.FileUploadRequest;
import cn.valririo.www.http.ApiUrls;
import app.util.DateUtil;
import app.util.ListUtils;
import app.util.NumberUtils;
import app.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.android_phone_pos.activity.comm.ImageGotEvent;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.ImageEditActivity;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.service.hang.BusService;
import cn.valririo.www.vo.ProductUnitDto;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductGuess;
import cn.refactor.library.SmoothCheckBox;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.Request;
import com.android.volley.TimeoutError;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.grantland.widget.AutofitTextView;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Relies on state inherited from BaseActivity: requestTags filters bus responses, logTag prefixes
 * every request tag, and resumed gates error dialogs and scanner input.
 */
public class ProductAddActivity extends BaseActivity {


    /**
     * Sent to the image editor as ARG_TAG along with the photo path and index.
     */
    private final String activityTag = ProductAddActivity.class.getSimpleName();
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.barcode_et)
    FormEditText barcodeEt;
    @Bind(R.id.create_btn)
    TextView createBtn;
    @Bind(R.id.scan_dv)
    View scanDv;
    @Bind(R.id.scan_iv)
    ImageView scanIv;
    @Bind(R.id.name_et)
    FormEditText nameEt;
    @Bind(R.id.sell_price_et)
    FormEditText sellPriceEt;
    @Bind(R.id.ctg_tv)
    TextView ctgTv;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    @Bind(R.id.buy_price_et)
    FormEditText buyPriceEt;
    @Bind(R.id.stock_et)
    FormEditText stockEt;
    @Bind(R.id.ok_btn)
    TextView okBtn;
    @Bind(R.id.picture_mdf_ll)
    LinearLayout pictureMdfLl;
    @Bind(R.id.create_dv)
    View createDv;
    @Bind(R.id.tv_photo_add)
    TextView tvPhotoAdd;
    @Bind(R.id.fl_photo_add)
    FrameLayout flPhotoAdd;
    @Bind(R.id.content_sc)
    ScrollView contentSc;
    @Bind(R.id.print_scb)
    SmoothCheckBox printScb;
    @Bind(R.id.print_tv)
    TextView printTv;
    @Bind(R.id.bottom_ll)
    LinearLayout bottomLl;
    @Bind(R.id.wholesale_price_et)
    FormEditText wholesalePriceEt;
    @Bind(R.id.wholesale_price_ll)
    LinearLayout wholesalePriceLl;
    @Bind(R.id.view_wholesale_price)
    View viewWholesalePrice;
    @Bind(R.id.unit_tv)
    TextView unitTv;
    @Bind(R.id.unit_ll)
    LinearLayout unitLl;
    @Bind(R.id.view_unit)
    View viewUnit;
    /**
     * Set only from the category picker result. Submission is refused while it is null.
     */
    private SdkCategoryOption selectedCategory;
    /**
     * Built on a valid submit, then reused for the label-print intent and for the result returned
     * by finishWithProduct.
     */
    private SdkProduct product;
    /**
     * Turned on in onCreate for wholesale stores. It adds the wholesale price to validation and
     * makes a unit mandatory on submit.
     */
    private boolean wholesaleEnabled = false;
    /**
     * Holds the last successful guess response, which is passed to fillFromGuess.
     */
    private SdkProductGuess lastGuess;

    /**
     * A java.util.Timer cannot be scheduled again after cancel, so each barcode edit cancels this
     * one and creates a fresh timer.
     */
    private Timer searchTimer;
    /**
     * One-shot flag. It is set before a programmatic barcode write so the next afterTextChanged
     * skips the guess, and the watcher clears it.
     */
    private boolean skipBarcodeWatch = false;
    /**
     * Barcode supplied by the caller. When present, the barcode field is locked to it.
     */
    private String initialBarcode;
    /**
     * Paths of the picked photos, null until the picker returns. The picker caps them at four. The
     * upload chain consumes this list from the front.
     */
    private ArrayList<String> photoPaths;
    /**
     * Picker ids kept at the same indexes as photoPaths. Deletes and edits remove the same index
     * from both lists.
     */
    private ArrayList<Integer> photoIds;
    /**
     * Created in submitNewProduct. It is dismissed here only when the insert fails with a network
     * error.
     */
    private LoadingDialog loadingDialog;
    /**
     * Unit chosen on the unit select screen. It is required for wholesale stores and sent as the
     * product's only base unit.
     */
    private SyncProductUnit selectedUnit;


    /**
     * Rebuilds the photo strip from photoPaths. It adds one thumbnail tile per path, with delete
     * and edit handlers, then an add tile while fewer than four photos are chosen. It is called
     * after every change to the lists because each tile keeps the index it was built with.
     */
    private void refreshPhotoViews() {
        if (pictureMdfLl != null) {
            pictureMdfLl.removeAllViews();
        }

        if (ListUtils.isNotEmpty(photoPaths)) {
            for (int i = 0; i < photoPaths.size(); i++) {
                // Each tile captures its index and path. These go stale after any removal, which
                // is why every change rebuilds the whole strip.
                final int index = i;
                final String path = photoPaths.get(i);
                View item = LayoutInflater.from(this).inflate(R.layout.item_photo_show, null, false);
                ImageView ivProductAdd = (ImageView) item.findViewById(R.id.iv_product_add);
                ImageView ivProductDel = (ImageView) item.findViewById(R.id.iv_product_del);

                BitmapFactory.Options opts = new BitmapFactory.Options();
                // inSampleSize 4 decodes at a quarter of the width and height, which is a
                // sixteenth of the pixels. That is enough for a thumbnail. An undecodable file
                // gives null and an empty image.
                opts.inSampleSize = 4;
                Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
                ivProductAdd.setImageBitmap(bitmap);

                ivProductDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the same index from both lists to keep them aligned, then
                        // rebuilds so the remaining tiles get fresh indexes.
                        photoPaths.remove(index);
                        photoIds.remove(index);

                        refreshPhotoViews();
                    }
                });

                ivProductAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProductAddActivity.this, ImageEditActivity.class);
                        Bundle bundle = new Bundle();
                        // The editor gets this tile's single path and index. onImageGot removes
                        // the entry at an event's index, so that index has to match the current
                        // lists.
                        bundle.putString("PATHS", path);
                        bundle.putInt("ARG_CURRENT_ITEM", index);
                        bundle.putString("ARG_TAG", activityTag);
                        intent.putExtra("bundle", bundle);
                        startActivityForResult(intent, 80);
                    }
                });

                pictureMdfLl.addView(item);
            }
        }

        // The add tile appears while fewer than four photos are chosen. With 2 photos it reads
        // 2/4, and with none it shows the add-image prompt.
        if (photoPaths == null || photoPaths.size() < 4) {
            View addPhotoItem = LayoutInflater.from(this).inflate(R.layout.item_photo_add, null, false);
            pictureMdfLl.addView(addPhotoItem);
            FrameLayout flPhotoAdd = (FrameLayout) addPhotoItem.findViewById(R.id.fl_photo_add);
            TextView tvPhotoAdd = (TextView) addPhotoItem.findViewById(R.id.tv_photo_add);
            if (photoPaths != null && photoPaths.size() > 0) {
                tvPhotoAdd.setText(photoPaths.size() + "/4");
            } else {
                tvPhotoAdd.setText(getString(R.string.product_add_image));
            }

            flPhotoAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ProductAddActivity.this, PhotoPickerActivity.class);
                    intent.putExtra("column", 4);
                    intent.putExtra("MAX_COUNT", 4);
                    intent.putExtra("SHOW_CAMERA", true);
                    intent.putExtra("SHOW_GIF", true);
                    // The current selection goes to the picker. The result of request 79 replaces
                    // both lists outright in onActivityResult.
                    intent.putExtra("SELECTED_PHOTOS", photoPaths);
                    intent.putExtra("SELECTED_PHOTO_IDS", photoIds);
                    startActivityForResult(intent, 79);
                }
            });
        }
    }

    /**
     * Binds the views, registers for bus events and sets up the barcode field in one of two modes.
     * In free entry, the camera scan button is shown or hidden depending on the scanner service.
     * Otherwise the field is locked to a barcode passed in by the caller.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        ButterKnife.bind(this);

        // The @Subscribe handlers below receive responses and events only after this registration.
        registerBus();

        initialBarcode = getIntent().getStringExtra("barcode");

        hardwareFocusEnabled = true;
        focusValue = 1;
        searchTimer = new Timer("timer-search");
        titleTv.setText(R.string.menu_product_add);
        rightTv.setText(R.string.quick_new);
        rightTv.setClickable(true);

        barcodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Consumes the flag set by the generate button, so a generated barcode does not
                // start a guess.
                if (skipBarcodeWatch) {
                    skipBarcodeWatch = false;
                    return;
                }

                // onHttpResponse calls fillFromGuess before dismissLoading. If isLoading is still
                // set then, the barcode that fillFromGuess writes does not start another guess.
                if (isLoading) {
                    return;
                }

                Logger.printChunked("afterTextChanged = " + s);
                if (s.length() != 0) {
                    // Keeps the cursor at the end after every edit, including text written by
                    // setText.
                    barcodeEt.setSelection(barcodeEt.length());
                }

                // Debounce: each edit cancels the pending guess and schedules a new one 1000 ms
                // later. Typing six digits in quick succession therefore sends one request for the
                // full value.
                searchTimer.cancel();
                searchTimer = new Timer("timer-search");
                // An emptied field cancels the timer without scheduling a new guess.
                if (barcodeEt.length() > 0) {
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Timer tasks run on the timer's own thread, so the request and its
                            // views are handled on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    requestProductGuess();
                                }
                            });
                        }
                    }, 1000);
                }
            }
        });

        refreshPhotoViews();

        if (StringUtil.isNullOrEmpty(initialBarcode)) {
            // Without an incoming barcode, the camera scan button is hidden when
            // RamState.printerService is set and is not a DefaultValueSource, and the hint points
            // to scanner input. Otherwise the button is shown.
            if (RamState.printerService != null && !(RamState.printerService instanceof DefaultValueSource)) {
                scanDv.setVisibility(View.GONE);
                scanIv.setVisibility(View.GONE);
                barcodeEt.setHint(R.string.use_scanner_input_barcode);
            } else {
                scanDv.setVisibility(View.VISIBLE);
                scanIv.setVisibility(View.VISIBLE);
                barcodeEt.setHint("");
            }
        } else {
            // A caller-supplied barcode is fixed: the scan and generate controls are hidden and
            // the field is disabled. runOnUiThread runs the write at once on the main thread, so
            // the watcher sees it and schedules a guess for that barcode.
            scanDv.setVisibility(View.GONE);
            scanIv.setVisibility(View.GONE);
            createDv.setVisibility(View.GONE);
            createBtn.setVisibility(View.GONE);
            barcodeEt.setEnabled(false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    barcodeEt.setText(initialBarcode);
                }
            });
        }

        // Wholesale stores see the wholesale price and unit rows. The same flag changes validation
        // and submission in onClick.
        if (RamState.isWholesaleIndustry()) {
            wholesaleEnabled = true;
            wholesalePriceLl.setVisibility(View.VISIBLE);
            viewWholesalePrice.setVisibility(View.VISIBLE);
            unitLl.setVisibility(View.VISIBLE);
            viewUnit.setVisibility(View.VISIBLE);
        }

        // Restores the print-label choice saved on the last successful add.
        printScb.setChecked(SettingsStore.getAddProductPrintLabel());
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending guess so its task cannot run after the activity is gone.
        searchTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onTitleRightClick(View v) {
        showToastRes(R.string.fun_has_not_done);
    }

    /**
     * Handles only responses whose tag this activity added to requestTags. Tags are matched by
     * substring to tell the request kinds apart.
     */
    @Subscribe
    public void onHttpResponse(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        Logger.printChunked("data.tag = " + tag + ", isSuccess = " + apiRespondData.isSuccess());

        if (requestTags.contains(tag)) {
            if (apiRespondData.isSuccess()) {
                // The insert succeeded, so photos upload one at a time, and each upload success
                // below sends the next. When the list is empty the success event is posted. With 3
                // photos the order is insert, upload, upload, upload, success.
                if (tag.contains("add_product")) {
                    if (ListUtils.isNotEmpty(photoPaths)) {
                        // The barcode is read from the field again rather than taken from the
                        // submitted product.
                        uploadProductImage(barcodeEt.getText().toString(), photoPaths.get(0));
                        photoPaths.remove(0);
                    } else {
                        showAddSuccess();
                    }
                }

                if (tag.contains("uploadImage")) {
                    if (ListUtils.isNotEmpty(photoPaths)) {
                        uploadProductImage(barcodeEt.getText().toString(), photoPaths.get(0));
                        photoPaths.remove(0);
                    } else {
                        showAddSuccess();
                    }
                }

                if (tag.contains("guessProduct")) {
                    lastGuess = (SdkProductGuess) apiRespondData.getResult();
                    fillFromGuess(lastGuess);
                    dismissLoading();
                }
            } else {
                if (tag.contains("add_product")) {
                    if (apiRespondData.getVolleyError() == null) {
                        // A failure without a Volley error is reported through a LoadingEvent with
                        // status 2 and the response's error messages. A network failure instead
                        // closes the dialog and shows the network error screen if the activity is
                        // resumed.
                        LoadingEvent writeLoadingEvent = new LoadingEvent();
                        writeLoadingEvent.setTag(tag);
                        writeLoadingEvent.setStatus(2);
                        writeLoadingEvent.setType(0);
                        writeLoadingEvent.setMsg(apiRespondData.getAllErrorMessage());
                        BusProvider.getInstance().post(writeLoadingEvent);
                    } else {
                        loadingDialog.dismissAllowingStateLoss();
                        if (resumed) {
                            NetworkErrorHandler.getInstance().show(this);
                        }
                    }
                } else if (tag.contains("guessProduct")) {
                    dismissLoading();
                    // A Volley error other than a timeout shows the network error screen. Timeouts
                    // and server-side failures show the response message, or a generic
                    // guess-failed toast when there is none.
                    if (apiRespondData.getVolleyError() != null && apiRespondData.getVolleyError().getClass() != TimeoutError.class) {
                        if (resumed) {
                            NetworkErrorHandler.getInstance().show(this);
                        }
                    } else {
                        String errorMessage = apiRespondData.getMessage();
                        if (StringUtil.isNullOrEmpty(errorMessage)) {
                            showToastRes(R.string.guess_product_error);
                        } else {
                            showToastText(errorMessage);
                        }
                    }
                } else if (tag.contains("uploadImage")) {
                    // A failed upload ends the chain. The remaining photos are not sent and no
                    // success event is posted.
                    dismissLoading();
                    showToastRes(R.string.upload_image_fail);
                }
            }
        }
    }

    /**
     * Single handler for the seven clickable views, dispatched by id.
     */
    @OnClick({R.id.ok_btn, R.id.create_btn, R.id.ctg_ll, R.id.scan_iv, R.id.unit_ll, R.id.fl_photo_add, R.id.print_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok_btn:
                boolean checkResult = true;
                // &= does not short-circuit, so testValidity() is called on every field even
                // after one returns false.
                checkResult &= barcodeEt.testValidity();
                Logger.printChunked("checkResult = " + checkResult);
                checkResult &= nameEt.testValidity();
                Logger.printChunked("checkResult = " + checkResult);
                checkResult &= sellPriceEt.testValidity();
                Logger.printChunked("checkResult = " + checkResult);
                checkResult &= buyPriceEt.testValidity();
                Logger.printChunked("checkResult = " + checkResult);
                // The wholesale price is validated only for wholesale stores.
                if (wholesaleEnabled) {
                    checkResult &= wholesalePriceEt.testValidity();
                }
                Logger.printChunked("checkResult = " + checkResult);
                checkResult &= stockEt.testValidity();
                Logger.printChunked("checkResult = " + checkResult);

                if (checkResult) {
                    String barcode = barcodeEt.getText().toString();
                    // Rejects a barcode that already exists in the local product table before
                    // anything is built.
                    if (ProductDao.getInstance().barcodeExists(barcode)) {
                        showToastRes(R.string.has_same_barcode_product);
                        return;
                    }
                    if (selectedCategory == null) {
                        showToastRes(R.string.select_category_first);
                        return;
                    } else if (wholesaleEnabled && selectedUnit == null) {
                        showToastRes(R.string.pls_select_product_unit);
                        return;
                    }

                    // The product uid is derived from the barcode. The wholesale unit row below
                    // uses the same uid.
                    long uid = NumberUtils.barcodeToUid(barcode);

                    product = new SdkProduct(uid);
                    product.setBarcode(barcode);
                    product.setName(nameEt.getText().toString());
                    product.setSdkCategory(selectedCategory.getSdkCategory());
                    BigDecimal sellPrice = NumberUtils.stringToBigDecimal(sellPriceEt.getText().toString());
                    product.setSellPrice(sellPrice);
                    // The customer price starts equal to the sell price.
                    product.setCustomerPrice(sellPrice);
                    product.setBuyPrice(NumberUtils.stringToBigDecimal((buyPriceEt.getText().toString())));
                    if (wholesaleEnabled) {
                        product.setSellPrice2(NumberUtils.stringToBigDecimal((wholesalePriceEt.getText().toString())));
                        // A wholesale product gets exactly one unit row: the selected unit,
                        // enabled, marked as base, with an exchange quantity of 1.
                        List<ProductUnitDto> productUnits = new ArrayList<>(1);
                        ProductUnitDto productUnitDto = new ProductUnitDto();
                        productUnitDto.setEnable(1);
                        productUnitDto.setExchangeQuantity(BigDecimal.ONE);
                        productUnitDto.setIsBase(1);
                        productUnitDto.setIsRequest(0);
                        productUnitDto.setProductUid(uid);
                        productUnitDto.setProductUnitUid(selectedUnit.getUid());
                        productUnits.add(productUnitDto);
                        product.setProductUnits(productUnits);
                    }
                    product.setStock(NumberUtils.stringToBigDecimal((stockEt.getText().toString())));
                    product.setIsCustomerDiscount(1);
                    product.setEnable(1);
                    // Pinyin is computed from the name field as it stands at submit time.
                    product.setPinyin(toPinyin());
                    product.setIsPoint(1);
                    product.setCreatedDatetime(DateUtil.getCurrentDateTime());
                    // The updated time copies the created time, so both are equal on a new
                    // product.
                    product.setUpdatedDatetime(product.getCreatedDatetime());
                    submitNewProduct(product);
                }
                break;
            case R.id.create_btn:
                // Sets the one-shot flag so the generated barcode does not trigger a guess
                // request.
                skipBarcodeWatch = true;
                barcodeEt.setText(NumberUtils.generateBarcodeNumber() + "");
                if (barcodeEt.length() > 0) {
                    barcodeEt.setSelection(barcodeEt.length());
                }
                break;
            case R.id.scan_iv:
                PrintLauncher.printDefault(this);
                break;
            case R.id.ctg_ll:
                Logger.printChunked("onClick ctg_ll");
                Intent intent = new Intent(ProductAddActivity.this, PopCategorySelectActivity.class);
                // The current category is passed in. Request 24 brings back the new choice.
                intent.putExtra("categorySelected", selectedCategory);
                startActivityForResult(intent, 24);
                break;
            case R.id.unit_ll:
                ActivityNavigator.toProductUnitSelect(this, selectedUnit);
                break;
            case R.id.fl_photo_add:
                break;
            case R.id.print_tv:
                // Tapping the label text toggles the checkbox as if the checkbox itself were
                // tapped.
                printScb.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * Applies returned results according to the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For a result carrying a qrCode extra, a barcode already stored locally is refused with a
        // toast. Otherwise it is written to the field, which starts a guess.
        if (requestCode == 58) {
            if (resultCode == RESULT_OK) {
                String barcode = data.getStringExtra("qrCode");
                if (!StringUtil.isNullOrEmpty(barcode)) {
                    SdkProduct existProduct = ProductDao.getInstance().queryProduct("barcode=?", new String[]{barcode});
                    if (existProduct != null) {
                        showToastRes(R.string.has_same_barcode_product);
                    } else {
                        barcodeEt.setText(barcode);
                    }
                }
            }
        } else if (requestCode == 24) {
            if (resultCode == RESULT_OK) {
                // Stores the picked option. Submission takes its SdkCategory.
                selectedCategory = (SdkCategoryOption) data.getSerializableExtra("categorySelected");
                ctgTv.setText(selectedCategory.geteShopDisplayName());
            }
        } else if (requestCode == 79) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The picker's lists replace both fields outright, then the strip is rebuilt.
                    photoPaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    photoIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS");
                    refreshPhotoViews();
                }
            }
        } else if (requestCode == 84) {
            if (resultCode == RESULT_OK) {
                // Queues one label print job for the returned product and posts a PrintEvent with
                // status 0, carrying its uid and quantity.
                Product labelProduct = (Product) data.getSerializableExtra("product");
                List<Product> products = new ArrayList<>(1);
                products.add(labelProduct);
                PrintJob printJob = new ProductLabelReceipt(products, AppSettings.printerCapabilities.clone(), new String(AppSettings.currencySymbol));
                printJob.setHaveToTrace(true);
                BusService.getInstance().addPrintJob(printJob);
                PrintEvent readLabelBillEvent = new PrintEvent();
                readLabelBillEvent.setUid(labelProduct.getSdkProduct().getUid());
                readLabelBillEvent.setClazz(ProductLabelReceipt.class);
                readLabelBillEvent.setQty(labelProduct.getQty().intValue());
                readLabelBillEvent.setIndex(0);
                readLabelBillEvent.setStatus(0);
                BusProvider.getInstance().post(readLabelBillEvent);
            }

            // Finishes whether or not printing was confirmed, returning the submitted product.
            finishWithProduct();
        } else if (requestCode == 145) {// 选择商品单位
            if (resultCode == RESULT_OK) {
                // Stores the chosen unit. Submission requires it for wholesale stores.
                selectedUnit = (SyncProductUnit) data.getSerializableExtra("unit");
                unitTv.setText(selectedUnit.getName());
            }
        }
    }

    /**
     * Sends one image file for the barcode as an upload request, with the barcode and account in
     * the query string and the barcode also in the form data. The tag ends in uploadImage, so
     * onHttpResponse continues the upload chain from its reply.
     */
    private void uploadProductImage(String barcode, String path) {
        String url = ApiUrls.concatUrl(ApiUrls.StoreApiUrl, "pos/v1/image/sendproductimage");
        String requestUrl = "barcode=" + barcode + "&account=" + RamState.account.getAccount();
        String fullUrl = url + "?" + requestUrl;

        // Copies the shared CachedValues map, so per-request keys are not added to it.
        Map<String, Object> data = new HashMap<>(ApiUrls.CachedValues);
        data.put("barcode", barcode);

        String tag = logTag + "uploadImage";
        FileUploadRequest apiRequest = new FileUploadRequest(fullUrl, data, null, tag, requestUrl);
        apiRequest.setFileInfo("uploadImage", "uploadImage.jpg", path, "image/jpg");
        ManagerApp.getRequestQueue().add(apiRequest);
        addRequestTag(tag);
    }

    /**
     * Builds a search key from the name. Each character with a pinyin reading contributes the
     * first letter of its first non-empty reading, and any other character is kept as it is. Two
     * Chinese characters followed by 500ml give two initials followed by 500ml.
     */
    private String toPinyin() {
        String nameStr = nameEt.getText().toString();
        Logger.printChunked("pinyinEt nameStr = " + nameStr);
        char[] chars = nameStr.toCharArray();
        // The capacity matches the name length because each character adds exactly one character.
        StringBuilder stringBuilder = new StringBuilder(nameEt.length());
        for (char aChar : chars) {
            boolean processed = false;
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(aChar);
            if (pinyin != null && pinyin.length > 0) {
                for (String s : pinyin) {
                    Logger.printChunked("str = " + s);
                    if (!StringUtil.isNullOrEmpty(s)) {
                        processed = true;
                        stringBuilder.append(s.charAt(0));
                        break;
                    }
                }
            }

            if (!processed) {
                stringBuilder.append(aChar);
            }
        }
        Logger.printChunked("pinyinEt pinyin = " + stringBuilder);

        return stringBuilder.toString();
    }

    @Subscribe
    public void onImageGot(ImageGotEvent event) {
        int eventType = event.getType();
        if (eventType == 2) {
            int index = event.getIndex();
            String newPath = event.getPath();
            int newId = event.getId();
            photoPaths.remove(index);
            List<String> temp = new ArrayList<>();
            temp.add(0, newPath);
            temp.addAll(photoPaths);
            // The cast holds because temp is created as an ArrayList.
            photoPaths = (ArrayList<String>) temp;

            photoIds.remove(index);
            List<Integer> tempIds = new ArrayList<>();
            tempIds.add(0, newId);
            tempIds.addAll(photoIds);
            photoIds = (ArrayList<Integer>) tempIds;

            refreshPhotoViews();
        }
    }

    /**
     * Asks the server for a product matching the typed barcode and shows a loading dialog. The
     * reply is handled under the guessProduct tag.
     */
    private void requestProductGuess() {
        String url = ApiUrls.buildApiUrl("auth/pad/productguess/get/");
        Map<String, Object> data = new HashMap<>(ApiUrls.CachedValues);
        data.put("barcode", barcodeEt.getText().toString());

        String tag = logTag + "guessProduct";
        Request request = new ApiRequest<>(url, data, SdkProductGuess.class, tag);
        request.setRetryPolicy(ApiRequest.retryPolicy10sNone());
        ManagerApp.getRequestQueue().add(request);

        addRequestTag(logTag + "guessProduct");

        showLoadingRes(R.string.guess_product);
    }

    /**
     * Returns the submitted product to the caller under sdkProduct and closes the screen.
     */
    private void finishWithProduct() {
        Intent result = new Intent();
        result.putExtra("sdkProduct", product);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * A null guess leaves the form untouched. Writing the guessed barcode passes through the
     * barcode watcher again.
     */
    private void fillFromGuess(SdkProductGuess productGuess) {
        if (productGuess != null) {
            barcodeEt.setText(productGuess.getBarcode());
            nameEt.setText(productGuess.getProductName());
            sellPriceEt.setText(NumberUtils.bigDecimalToString(productGuess.getSellPrice()));
            barcodeEt.setSelection(barcodeEt.length());
        }
    }

    /**
     * Uses the same add_product tag as the loading dialog opened in submitNewProduct, with status
     * 1 and the success text.
     */
    private void showAddSuccess() {
        String tag = logTag + "add_product";
        LoadingEvent writeLoadingEvent = new LoadingEvent();
        writeLoadingEvent.setTag(tag);
        writeLoadingEvent.setStatus(1);
        writeLoadingEvent.setType(0);
        writeLoadingEvent.setMsg(ViewUtil.getString2(R.string.add_product_success));
        BusProvider.getInstance().post(writeLoadingEvent);
    }

    /**
     * Posts the product as a one-item sdkProducts list to the insert-or-update endpoint. It then
     * opens a loading dialog with the same add_product tag that the later success and failure
     * LoadingEvents carry.
     */
    private void submitNewProduct(SdkProduct product) {
        String url = ApiUrls.buildApiUrl("auth/pad/products/insertorupdate/");
        Map<String, Object> data = new HashMap<>(ApiUrls.CachedValues);
        List<SdkProduct> sdkProducts = new ArrayList<>(1);
        sdkProducts.add(product);
        data.put("sdkProducts", sdkProducts);

        String tag = logTag + "add_product";
        Request request = new ApiRequest<>(url, data, null, tag);
        ManagerApp.getRequestQueue().add(request);

        addRequestTag(tag);

        loadingDialog = LoadingDialog.newInstance(tag, ViewUtil.getString2(R.string.add_product_ing));
        loadingDialog.show(this);
    }

    @Subscribe
    public void onInputEvent(InputEvent inputEvent) {
        if (inputEvent.getType() == 0 && resumed) {
            final String data = inputEvent.getData();
            Logger.printChunked("ScannerActivity onInputEvent data = " + data);

            if (StringUtil.isNotNullOrEmpty(data)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        barcodeEt.setText(data);
                    }
                });
            }
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        if (event.getCallBackCode() == 1) {
            SettingsStore.setAddProductPrintLabel(printScb.isChecked());

            if (printScb.isChecked()) {
                Intent intent = new Intent(this, PopProductLabelPrintActivity.class);
                intent.putExtra("product", new Product(product, product.getStock()));
                intent.putExtra("args_from", 1001);
                // Request 84 in onActivityResult queues the label and then finishes.
                ActivityNavigator.startIntentRequest84(this, intent);
            } else {
                finishWithProduct();
            }
        }
    }
}
