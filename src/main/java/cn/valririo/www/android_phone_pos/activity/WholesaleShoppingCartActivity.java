/*
 * Shows the wholesale cart held in RamState.sessionData: the customer name, the total and a list
 * grouped by product uid, with actions to clear the cart, pick a customer, add products and check
 * out. Customer and receipt live in the shared WholesaleState, so clearCart resets both that state
 * and the session, deletes the saved cart of mode 0 from the database and posts a type 19
 * RefreshEvent. onRefreshEvent answers type 19 by loading the current total and grouped products
 * into the existing adapter. Back and the title button share one path that asks before discarding
 * an edited receipt. Customer choice and checkout return through onActivityResult with request
 * codes 1012 and 1013.
 */
package cn.valririo.www.android_phone_pos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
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
import cn.valririo.www.android_phone_pos.view.WholesaleShoppingCartAdapter;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.vo.WholesaleCustomer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 购物车页面
 *
 */
public final class WholesaleShoppingCartActivity extends BaseActivity implements View.OnClickListener {

    public WholesaleShoppingCartActivity() {
    }

    /**
     * A new adapter is created by every refreshCartView call, while onRefreshEvent updates the
     * current one in place, so it must exist before a type 19 event arrives.
     */
    public WholesaleShoppingCartAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When fromSavedState is set, nothing below runs: no layout, no bus registration and no
        // adapter.
        if (fromSavedState) {
            return;
        }
        setContentView(R.layout.activity_wholesale_shopping_cart);

        // Registration lets onRefreshEvent receive type 19 events, including the one clearCart
        // posts.
        registerBus();

        // A null customer is replaced by the empty customer so the getName call below has an
        // object to read.
        if(WholesaleState.Companion.getCustomer() == null){
            WholesaleState.Companion.setCustomer(WholesaleState.Companion.getEmptyCustomer());
        }

        TextView customerTv = (TextView) this.getCachedView(R.id.customerTv);
        customerTv.setText(WholesaleState.Companion.getCustomer().getName());

        refreshCartView();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView productRv = (RecyclerView) this.getCachedView(R.id.productRv);
        productRv.setLayoutManager(linearLayoutManager);
        ((RecyclerView) this.getCachedView(R.id.productRv)).addItemDecoration(new RecyclerViewItemDecoration(1, AndroidUtil.getDimensionPixelSize(R.dimen.wholesale_padding), AndroidUtil.getDimensionPixelSize(R.dimen.wholesale_padding), AndroidUtil.getColor2(R.color.line2)));

        ((TextView) this.getCachedView(R.id.clearTv)).setOnClickListener(this);
        ((LinearLayout) this.getCachedView(R.id.customerLl)).setOnClickListener(this);
        ((TextView) this.getCachedView(R.id.addProductTv)).setOnClickListener(this);
        ((Button) this.getCachedView(R.id.payBtn)).setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through onTitleLeftClick so back gets the same discard
        // confirmation as the title button.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else {
            onTitleLeftClick(null);
            return true;
        }
    }

    @Override
    public void onTitleLeftClick(View v) {
        // The screen closes at once when no receipt is being edited or the cart has no products;
        // otherwise the user must confirm, and confirming clears the cart before closing.
        if(WholesaleState.Companion.getReceipt() == null || RamState.sessionData.saleData.productList.isEmpty()){
            finishWithCancel();
        }else {
            final BaseDialogFragment baseDialogFragment = WarningDialogFragment.Companion.newInstance(AndroidUtil.getString(R.string.wholesale_confirm_give_up_edit), AndroidUtil.getString(R.string.quit));
            baseDialogFragment.showFromActivity(this);
            baseDialogFragment.setListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onResult(Intent intent) {
                    clearCart();
                    finishWithCancel();
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onOpened() {

                }
            });
        }
    }

    /**
     * Empties the in-memory sale, the saved cart and the shared customer and receipt state, then
     * redraws the list and notifies bus listeners.
     */
    private void clearCart(){
        RamState.sessionData.clearSelling(true);

        // 清除数据库中保存的购物车
        WholesaleShoppingCartDb.getInstance().deleteByMode(0);

        // Only the sale-side fields are reset here; supplier, purchase receipt, loaded, cached
        // prices and offline state keep their values, unlike the full logout reset.
        WholesaleState.Companion.setCustomer(WholesaleState.Companion.getEmptyCustomer());
        WholesaleState.Companion.setReceipt(null);
        WholesaleState.Companion.setPrinting(false);
        WholesaleState.Companion.setChecked(false);
        WholesaleState.Companion.setNeedRefresh(false);

        TextView customerTv = (TextView) this.getCachedView(R.id.customerTv);
        // The label shows the no-customer text rather than the empty customer's name.
        customerTv.setText(AndroidUtil.getString(R.string.wholesale_no_customer));

        // A fresh adapter is bound here, and the type 19 event posted next also reaches this
        // activity's onRefreshEvent when it is registered, refreshing the same data a second time.
        refreshCartView();

        RefreshEvent refreshEvent = new RefreshEvent();
        refreshEvent.setType(19);
        BusProvider.getInstance().post(refreshEvent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1012 is the customer picker; on OK its wholesaleCustomer extra becomes the
        // shared customer.
        if(requestCode == 1012){
            if (resultCode == BaseActivity.RESULT_OK) {
                WholesaleState.Companion.setCustomer((WholesaleCustomer) data.getParcelableExtra("wholesaleCustomer"));
                TextView customerTv = (TextView) this.getCachedView(R.id.customerTv);
                WholesaleCustomer customer = WholesaleState.Companion.getCustomer();
                // A null customer shows as a null label instead of calling getName on null.
                customerTv.setText(customer != null ? customer.getName() : null);
            }
        }else if(requestCode == 1013){
            // Request 1013 is checkout; on OK this screen passes RESULT_OK to its own caller and
            // finishes.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // A null view leaves viewId null, so no branch runs.
        Integer viewId = null;
        if (v != null) {
            viewId = Integer.valueOf(v.getId());
        }
        if (viewId != null && viewId.intValue() == R.id.clearTv) {
            final BaseDialogFragment baseDialogFragment = WarningDialogFragment.Companion.newInstance(AndroidUtil.getString(R.string.wholesale_dialog_clear_product), AndroidUtil.getString(R.string.confirm_clear));
            baseDialogFragment.showFromActivity(activeInstance);
            baseDialogFragment.setListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onResult(Intent intent) {
                    clearCart();
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onOpened() {

                }
            });
        } else if (viewId != null && viewId.intValue() == R.id.customerLl) {
            Intent intent = new Intent(activeInstance, WholesalePopCustomerSelectActivity.class);
            intent.putExtra("customer", WholesaleState.Companion.getCustomer());
            startActivityForResult(intent, 1012);
        } else if (viewId != null && viewId.intValue() == R.id.addProductTv) {
            // Without a receipt in progress, finishing returns to the screen below in the back
            // stack; with one, the product screen is started on top of the cart.
            if(WholesaleState.Companion.getReceipt() == null){
                finish();
            }else {
                startActivity(new Intent(this, NewWholesaleMainActivity.class));
            }
        } else if (viewId != null && viewId.intValue() == R.id.payBtn) {
            // Checkout is refused for an empty cart; otherwise its outcome comes back as request
            // 1013.
            if (RamState.sessionData.saleData.productList.isEmpty()) {
                showToastRes(R.string.car_empty);
            } else {
                startActivityForResult(new Intent(activeInstance, WholesaleCheckoutActivity.class), 1013);
            }
        }
    }

    /**
     * Shows the total and binds a fresh adapter over the shared productsByUid, and the item click
     * listener is attached again each time.
     */
    private void refreshCartView() {
        TextView totalAmountTv = (TextView) this.getCachedView(R.id.totalAmountTv);
        totalAmountTv.setText(NumberUtils.formatDefault(RamState.sessionData.saleData.totalDiscount));

        adapter = new WholesaleShoppingCartAdapter(activeInstance, RamState.sessionData.saleData.productsByUid);

        RecyclerView productRv = (RecyclerView) this.getCachedView(R.id.productRv);
        productRv.setAdapter(adapter);

        adapter.setOnItemClickListener(new WholesaleShoppingCartAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                Intent intent = new Intent(WholesaleShoppingCartActivity.this, WholesaleProductSelectActivity.class);
                // The adapter position is used as the index into productsByUid. Each group is
                // expected to hold at least one product, because the first one supplies the SDK
                // product passed on.
                ArrayList<Product> products = RamState.sessionData.saleData.productsByUid.valueAt(position);
                intent.putExtra("POSITION", position);
                intent.putExtra("PRODUCTS", products);
                intent.putExtra("SDK_PRODUCT", products.get(0).getSdkProduct());
                startActivity(intent);
            }
        });
    }

    @Subscribe
    public final void onRefreshEvent(RefreshEvent refreshEvent) {
        int type = refreshEvent.getType();
        Logger.printChunked("onRefreshEvent type = " + type);
        // Only type 19 is handled; every other refresh type is logged and ignored.
        switch (type) {
            case 19:
                TextView totalAmountTv = (TextView) this.getCachedView(R.id.totalAmountTv);
                totalAmountTv.setText(NumberUtils.formatDefault(RamState.sessionData.saleData.totalDiscount));

                // The existing adapter is given the current productsByUid and redrawn in full,
                // rather than a new adapter being bound.
                adapter.setGroupedProducts(RamState.sessionData.saleData.productsByUid);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Finds a view with findViewById once and caches it by id, creating the map on first use; a
     * null result counts as a miss and is looked up again next time.
     */
    public View getCachedView(int viewId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return view;
    }

    /**
     * Raw map from view id to view, filled only by getCachedView.
     */
    private HashMap viewCache;
}
