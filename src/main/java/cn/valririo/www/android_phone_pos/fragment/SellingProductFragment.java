/*
 * Backs the product list with a database cursor: loadProducts queries either all products of the
 * loaded categories and their subcategories or a barcode search, then swaps the adapter and closes
 * the cursor it replaces. The cart bar sums RamState.sessionData.saleData.productList and is
 * recomputed on resume, when the fragment is shown again and on each bus refresh event. Tapping a
 * row opens the unit and quantity screen, and settling opens the sales or purchase cart. The price
 * type is read from the fragment arguments on each use.
 */
package cn.valririo.www.android_phone_pos.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.util.NumberUtils;
import cn.valririo.www.android_phone_pos.activity.NewWholesaleMainActivity;
import cn.valririo.www.android_phone_pos.activity.WholesaleProductSelectActivity;
import cn.valririo.www.android_phone_pos.activity.WholesalePurchaseCartActivity;
import cn.valririo.www.android_phone_pos.activity.WholesaleShoppingCartActivity;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.view.WholesaleSellingProductCursorAdapter;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.vo.SdkCategoryOption;

/**
 * 批发开单-选商品：商品列表（全部启用商品，或按名称/条码搜索），行内加减数量加入购物车；
 * 底部显示已选数量与金额，"选好了"进入购物车。返回键先清除搜索，再回到开单页。
 * With price type 3 (purchase) the prices are purchase prices and "done" opens the purchase cart.
 */
public class SellingProductFragment extends BaseFragment implements View.OnClickListener {

    /** Argument: price shown and used (0 wholesale price, 1 retail, 2 customer price, 3 purchase). */
    public static final String ARG_PRICE_TYPE = "priceType";
    /**
     * Default when there are no arguments or no price type in them.
     */
    public static final int PRICE_TYPE_WHOLESALE = 0;
    public static final int PRICE_TYPE_PURCHASE = 3;

    private EditText searchEt;
    private TextView cancelTv;
    private ListView productLs;
    private TextView emptyTv;
    private TextView cartCountTv;
    private TextView cartAmountTv;
    /**
     * Owned by this fragment: closed before a new query replaces it and when the view is
     * destroyed.
     */
    private Cursor productCursor;
    /**
     * Recreated on every load; null until a query returns a cursor.
     */
    private WholesaleSellingProductCursorAdapter adapter;

    public static SellingProductFragment newInstance() {
        return newInstance(PRICE_TYPE_WHOLESALE);
    }

    public static SellingProductFragment newInstance(int priceType) {
        SellingProductFragment fragment = new SellingProductFragment();
        fragment.setArguments(priceTypeArgs(priceType));
        return fragment;
    }

    /**
     * Public so callers building their own fragment arguments can use it; only the price type is
     * stored.
     */
    public static Bundle priceTypeArgs(int priceType) {
        Bundle args = new Bundle();
        args.putInt(ARG_PRICE_TYPE, priceType);
        return args;
    }

    protected int priceType() {
        // Falls back to wholesale both when the arguments are missing and when the key is absent;
        // e.g. newInstance(3) yields 3, a fragment made without arguments yields 0.
        return getArguments() == null ? PRICE_TYPE_WHOLESALE : getArguments().getInt(ARG_PRICE_TYPE, PRICE_TYPE_WHOLESALE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_selling_product, container, false);
        // Registers on the Otto bus so that onRefreshEvent receives cart and product changes.
        registerBus();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchEt = view.findViewById(R.id.search_et);
        cancelTv = view.findViewById(R.id.cancel_tv);
        productLs = view.findViewById(R.id.product_ls);
        emptyTv = view.findViewById(R.id.empty_tv);
        cartCountTv = view.findViewById(R.id.cart_count_tv);
        cartAmountTv = view.findViewById(R.id.cart_amount_tv);
        view.findViewById(R.id.back_iv).setOnClickListener(this);
        view.findViewById(R.id.settle_btn).setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        // Hidden until the search box has text; afterTextChanged toggles it.
        cancelTv.setVisibility(View.GONE);
        // 点商品：进入选单位/数量页（新录入）
        productLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Turns the cursor row at the tapped position into a Product; only its SdkProduct
                // and the price type are passed on, so the next screen starts a fresh entry.
                Product product = ProductDao.getInstance().cursorToProduct((Cursor) adapter.getItem(position));
                Intent intent = new Intent(getActivity(), WholesaleProductSelectActivity.class);
                intent.putExtra("SDK_PRODUCT", product.getSdkProduct());
                intent.putExtra("priceType", priceType());
                startActivity(intent);
            }
        });

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Typing alone does not search: the query runs on the keyboard's search or done
                // action or on a hardware Enter key-down.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    loadProducts(searchEt.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                cancelTv.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                // Clearing the text, by the cancel button or by hand, reloads the full list;
                // non-empty text waits for the search action.
                if (s.length() == 0) {
                    loadProducts(null);
                }
            }
        });
        // Called before the first load, which builds its unfiltered list from
        // RamState.categoryOptions.
        RamState.sessionData.loadCategory();
        loadProducts(null);
        refreshCartBar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not call onResume, so the rows and the cart bar are
        // refreshed here when the tab becomes visible.
        if (!hidden) {
            refreshList();
            refreshCartBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are redrawn rather than queried again, so the same cursor keeps serving; the cart
        // bar is recomputed.
        refreshList();
        refreshCartBar();
    }

    @Override
    public void onDestroyView() {
        if (productLs != null) {
            // The adapter is detached before its cursor is closed, so the list never reads a
            // closed cursor.
            productLs.setAdapter(null);
        }
        closeCursor();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_iv) {
            back();
        } else if (id == R.id.cancel_tv) {
            searchEt.setText("");
        } else if (id == R.id.settle_btn) {
            // An empty cart only shows a message; otherwise price type 3 opens the purchase cart
            // and any other type the sales cart.
            if (RamState.sessionData.saleData.productList.isEmpty()) {
                showResourceMessage(R.string.car_empty);
            } else if (priceType() == PRICE_TYPE_PURCHASE) {
                startActivity(new Intent(getActivity(), WholesalePurchaseCartActivity.class));
            } else {
                startActivity(new Intent(getActivity(), WholesaleShoppingCartActivity.class));
            }
        }
    }

    /** Back key of the main screen on this tab: clears the search first, then returns to billing. */
    public void back() {
        // A non-empty search is cleared first; the text watcher then reloads the full list.
        if (searchEt != null && searchEt.getText().length() > 0) {
            searchEt.setText("");
            return;
        }
        Activity activity = getActivity();
        // Inside the main screen it switches to the order tab; under any other activity it closes
        // it; with no activity it does nothing.
        if (activity instanceof NewWholesaleMainActivity) {
            ((NewWholesaleMainActivity) activity).setNoOrderSelected(false);
            ((NewWholesaleMainActivity) activity).selectOrderTab();
        } else if (activity != null) {
            activity.finish();
        }
    }

    /**
     * The cart changed elsewhere (rows added in the list, recalculation): counts and rows follow.
     * The products changed (TYPE_PRODUCT, the push's data refresh): the list is queried again.
     */
    @Subscribe
    public void onRefreshEvent(final RefreshEvent event) {
        if (getActivity() != null) {
            // The handler touches views, so the work is moved onto the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Product data changes run the query again with the current search text; other
                    // events only redraw rows. Both recompute the cart bar.
                    if (event.getType() == RefreshEvent.TYPE_PRODUCT) {
                        loadProducts(searchEt.getText().toString().trim());
                    } else if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    refreshCartBar();
                }
            });
        }
    }

    private void loadProducts(String keyword) {
        if (productLs == null) {
            return;
        }
        ProductDao dao = ProductDao.getInstance();
        Cursor cursor;
        // Without a keyword the list holds the products of every category option plus all its
        // child categories; e.g. one option with two child categories queries three uids.
        if (TextUtils.isEmpty(keyword)) {
            List<Long> categoryUids = new ArrayList<>();
            for (SdkCategoryOption option : RamState.categoryOptions) {
                categoryUids.add(option.getSdkCategory().getUid());
                categoryUids.addAll(dao.getAllChildCategoryUids(option.getSdkCategory().getUid()));
            }
            cursor = dao.queryProducts(categoryUids);
        } else {
            // Any non-empty keyword goes through the barcode search.
            cursor = dao.searchByBarcode(keyword, 0, 0);
        }
        // The old cursor is closed only after the new query has run, and the new adapter is set in
        // the same call.
        closeCursor();
        productCursor = cursor;
        // A null cursor leaves the list without an adapter and shows the empty view.
        if (cursor == null) {
            productLs.setAdapter(null);
            emptyTv.setVisibility(View.VISIBLE);
            return;
        }
        adapter = new WholesaleSellingProductCursorAdapter(getActivity(), cursor, false, priceType());
        productLs.setAdapter(adapter);
        // The empty view follows the row count of the new cursor.
        emptyTv.setVisibility(cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void closeCursor() {
        if (productCursor != null && !productCursor.isClosed()) {
            productCursor.close();
        }
        productCursor = null;
    }

    private void refreshCartBar() {
        // Skipped before the views exist or when there is no session.
        if (cartCountTv == null || RamState.sessionData == null) {
            return;
        }
        BigDecimal qty = BigDecimal.ZERO;
        BigDecimal amount = BigDecimal.ZERO;
        // Sums quantities and amounts over all cart lines, skipping null values; e.g. lines of
        // quantity 2, amount 20 and quantity 3, amount 45 show 5 and 65.
        for (Product p : RamState.sessionData.saleData.productList) {
            if (p.getQty() != null) {
                qty = qty.add(p.getQty());
            }
            if (p.getAmount() != null) {
                amount = amount.add(p.getAmount());
            }
        }
        cartCountTv.setText(NumberUtils.formatDefault(qty));
        // The amount is shown with formatDefault and no currency symbol.
        cartAmountTv.setText(NumberUtils.formatDefault(amount));
    }
}
