/*
 * Shows the wholesale purchase cart kept in RamStatic.sellingMrg.sellingData and lets the user
 * pick a supplier, open, delete or clear product lines, and go on to checkout. Behaviour splits on
 * WholesaleState isLoaded. When it is set, the list is in select mode, with a select-all box,
 * batch delete and a total of only the selected lines. Otherwise the add and clear controls show,
 * and the total is sellingData.totalAmount. setupProductList rebuilds or re-syncs the adapter and
 * then redraws the total and bottom bar; it runs again on a RefreshEvent of type 19, the same type
 * clearCartState builds.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.support.base.app.util.AndroidUtil;
import app.common.util.WholesaleState;
import app.data.dao.WholesaleShoppingCartDb;
import app.log.Logger;
import app.util.NumberUtils;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.dialog.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.view.RecyclerViewItemDecoration;
import cn.valririo.www.android_phone_pos.view.WholesalePurchaseCartAdapter;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.vo.WholesaleSupplier;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 批发采购 - 购物车列表
 */
public final class WholesalePurchaseCartActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Replaced by a new adapter on every setupProductList(true), so code holding an older
     * reference must read it again through this field or getAdapter().
     */
    public WholesalePurchaseCartAdapter adapter;
    // Views already looked up, by id
    private HashMap<Integer, View> viewCache;
    
    /**
     * Attached only in loaded mode, where the adapter reports the new selection count. It
     * recomputes the total first, then sets the select-all box; with 3 lines in salingPlus, a
     * count of 3 shows select-all and a count of 2 shows the selected-count text with 2.
     */
    private final WholesalePurchaseCartAdapter.OnCartChangeListener selectionListener = new WholesalePurchaseCartAdapter.OnCartChangeListener() {
        @Override
        public void onCartCountChanged(final int count) {
            updateTotalAmount();
            // The comparison is against salingPlus, not productArrays, so the two must hold the
            // same number of lines for select-all to appear at the right time.
            if (RamStatic.sellingMrg.sellingData.salingPlus.size() == count) {
                ((ImageView) findCachedViewById(R.id.checkIv)).setActivated(true);
                ((TextView) findCachedViewById(R.id.selectedCountTv)).setText(getString(R.string.select_all));
            } else {
                ((ImageView) findCachedViewById(R.id.checkIv)).setActivated(false);
                ((TextView) findCachedViewById(R.id.selectedCountTv)).setText(getString(R.string.wholesale_selected_count, count));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore reported by the base class, the method returns at once, so no layout,
        // bus registration or list setup happens in that case.
        if (fromSavedState) {
            return;
        }
        setContentView(R.layout.activity_wholesale_purchase_cart);
        // Registration lets onRefreshEvent receive type 19 events and re-sync the list.
        registerBus();

        // The supplier name is written only when one is set; otherwise the label keeps its layout
        // text.
        if (WholesaleState.Companion.getSupplier() != null) {
            ((TextView) findCachedViewById(R.id.supplierTv)).setText(WholesaleState.Companion.getSupplier() != null ? WholesaleState.Companion.getSupplier().name : null);
        }
        // A loaded receipt locks the supplier: the label is disabled and the arrow hidden,
        // matching the early return in the supplierLl branch of onClick.
        if (WholesaleState.Companion.isLoaded()){
            ((TextView) findCachedViewById(R.id.supplierTv)).setEnabled(false);
            ((ImageView) findCachedViewById(R.id.arrowIv)).setVisibility(View.INVISIBLE);
        }

        // The layout manager and divider must be on the RecyclerView before setupProductList
        // attaches the adapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        ((RecyclerView) findCachedViewById(R.id.productRv)).setLayoutManager(layoutManager);
        ((RecyclerView) findCachedViewById(R.id.productRv)).addItemDecoration(new RecyclerViewItemDecoration(1, AndroidUtil.getDimensionPixelSize(R.dimen.wholesale_padding), AndroidUtil.getDimensionPixelSize(R.dimen.wholesale_padding), AndroidUtil.getColor(R.color.line2)));

        // Passing true builds a fresh adapter over productArrays rather than re-syncing the
        // selection of an existing one, which does not exist yet here.
        setupProductList(true);
        // Runs after setContentView, since every listener is attached to a view found through the
        // cache.
        bindClickListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is sent through the same path as the title's left button, so the give-up
        // confirmation applies; returning true stops the default back handling from also closing
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTitleLeftClick(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resets the cart in order: reactivates selling, deletes stored cart rows of mode 1, clears
     * supplier, receipt and loaded flag, resets the label, then rebuilds the adapter in unloaded
     * mode so the bottom bar shows add and clear again.
     */
    private void clearCartState() {
        RamStatic.sellingMrg.setSellingActive(true);
        WholesaleShoppingCartDb.getInstance().deleteByMode(1);
        WholesaleState.Companion.setSupplier(null);
        WholesaleState.Companion.setPurchaseReceipt(null);
        WholesaleState.Companion.setLoaded(false);
        ((TextView) findCachedViewById(R.id.supplierTv)).setText(AndroidUtil.getString(R.string.wholesale_no_supplier));
        setupProductList(true);
        // Type 19 is the value onRefreshEvent acts on, so this event leads to
        // setupProductList(false) in any subscriber that handles it, this activity included.
        RefreshEvent event = new RefreshEvent();
        event.setType(19);
        BusProvider.getInstance().i(event);
    }

    /**
     * In loaded mode, the total is summed from the amounts of the selected products only; selected
     * amounts 12.50 and 7.50 show 20.00 after formatDefault, and no selection shows zero. In
     * unloaded mode, the precomputed cart total is shown as is.
     */
    private void updateTotalAmount() {
        if (WholesaleState.Companion.isLoaded()){
            BigDecimal total = BigDecimal.ZERO;
            for (Product product : adapter.getSelectedProducts()) {
                total = total.add(product.getAmount());
            }
            ((TextView) findCachedViewById(R.id.totalAmountTv)).setText(NumberUtils.formatDefault(total));
        }else {
            ((TextView) findCachedViewById(R.id.totalAmountTv)).setText(NumberUtils.formatDefault(RamStatic.sellingMrg.sellingData.totalAmount));
        }
    }

    /**
     * Loaded mode hides adding, keeps clear's space but hides it, and shows batch delete and
     * select-all; it does not change the total or pay button visibility. Unloaded mode does the
     * reverse and shows total and pay.
     */
    private void updateBottomBar() {
        if (WholesaleState.Companion.isLoaded()){
            ((LinearLayout) findCachedViewById(R.id.addProductLl)).setVisibility(View.GONE);
            ((TextView) findCachedViewById(R.id.clearTv)).setVisibility(View.INVISIBLE);
            ((TextView) findCachedViewById(R.id.batchDeleteTv)).setVisibility(View.VISIBLE);
            ((ImageView) findCachedViewById(R.id.checkIv)).setVisibility(View.VISIBLE);
            ((TextView) findCachedViewById(R.id.selectedCountTv)).setVisibility(View.VISIBLE);
            // Same select-all rule as selectionListener; with an empty cart both sizes are 0, so
            // the box shows as activated with the select-all text.
            if (RamStatic.sellingMrg.sellingData.salingPlus.size() == adapter.getSelectedProducts().size()) {
                ((ImageView) findCachedViewById(R.id.checkIv)).setActivated(true);
                ((TextView) findCachedViewById(R.id.selectedCountTv)).setText(getString(R.string.select_all));
            } else {
                ((ImageView) findCachedViewById(R.id.checkIv)).setActivated(false);
                ((TextView) findCachedViewById(R.id.selectedCountTv)).setText(getString(R.string.wholesale_selected_count, adapter.getSelectedProducts().size()));
            }
        }else {
            ((LinearLayout) findCachedViewById(R.id.addProductLl)).setVisibility(View.VISIBLE);
            ((TextView) findCachedViewById(R.id.clearTv)).setVisibility(View.VISIBLE);
            ((TextView) findCachedViewById(R.id.batchDeleteTv)).setVisibility(View.GONE);
            ((ImageView) findCachedViewById(R.id.checkIv)).setVisibility(View.GONE);
            ((TextView) findCachedViewById(R.id.selectedCountTv)).setVisibility(View.GONE);
            ((TextView) findCachedViewById(R.id.totalTv)).setVisibility(View.VISIBLE);
            ((TextView) findCachedViewById(R.id.totalAmountTv)).setVisibility(View.VISIBLE);
            ((Button) findCachedViewById(R.id.payBtn)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * With refresh true it builds a new adapter and item-click handler; with false it keeps the
     * adapter and maps its selection onto the current salingPlus. Both paths then reset select
     * mode, listener, total and bottom bar.
     */
    private void setupProductList(boolean refresh) {
        if (refresh) {
            BaseActivity activity = this_;
            // The adapter is built over productArrays, whose entries are lists of Product; the
            // click position is an index into that same collection.
            adapter = new WholesalePurchaseCartAdapter(activity, RamStatic.sellingMrg.sellingData.productArrays);
            ((RecyclerView) findCachedViewById(R.id.productRv)).setAdapter(adapter);
            adapter.setOnItemClickListener(new WholesalePurchaseCartAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int s) {
                    Intent intent = new Intent(WholesalePurchaseCartActivity.this, WholesaleProductSelectActivity.class);
                    // The group at the clicked index is passed whole, and its first product
                    // supplies the SDK product, so each group must hold at least one product.
                    ArrayList<Product> products = RamStatic.sellingMrg.sellingData.productArrays.valueAt(s);
                    intent.putExtra("POSITION", s);
                    intent.putExtra("PRODUCTS", products);
                    intent.putExtra("SDK_PRODUCT", products.get(0).getSdkProduct());
                    //价格类型
                    intent.putExtra("priceType", 3);
                    // Started without a result code; changes made there come back through the bus
                    // rather than onActivityResult.
                    startActivity(intent);
                }
            });
        } else {
            // Re-matches each selected product to the instance in salingPlus with the same SDK
            // uid, so the selection refers to current objects. Selections whose uid is gone are
            // dropped; selected uids 5 and 8 with only 5 left give one selected product.
            ArrayList<Product> newSelectedProducts = new ArrayList<>();
            for (Product tempProduct : adapter.getSelectedProducts()) {
                Product newProduct = null;
                for (Product it : RamStatic.sellingMrg.sellingData.salingPlus) {
                    if (it.getSdkProduct().getUid() == tempProduct.getSdkProduct().getUid()) {
                        newProduct = it;
                        break;
                    }
                }
                if (newProduct != null){
                    newSelectedProducts.add(newProduct);
                }
            }
            adapter.setSelectedProducts(newSelectedProducts);
            adapter.notifyDataSetChanged();
        }
        // Set on both paths so a change in the loaded flag, such as after clearCartState, switches
        // select mode and the listener off or on; null detaches the listener in unloaded mode.
        adapter.setSelectMode(WholesaleState.Companion.isLoaded());
        adapter.setOnCartChangeListener(WholesaleState.Companion.isLoaded() ? selectionListener : null);
        // The total is computed after the adapter and selection are in place, since loaded mode
        // sums adapter.getSelectedProducts().
        updateTotalAmount();
        updateBottomBar();
    }

    public final WholesalePurchaseCartAdapter getAdapter() {
        return adapter;
    }

    /**
     * All six controls share onClick, which dispatches on view id.
     */
    public final void bindClickListeners() {
        ((TextView) findCachedViewById(R.id.clearTv)).setOnClickListener(this);
        ((LinearLayout) findCachedViewById(R.id.supplierLl)).setOnClickListener(this);
        ((TextView) findCachedViewById(R.id.addProductTv)).setOnClickListener(this);
        ((Button) findCachedViewById(R.id.payBtn)).setOnClickListener(this);
        ((TextView) findCachedViewById(R.id.batchDeleteTv)).setOnClickListener(this);
        ((ImageView) findCachedViewById(R.id.checkIv)).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1024 is the supplier picker; a result whose supplier extra is not a WholesaleSupplier
        // sets the supplier to null and blanks the label.
        if (requestCode == 1024) {
            if (resultCode == RESULT_OK) {
                Serializable supplier = data.getSerializableExtra("supplier");
                WholesaleState.Companion.setSupplier(supplier instanceof WholesaleSupplier ? (WholesaleSupplier) supplier : null);
                ((TextView) findCachedViewById(R.id.supplierTv)).setText(WholesaleState.Companion.getSupplier() != null ? WholesaleState.Companion.getSupplier().name : null);
            }
        } else if (requestCode == 1025 && resultCode == RESULT_OK) {
            // 1025 is checkout; a successful checkout passes RESULT_OK to this screen's caller and
            // closes it.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The id is boxed so a null view gives null and falls through every branch without action.
        // The nested checks test supplierLl, addProductTv, payBtn, clearTv, batchDeleteTv and
        // checkIv in that order.
        Integer id = v != null ? v.getId() : null;

        if (id == null || id != R.id.supplierLl) {
            if (id == null || id != R.id.addProductTv) {
                if (id == null || id != R.id.payBtn) {
                    if (id == null || id != R.id.clearTv) {
                        if (id == null || id != R.id.batchDeleteTv) {
                            // Toggles select-all using the box's state before the flip: if it was
                            // off, every line in salingPlus is selected; if it was on, the
                            // selection stays empty and the count reads 0.
                            if (id != null && id == R.id.checkIv) {
                                adapter.getSelectedProducts().clear();
                                if (!((ImageView) findCachedViewById(R.id.checkIv)).isActivated()) {
                                    adapter.getSelectedProducts().clear();
                                    adapter.getSelectedProducts().addAll(RamStatic.sellingMrg.sellingData.salingPlus);
                                    ((TextView) findCachedViewById(R.id.selectedCountTv)).setText(getString(R.string.select_all));
                                } else {
                                    ((TextView) findCachedViewById(R.id.selectedCountTv)).setText(getString(R.string.wholesale_selected_count, 0));
                                }
                                ((ImageView) findCachedViewById(R.id.checkIv)).setActivated(!((ImageView) findCachedViewById(R.id.checkIv)).isActivated());
                                // The cart listener is not called by this path, so the list is
                                // redrawn and the total recomputed here directly.
                                adapter.notifyDataSetChanged();
                                updateTotalAmount();
                            }
                        } else {
                            // Batch delete needs at least one selected product before the
                            // confirmation dialog opens.
                            if (adapter.getSelectedProducts().isEmpty()) {
                                showToastRes(R.string.select_product_first);
                            } else {
                                String title = getString(R.string.wholesale_dialog_clear_select_product);
                                String confirm = getString(R.string.delete);
                                BaseDialogFragment dialog = WarningDialogFragment.Companion.newInstance(title, confirm);
                                dialog.showFromActivity(this);
                                dialog.setListener(new BaseDialogFragment.DialogListener() {

                                    @Override
                                    public void onOpened() {
                                    }

                                    @Override
                                    public void onCancelled() {
                                    }

                                    @Override
                                    public void onResult(Intent intent) {
                                        // Deleting every line clears the whole cart state.
                                        // Otherwise the selected products are removed from
                                        // salingPlus and the selling data is refreshed from what
                                        // remains.
                                        if (getAdapter().getSelectedProducts().size() == RamStatic.sellingMrg.sellingData.salingPlus.size()) {
                                            getAdapter().getSelectedProducts().clear();
                                            clearCartState();
                                        } else {
                                            RamStatic.sellingMrg.sellingData.salingPlus.removeAll(getAdapter().getSelectedProducts());
                                            getAdapter().getSelectedProducts().clear();
                                            RamStatic.sellingMrg.refreshSellingData();
                                        }
                                    }
                                });
                            }

                        }
                    } else {
                        // Clearing the whole cart always asks for confirmation; only a confirmed
                        // result calls clearCartState.
                        String title = AndroidUtil.getString(R.string.wholesale_dialog_clear_purchase_product);
                        String confirm = AndroidUtil.getString(R.string.confirm_clear);
                        BaseDialogFragment dialog = WarningDialogFragment.Companion.newInstance(title, confirm);
                        dialog.showFromActivity(this_);
                        dialog.setListener(new BaseDialogFragment.DialogListener() {

                            @Override
                            public void onOpened() {
                            }

                            @Override
                            public void onCancelled() {
                            }

                            @Override
                            public void onResult(Intent intent) {
                                clearCartState();
                            }
                        });
                    }
                } else {
                    // Pay checks in order: an empty cart result, then a missing supplier, then in
                    // loaded mode an empty selection, and stops with a toast at the first failure.
                    if (RamStatic.sellingMrg.sellingData.resultPlus.isEmpty()) {
                        showToastRes(R.string.car_empty);
                        return;
                    }
                    if (WholesaleState.Companion.getSupplier() == null) {
                        showToastRes(R.string.no_select_supplier_error);
                        return;
                    }
                    if (WholesaleState.Companion.isLoaded()) {
                        if (adapter.getSelectedProducts().isEmpty()) {
                            showToastRes(R.string.select_product_first);
                            return;
                        }
                        // In loaded mode, salingPlus is replaced by the selection before checkout,
                        // so lines left unselected leave the in-memory cart.
                        RamStatic.sellingMrg.sellingData.salingPlus.clear();
                        RamStatic.sellingMrg.sellingData.salingPlus.addAll(adapter.getSelectedProducts());
                        RamStatic.sellingMrg.refreshSellingData();
                    }
                    // Code 1025 lets onActivityResult close this screen once checkout succeeds.
                    startActivityForResult(new Intent(this_, WholesalePurchaseCheckoutActivity.class), 1025);
                }
            } else {
                // Adding products opens the purchase screen and closes this one rather than
                // waiting for a result.
                startActivity(new Intent(this, WholesalePurchaseActivity.class));
                finish();
            }
        } else {
            // A loaded receipt keeps its supplier, so the picker is not opened.
            if (WholesaleState.Companion.isLoaded()) {
                return;
            }
            // The current supplier, possibly null, is passed so the picker can show it; the choice
            // comes back under 1024.
            Intent intent = new Intent(this_, WholesalePopSupplierSelectActivity.class);
            intent.putExtra("supplier", WholesaleState.Companion.getSupplier());
            startActivityForResult(intent, 1024);
        }
    }


    @Subscribe
    public final void onRefreshEvent(RefreshEvent event) {
        int type = event.getType();
        Logger.printChunked("onRefreshEvent type = " + type);
        // Only type 19 re-syncs the list, without building a new adapter; every type is logged.
        if (type == 19) {
            setupProductList(false);
        }
    }

    @Override
    public void onTitleLeftClick(View v) {
        // Confirmation is asked only when a receipt is set and the cart result is not empty;
        // confirming clears the cart state before finishing, and cancelling leaves the screen
        // open.
        if (WholesaleState.Companion.getPurchaseReceipt() != null && !RamStatic.sellingMrg.sellingData.resultPlus.isEmpty()){
            String title = AndroidUtil.getString(R.string.wholesale_confirm_give_up_edit);
            String quit = AndroidUtil.getString(R.string.quit);
            BaseDialogFragment dialog = WarningDialogFragment.Companion.newInstance(title, quit);
            dialog.showFromActivity(this);
            dialog.setListener(new BaseDialogFragment.DialogListener() {

                @Override
                public void onOpened() {
                }

                @Override
                public void onCancelled() {
                }

                @Override
                public void onResult(Intent intent) {
                    clearCartState();
                    finishWithCancel();
                }
            });
        }else {
            finishWithCancel();
        }

    }

    /**
     * Memoizes findViewById in a lazily created map; a null lookup is stored but, being null, is
     * searched again on every later call.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

}
