/*
 * Keeps a stock-in list of products that scans, searches and child screens add to, and submits it.
 * The products live in RamState.sessionData.funProducts, which other screens also read. onCreate
 * switches saleMode to 9, and onDestroy restores the saved value. Input arrives through
 * onKeyboardEvent for scans, onClick and onActivityResult; each edits the list, notifies
 * FlowInProductAdapter and calls recalcSummary to refresh the count, quantity and amount labels.
 * Committing checks cashier auth, then either opens the confirm screen or posts the list to the
 * stock-in API, whose reply in success queues a print job and closes the screen.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.activity.comm.DialogHelper;
import cn.valririo.www.android_phone_pos.dialog.InputDialog;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.view.RecyclerViewItemDecoration;
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.android_phone_pos.wholesale.SearchHelper;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductCommonAttributeDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.SupplierTable;
import app.log.Logger;
import cn.valririo.www.hardware.receipt.FlowOutEvent;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.ApiClient;
import cn.valririo.www.http.ApiUrls;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.StockFlowsInItem;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.service.hardware.HardwareService;
import app.util.ProductFactory;
import cn.valririo.www.util.IndustryChecks;
import app.util.ListUtils;
import app.util.NumberUtils;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSupplier;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for building a stock-in list. The products field holds the same list object as
 * RamState.sessionData.funProducts, so every edit here changes the shared selection that
 * submit, printing and the confirm screen read.
 */
public class FlowListNewActivity extends BaseActivity implements ApiCallback {
    /**
     * Assigned by the generated view binder in bind and nulled in unbind, so they are
     * package-private and only valid between those calls.
     */
    RecyclerView productLs;
    TextView discardTypeQuantityTv;
    TextView discardQuantityTv;
    TextView discardAmountTv;
    Button discardListBtn;
    TextView supplierTv;

    /**
     * Time in ms of the last accepted scan; scans arriving within 500 ms of it are dropped.
     */
    private long lastScanTime = 0L;

    private List<Product> products;
    /**
     * Supplier mode as the code treats it: 0 clears every product's supplier, 1 applies the single
     * supplier to the whole list, and 2 shows each product's own supplier and regroups rows
     * through groupBySupplier.
     */
    private int supplierType = 0;
    /**
     * Supplier for the whole list. It is stamped onto every product on commit when supplierType is
     * 1, and given to newly added products that have none.
     */
    private SdkSupplier supplier;
    private FlowInProductAdapter productAdapter;
    private LoadingDialog loadingDialog;
    private String companyName;
    /**
     * The saleMode value in place before onCreate set 9; it is written back in onDestroy.
     */
    private int savedSearchMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class flags a restored instance, setup stops here, so the views, bus
        // registration and list stay unset.
        if (restored) {
            return;
        }

        setContentView(R.layout.activity_flow_list_new);
        ButterKnife.bind(this);

        registerBus();
        // The old value is saved first and then overridden, because updateSummary and the barcode
        // query in handleScanCode read saleMode while this screen is open.
        savedSearchMode = RamState.sessionData.saleMode;
        RamState.sessionData.saleMode = 9;
        products = RamState.sessionData.funProducts;

        if (getIntent() != null) {
            supplierType = getIntent().getIntExtra("typeSupplier", 0);
            supplier = (SdkSupplier) getIntent().getSerializableExtra("supplier");
        }
        refreshSupplierLabel();

        // Holders of auth 1356752396878970742L see the flow_in_show label on the commit button;
        // everyone else sees commit.
        if (RamState.cashierData.getLoginCashier().hasAuth(1356752396878970742L)) {
            discardListBtn.setText(R.string.flow_in_show);
        } else {
            discardListBtn.setText(R.string.commit);
        }

        initProductList();
        // Starts from the shared list, so items already in it are counted and can be committed.
        recalcSummary();

        hardwareFocusEnabled = true;
        focusValue = 1;
    }

    private void refreshSupplierLabel() {
        if (supplier != null) {
            supplierTv.setVisibility(View.VISIBLE);
            // The supplier name is framed by two fixed strings and rendered through Html.fromHtml,
            // so the format string may carry markup.
            String supplierText = getString(R.string.flow_supply_text, getString(R.string.flow_supply_by), supplier.getName(), getString(R.string.flow_supply_uniformly));
            supplierTv.setText(Html.fromHtml(supplierText));
        }
    }

    private void initProductList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        productLs.setLayoutManager(layoutManager);
        productLs.addItemDecoration(new RecyclerViewItemDecoration(RecyclerView.VERTICAL, AndroidUtil.getDimen(R.dimen.main_product_padding)));
        productAdapter = new FlowInProductAdapter(products, productLs);
        // In mode 2, each row shows its own supplier from the start.
        if (supplierType == 2) {
            productAdapter.setShowSupplierInfo(true);
        }
        productLs.setAdapter(productAdapter);
        productAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Logger.debug("jdoe", "position === " + position);
                // Opens the edit screen for the tapped product, passing it as an extra together
                // with the current supplier mode.
                openProductCheck(products.get(position));
            }
        });
    }

    private void openProductCheck(Product productEdit) {
        Intent intent = new Intent(this, PopProductCheckActivity.class);
        intent.putExtra("tag_from", "FlowInNew");
        intent.putExtra("product", productEdit);
        intent.putExtra("typeSupplier", supplierType);
        ActivityNavigator.toPopProductCheck(this, intent);
    }

    /**
     * Commit is enabled only when cnt is above zero. The amount label's wording depends on
     * saleMode and on auth 1376879633495704861L, the same auth recalcSummary uses to choose buy
     * price over sell price.
     */
    private void updateSummary(int cnt, BigDecimal quantity, BigDecimal buyTotal) {
        if (cnt > 0) {
            discardListBtn.setEnabled(true);
        } else {
            discardListBtn.setEnabled(false);
        }

        String buyTotalText;
        if (RamState.sessionData.saleMode == 9) {
            if (RamState.hasCashierAuth(1376879633495704861L)) {
                buyTotalText = getString(R.string.discard_text, NumberUtils.format(buyTotal), getString(R.string.flow_in_amount));
            } else {
                buyTotalText = getString(R.string.discard_text, NumberUtils.format(buyTotal), getString(R.string.flow_sell_amount));
            }
        } else {
            buyTotalText = getString(R.string.discard_text, NumberUtils.format(buyTotal), getString(R.string.flow_out_amount));
        }

        String productTypeText = getString(R.string.discard_text, cnt + "", getString(R.string.cnt_kuan));
        String quantityText = getString(R.string.discard_text, NumberUtils.format(quantity), getString(R.string.cnt_jian));
        discardTypeQuantityTv.setText(Html.fromHtml(productTypeText));
        discardQuantityTv.setText(Html.fromHtml(quantityText));
        discardAmountTv.setText(Html.fromHtml(buyTotalText));
    }

    /**
     * Sums over the shared list. With auth 1376879633495704861L the amount is buyPrice times qty;
     * otherwise it is sellPrice times baseUnitQty. Example: rows with qty 2 at buy 3.00 and qty 1
     * at buy 5.00 give cnt 2, quantity 3 and amount 11.00. When ListUtils.isNotEmpty is false, the
     * labels reset to zero and commit is disabled.
     */
    private void recalcSummary() {
        if (ListUtils.isNotEmpty(products)) {
            BigDecimal quantity = BigDecimal.ZERO;
            BigDecimal buyTotal = BigDecimal.ZERO;
            int cnt = products.size();
            for (Product product : products) {
                quantity = quantity.add(product.getQty());
                if (RamState.hasCashierAuth(1376879633495704861L)) {
                    buyTotal = buyTotal.add(product.getSdkProduct().getBuyPrice().multiply(product.getQty()));
                } else {
                    buyTotal = buyTotal.add(product.getSdkProduct().getSellPrice().multiply(product.getBaseUnitQty()));
                }
            }

            updateSummary(cnt, quantity, buyTotal);
        } else {
            updateSummary(0, BigDecimal.ZERO, BigDecimal.ZERO);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_search:
                ActivityNavigator.toProductSearch(this, -999L, 1002);
                break;
            case R.id.scanner_iv:
                // The scanner screen receives the current supplier mode.
                ActivityNavigator.toScanner(this, supplierType);
                break;
            case R.id.discard_list_btn:
                // Without auth 1393235742745002816L, an AuthDialog lets another cashier authorize;
                // cancelling leaves the list untouched.
                if (RamState.cashierData.getLoginCashier().hasAuth(1393235742745002816L)) {
                    confirmCommit();
                } else {
                    AuthDialog authDialog = AuthDialog.newInstance(1393235742745002816L);
                    authDialog.setListener(new AuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier authCashier) {
                            confirmCommit();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    authDialog.show(this);
                }
                break;
        }
    }

    @Override
    public void onTitleLeftClick(View v) {
        // Leaving with items asks first, because confirming the exit clears the shared list.
        if (ListUtils.isNotEmpty(products)) {
            confirmExit();
        } else {
            super.onTitleLeftClick(v);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in both branches: either the exit dialog shows, or the screen finishes
        // with RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ListUtils.isNotEmpty(products)) {
                confirmExit();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Restores the mode overridden in onCreate before the base teardown runs.
        RamState.sessionData.saleMode = savedSearchMode;
        super.onDestroy();
    }

    private void confirmExit() {
        ConfirmDialog2 confirmDialog = ConfirmDialog2.newInstance(getString(R.string.flow_in_exit2));
        confirmDialog.setListener(new BaseDialogFragment.ActionListener() {
            @Override
            public void onCancel2() {
            }

            @Override
            public void onOpenSettings(Intent data) {
                // The onOpenSettings callback clears the shared list itself, so the selection is
                // gone for every screen that reads funProducts.
                products.clear();
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onQuit() {
            }
        });
        confirmDialog.show(this);
    }

    @Override
    public void onTitleRightClick(View v) {
        super.onTitleRightClick(v);
        // Per-product suppliers (type 2) cannot be switched from here; other modes open the type
        // chooser, whose result comes back in onActivityResult.
        if (supplierType == 2) {
            showShortMessage(R.string.flow_supplier_type_change_desc);
        } else {
            ActivityNavigator.toFlowSupplierType(this, -1);
        }
    }

    private void confirmCommit() {
        // In mode 1, the chosen supplier overwrites every product's supplier before anything is
        // shown or sent.
        if (supplierType == 1 && supplier != null) {
            for (Product product : products) {
                product.getSdkProduct().setSdkSupplier(supplier);
            }
        }

        // Non-wholesale hands off to the confirm screen; wholesale confirms in a dialog and
        // submits directly.
        if (!IndustryChecks.isWholesale()) {
            ActivityNavigator.toFlowInConfirm(this);
        } else {
            // The total is buy price times qty for every row even without auth; in that case only
            // its display is masked as ***.
            BigDecimal total = BigDecimal.ZERO;
            for (Product product : RamState.sessionData.funProducts) {
                total = total.add(product.getSdkProduct().getBuyPrice().multiply(product.getQty()));
            }

            String buyTotalText;
            if (RamState.hasCashierAuth(1376879633495704861L)) {
                // The currency symbol is prepended to BigDecimal's string form, so a total of
                // 11.00 shows as the symbol followed by 11.00.
                buyTotalText = AppConstants.currencySymbol + total;
            } else {
                buyTotalText = "***";
            }
            String promptText;
            if (RamState.cashierData.getLoginCashier().hasAuth(1356752396878970742L)) {
                promptText = getString(R.string.flow_in_commit_affirm,
                        RamState.sessionData.funProducts.size() + "", RamState.sessionData.getTotalQty(), buyTotalText);
            } else {
                promptText = getString(R.string.flow_in_commit,
                        RamState.sessionData.funProducts.size() + "", RamState.sessionData.getTotalQty(), buyTotalText);
            }
            InputDialog inputDialog = InputDialog.newInstance(promptText);
            if (!RamState.cashierData.getLoginCashier().hasAuth(1356752396878970742L)) {
                inputDialog.setConfirmText(AndroidUtil.getString(R.string.commit));
            }
            inputDialog.setListener(new BaseDialogFragment.ActionListener() {
                @Override
                public void onCancel2() {
                }

                @Override
                public void onOpenSettings(Intent data) {
                    // Cashiers without auth 1356752396878970742L submit with confirmationRequired
                    // true. The paid amount is always zero on this path.
                    boolean needReview = !RamState.hasCashierAuth(1356752396878970742L);
                    submitStockFlowIn(BigDecimal.ZERO, needReview);
                }

                @Override
                public void onQuit() {
                }
            });
            inputDialog.show(this);
        }
    }

    /**
     * Builds one StockFlowsInItem per product in the shared list and posts them with request type
     * 8. success reads the same list again for the print job.
     */
    public void submitStockFlowIn(BigDecimal payable, boolean needReview) {
        // The company name is kept for the receipt printed on success; when the user or company is
        // missing, companyName keeps whatever it held.
        if (RamState.user != null && RamState.user.getCompany() != null) {
            companyName = RamState.user.getCompany();
        }

        List<StockFlowsInItem> items = new ArrayList<>();
        for (Product product : RamState.sessionData.funProducts) {
            SdkProduct sdkProduct = product.getSdkProduct();
            SdkSupplier sdkSupplier = sdkProduct.getSdkSupplier();
            // A product without a supplier is sent with supplier uid 0 and a null supplier name.
            StockFlowsInItem item = new StockFlowsInItem(sdkProduct.getUid(),
                    sdkProduct.getName(),
                    sdkProduct.getSdkCategory().getUid(),
                    product.getQty(),
                    sdkProduct.getBuyPrice(),
                    sdkSupplier == null ? 0L : sdkSupplier.getUid(),
                    sdkSupplier == null ? null : sdkSupplier.getName(),
                    sdkProduct.getBarcode(),
                    sdkProduct.getSellPrice());

            item.setProductUnitUid(product.getProductUnitUid());
            item.setProductUnitName(product.getProductUnitName());
            item.setSns(product.getSdkProduct().getProductSns());

            items.add(item);
        }

        String url = ApiUrls.buildApiUrl("auth/pad/stockflows/in/");
        // Starts from a copy of ApiUrls.CachedValues, so adding keys here does not change the
        // cached map.
        Map<String, Object> params = new HashMap<>(ApiUrls.CachedValues);
        params.put("paid", payable);
        params.put("confirmationRequired", needReview);
        params.put("stockFlowsInItems", items);
        params.put("cashierUid", RamState.cashierData.getLoginCashier().getUid());
        // A fresh uid is generated on each call, so every submit is sent as a distinct request.
        params.put("uid", NumberUtils.generateUid());

        // request type 8: stock flow in
        ApiClient.request(url, FlowListNewActivity.this, params, null, Integer.valueOf(8), FlowListNewActivity.this);
        // This dialog is dismissed in both branches of success and in error.
        loadingDialog = LoadingDialog.newInstance(AndroidUtil.getString(R.string.flow_in_going));
        loadingDialog.show(this);
    }

    @Override
    public void success(ApiRespondData apiRespondData) {
        // Only request type 8, the one sent by submitStockFlowIn, is acted on.
        if (apiRespondData.isSuccess()) {
            int requestType = apiRespondData.getRequestType();
            if (requestType == 8) {
                // Queues a print job with the company name and the shared list as submitted, then
                // closes with RESULT_OK.
                FlowOutEvent event = new FlowOutEvent(companyName, RamState.sessionData.funProducts, "", 1);
                HardwareService.getInstance().addJob(event);

                showShortMessage(R.string.flow_in_success);
                loadingDialog.dismissAllowingStateLoss();
                companyName = null;
                setResult(RESULT_OK);
                finish();
            }
        } else {
            loadingDialog.dismissAllowingStateLoss();
            companyName = null;
            showShortMessage(apiRespondData.getMessage());
        }
    }

    @Override
    public void error(ApiRespondData apiRespondData) {
        // A transport error shows the network dialog only while the screen is active and a toast
        // otherwise. A server-side error shows flow_in_failed followed by all returned messages.
        if (apiRespondData.getVolleyError() != null) {
            if (isActive) {
                DialogHelper.newInstance().show(FlowListNewActivity.this);
            } else {
                showShortMessage(R.string.net_error_warning);
            }
        } else {
            showShortMessage(getString(R.string.flow_in_failed) + apiRespondData.getAllErrorMessage());
        }

        loadingDialog.dismissAllowingStateLoss();
    }

    /**
     * Applies the mode returned by the type chooser. Mode 0 hides the label and per-row supplier
     * info and clears every product's supplier. Mode 1 opens supplier selection, whose result sets
     * the supplier. Mode 2 hides the single-supplier label and shows per-row suppliers.
     */
    private void applySupplierTypeChange() {
        switch (supplierType) {
            case 0:
                supplierTv.setVisibility(View.GONE);
                productAdapter.setShowSupplierInfo(false);
                productAdapter.notifyDataSetChanged();
                for (Product product : products) {
                    product.getSdkProduct().setSdkSupplier(null);
                }
                break;
            case 1:
                ActivityNavigator.toFlowSupplierSelect(FlowListNewActivity.this, -1);
                break;
            case 2:
                supplierTv.setVisibility(View.GONE);
                productAdapter.setShowSupplierInfo(true);
                productAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Barcode parse kept from the moment matchBarcodeProduct opens the picker until the selection
     * returns under request 8, so the parsed quantity and amount apply to the picked product.
     */
    private SearchHelper.SearchResult pendingPick;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result here only redraws the rows and recounts from the shared list.
        if (requestCode == 165) {
            if (resultCode == RESULT_OK) {
                productAdapter.notifyDataSetChanged();
                recalcSummary();
            }
        } else if (requestCode == 22) {
            // An edited product comes back. A qty above zero replaces or adds it, and zero or less
            // removes it. The lookup relies on Product equality through indexOf.
            if (resultCode == RESULT_OK) {
                Product editedProduct = (Product) data.getSerializableExtra("product");
                BigDecimal qty = editedProduct.getQty();
                int index = products.indexOf(editedProduct);
                //修改数量
                if (qty.compareTo(BigDecimal.ZERO) > 0) {
                    if (index > -1) {
                        SdkSupplier returnedSupplier = editedProduct.getSdkProduct().getSdkSupplier();
                        // When the returned supplier is missing or has uid 0, the one the listed
                        // copy had is kept, so editing does not drop the supplier.
                        if (returnedSupplier == null || returnedSupplier.getUid() == 0) {
                            editedProduct.getSdkProduct().setSdkSupplier(products.get(index).getSdkProduct().getSdkSupplier());
                        }

                        products.set(index, editedProduct);
                        if (supplierType == 2) {
                            productAdapter.groupBySupplier();
                            productAdapter.notifyDataSetChanged();
                        } else {
                            productAdapter.notifyItemChanged(index);
                        }
                        recalcSummary();
                    } else {
                        // Not in the list yet, so it goes to the top.
                        products.add(0, editedProduct);
                        if (supplierType == 2) {
                            productAdapter.groupBySupplier();
                            productAdapter.notifyDataSetChanged();
                        } else {
                            productAdapter.notifyItemInserted(0);
                        }
                        if (products.size() > 1) {
                            // Row 1 holds the previous top item, so it is redrawn after the
                            // insert.
                            productAdapter.notifyItemChanged(1);
                        }
                        recalcSummary();
                    }
                } else {
                    if (index > -1) {
                        products.remove(index);
                        if (supplierType == 2) {
                            productAdapter.groupBySupplier();
                            productAdapter.notifyDataSetChanged();
                        } else {
                            productAdapter.notifyItemRemoved(index);
                            // Rows after the removed one shift up, so their bound positions are
                            // refreshed.
                            productAdapter.notifyItemRangeChanged(index, products.size());
                        }
                        recalcSummary();
                    }
                }
            }
        } else if (requestCode == 112) {
            if (resultCode == RESULT_OK) {
                // The shared list is cleared and this screen closes with OK.
                RamState.sessionData.funProducts.clear();
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == 163) {
            if (resultCode == RESULT_OK) {
                int backFlowSupplierType = data.getIntExtra("typeSupplier", supplierType);
                // Reapplies when the type changed, and always for type 1, so picking type 1 again
                // reopens supplier selection. Example: 1 to 1 refreshes, 0 to 0 does not.
                boolean needRefresh = backFlowSupplierType != supplierType || backFlowSupplierType == 1;
                supplierType = backFlowSupplierType;
                if (needRefresh) {
                    applySupplierTypeChange();
                }
            }
        } else if (requestCode == 168) {
            if (resultCode == RESULT_OK) {
                // A supplier picked for mode 1 shows on the label and is stamped onto every
                // current product.
                supplier = (SdkSupplier) data.getSerializableExtra("supplier");
                refreshSupplierLabel();
                supplierTv.setVisibility(View.VISIBLE);
                for (Product product : products) {
                    product.getSdkProduct().setSdkSupplier(supplier);
                }
            }
        } else if (requestCode == 19) {
            if (resultCode == RESULT_OK) {
                // A single product returned for adding. If it is already listed, it moves to the
                // top with qty one more. If it is new, its SN flag and supplier are refreshed and
                // it is inserted at the top.
                Product product = (Product) data.getSerializableExtra("product");
                //已经在当前列表中
                if (products.contains(product)) {
                    int index = products.indexOf(product);
                    Product productInList = products.get(index);
                    SdkSupplier supplier = product.getSdkProduct().getSdkSupplier();
                    // Supplier data missing from the returned copy is taken from the listed copy.
                    if (supplier == null || supplier.getUid() == 0 || supplier.getName() == null) {
                        product.getSdkProduct().setSdkSupplier(productInList.getSdkProduct().getSdkSupplier());
                    }

                    // A digital-appliance product with SN enabled opens the edit screen instead of
                    // a qty bump; this return also skips recalcSummary below.
                    if (IndustryChecks.isDigitalAppliance() && productInList.getEnableSn() != null && productInList.getEnableSn() == 1) {
                        openProductCheck(productInList);
                        return;
                    }

                    // Example: at index 0 with qty 2, the row becomes 3 in place; at index 4 it is
                    // removed, given qty 3 and reinserted at 0.
                    if (index == 0) {
                        products.get(index).setQty(productInList.getQty().add(BigDecimal.ONE));
                        productAdapter.notifyItemChanged(0);
                    } else {
                        products.remove(index);
                        productAdapter.notifyItemRemoved(index);
                        product.setQty(productInList.getQty().add(BigDecimal.ONE));
                        products.add(0, product);

                        if (supplierType == 2) {
                            productAdapter.groupBySupplier();
                            productAdapter.notifyDataSetChanged();
                        } else {
                            productAdapter.notifyItemInserted(0);
                        }
                        if (products.size() > 1) {
                            productAdapter.notifyItemChanged(1);
                        }
                    }
                } else {
                    // When the SN flag is unset, it is read from the first local common-attribute
                    // row for the product uid, if there is one.
                    if (IndustryChecks.isDigitalAppliance() && product.getEnableSn() == null) {
                        List<SyncProductCommonAttribute> list = ProductCommonAttributeDao.getInstance().query("productUid=?", new String[]{product.getSdkProduct().getUid() + ""});
                        if (list.size() > 0) {
                            product.setEnableSn(list.get(0).getEnableSN());
                        }
                    }

                    SdkSupplier supplier = product.getSdkProduct().getSdkSupplier();
                    // The supplier is replaced by the enabled SupplierTable row for its uid, or
                    // set to null when no enabled row exists. A null supplier or uid 0 is left as
                    // is.
                    if (supplier != null && supplier.getUid() != 0) {
                        List<SdkSupplier> suppliers = SupplierTable.getInstance().query("uid=? AND enable=?", new String[]{supplier.getUid() + "", "1"});
                        if (suppliers.size() > 0) {
                            supplier = suppliers.get(0);
                            product.getSdkProduct().setSdkSupplier(supplier);
                        } else {
                            product.getSdkProduct().setSdkSupplier(null);
                        }
                    }

                    if (IndustryChecks.isDigitalAppliance() && product.getEnableSn() != null && product.getEnableSn() == 1) {
                        openProductCheck(product);
                        return;
                    }

                    products.add(0, product);

                    if (supplierType == 2) {
                        productAdapter.groupBySupplier();
                        productAdapter.notifyDataSetChanged();
                    } else {
                        productAdapter.notifyItemInserted(0);
                    }
                    if (products.size() > 1) {
                        productAdapter.notifyItemChanged(1);
                    }
                }
                // Runs for every branch above except the two SN early returns.
                recalcSummary();
            }
        } else if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                Logger.debug("jdoe", "select " + sdkProduct.getName());
                Product product;
                // A pending barcode parse supplies the quantity and amount and is consumed once;
                // otherwise the qty is one.
                if (pendingPick != null) {
                    product = ProductFactory.buildProduct(sdkProduct, pendingPick.parsedQuantity, pendingPick.parsedAmount);
                    pendingPick = null;
                } else {
                    product = new Product(sdkProduct, BigDecimal.ONE);
                }
                addProductToList(product);
            }
        } else if (requestCode == 20) {
            if (resultCode == RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("sdkProduct");
                Logger.debug("jdoe", "add " + sdkProduct.getName());
                // A newly created product is added with qty one.
                Product product = new Product(sdkProduct, BigDecimal.ONE);
                addProductToList(product);
            }
        }
    }

    @Subscribe
    public void onKeyboardEvent(InputEvent event) {
        if (!isActive) {
            return;
        }

        String inputValue = event.getData();
        int inputType = event.getType();
        // Only input types 1, 5 and 0 are treated as scans; others are ignored.
        if (inputType == 1 || inputType == 5 || inputType == 0) {
            if (hardwareSuspended) {
                return;
            }

            // Set a short cooldown to prevent multiple scans
            if (System.currentTimeMillis() - lastScanTime < 500) {
                return;
            } else {
                lastScanTime = System.currentTimeMillis();
            }

            // matchBarcodeProduct runs first; the local barcode query below runs only when it
            // returns false.
            if (inputValue == null || inputValue.equals("") || matchBarcodeProduct(inputValue)) {
                return;
            }

            handleScanCode(inputValue);
        }
    }

    private void handleScanCode(String scanContent) {
        if (TextUtils.isEmpty(scanContent)) {
            return;
        }

        ProductDao productDao = ProductDao.getInstance();
        //通过barcode在数据库中查询商品
        Cursor cursor = productDao.queryCategoryProductCursor(scanContent, 1, RamState.sessionData.saleMode);
        if (cursor == null) {
            return;
        }
        if (cursor.getCount() == 0) {
            ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getString(R.string.barcode_product_not_found, scanContent));
            confirmDialog.setCancelText(getString(R.string.skip));
            confirmDialog.setConfirmText(getString(R.string.menu_product_add));
            confirmDialog.setListener(new BaseDialogFragment.ActionListener() {
                @Override
                public void onCancel2() {

                }

                @Override
                public void onOpenSettings(Intent data) {
                    // Creating a product needs auth 1393235727077015344L or an authorization
                    // through AuthDialog.
                    if (RamState.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
                        openProductSearch(scanContent);
                    } else {
                        AuthDialog authDialog = AuthDialog.newInstance(1393235727077015344L);
                        authDialog.setListener(new AuthDialog.AuthCallback() {
                            @Override
                            public void onAuthorized(SdkCashier authCashier) {
                                openProductSearch(scanContent);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        authDialog.show(FlowListNewActivity.this);
                    }
                }

                @Override
                public void onQuit() {

                }
            });
            confirmDialog.show(this);
        } else if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            Product selectedProduct = productDao.readProductModel(cursor);
            addProductToList(selectedProduct);
        } else {
            Intent intent = new Intent(FlowListNewActivity.this, PopProductSelectActivity.class);
            intent.putExtra("searchType", 1);
            // With several matches, the picker receives the scanned barcode and reports the choice
            // back as an activity result.
            intent.putExtra("preBarcode", scanContent);
            intent.putExtra("target", 0);
            ActivityNavigator.toPopProductSelect(FlowListNewActivity.this, intent);
        }

        // Closed on every path except the null one; the zero-row dialog captures only scanContent,
        // not the cursor.
        cursor.close();
    }

    /**
     * Appends a new product at the end, giving it the list supplier when it has none. An equal
     * product already listed gets its qty increased instead; for example, qty 2 listed plus 3
     * scanned gives 5.
     */
    private void addProductToList(Product product) {
        int indexOfExisting = products.indexOf(product);
        if (indexOfExisting < 0) {
            if (product.getSdkProduct().getSdkSupplier() == null && supplier != null) {
                product.getSdkProduct().setSdkSupplier(supplier);
            }
            products.add(product);
        } else {
            Product existProduct = products.get(indexOfExisting);
            existProduct.setQty(existProduct.getQty().add(product.getQty()));
        }
        productAdapter.notifyDataSetChanged();
        recalcSummary();
    }

    private void openProductSearch(String barcode) {
        ActivityNavigator.toProductAdd(FlowListNewActivity.this, barcode);
    }

    /** Opens product creation for the barcode (used by the barcode-not-found callback). */
    final void openProductCreate(String barcode) {
        openProductSearch(barcode);
    }

    /**
     * Returns true when SearchHelper's barcode parse handled the scan. One match is built with the
     * parsed quantity and amount and added; any other count opens the picker and keeps pendingPick
     * for the result. Returns false when there is no result or cursor, or when ProductFactory
     * yields null, so the caller falls back to handleScanCode.
     */
    public boolean matchBarcodeProduct(String barcode) {
        pendingPick = SearchHelper.searchBarcode(barcode, this);
        if (pendingPick != null) {
            Cursor productCursor = pendingPick.cursor;
            if (productCursor != null) {
                if (productCursor.getCount() == 1) {
                    productCursor.moveToFirst();
                    SdkProduct globalProduct = ProductDao.getInstance().readProductDefault(productCursor);
                    // Closed before building, since only the read model is needed from here on.
                    productCursor.close();
                    Product product = ProductFactory.buildProduct(globalProduct, pendingPick.parsedQuantity, pendingPick.parsedAmount);
                    pendingPick = null;
                    if (product == null) {
                        return false;
                    }
                    addProductToList(product);
                } else {
                    Intent intent = new Intent(this, PopProductSelectActivity.class);
                    intent.putExtra("preBarcode", pendingPick.barcode);
                    intent.putExtra("searchType", 1);
                    ActivityNavigator.toPopProductSelect(this, intent);
                    productCursor.close();
                }
                return true;
            }
        }
        return false;
    }
}
