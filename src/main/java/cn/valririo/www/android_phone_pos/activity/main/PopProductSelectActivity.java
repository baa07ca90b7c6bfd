/*
 * Shows the products that match a barcode or an attribute value passed in the launching Intent,
 * and returns the one the user taps as the activity result. onCreate picks the query from
 * "searchType", and when nothing matches it shows a toast and cancels; otherwise it hands the
 * cursor to the inner CursorAdapter, whose holder draws each row. The activity owns the cursor and
 * closes it in onDestroy after the list drops its adapter. When started with target 2, a tap is
 * first checked against the stock-taking scope before anything is returned.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.common.util.ActivityNavigator;
import cn.valririo.www.database.ProductDao;
import app.log.Logger;
import app.checkout.sale.SellingManager;
import app.util.ListUtils;
import app.util.NumberUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.check.StockTakingManager;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;

import java.util.List;

public class PopProductSelectActivity extends PopBaseActivity {
    @Bind(R.id.barcode_tv)
    TextView barcodeTv;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;
    @Bind(R.id.data_ls)
    ListView ls;

    /**
     * Read from the Intent and echoed back in the result; the value 2 turns on the stock-taking
     * checks in the item click handler.
     */
    private int target = 0;
    private String preBarcode;
    private Cursor cursor;
    private int searchType = 1;
    private long categoryUid;
    private List<SdkCategoryOption> categories;
    ProductDao productDao = ProductDao.getInstance();
    //是否有库存权限
    private boolean hasStockAuth;

    /**
     * The adapter is detached first so the list never reads from a closed cursor; when the cursor
     * is already null or closed, only the adapter is cleared.
     */
    private void releaseCursor() {
        ls.setAdapter(null);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Result contract for the caller: the chosen product goes under "chooseProduct" and the
     * incoming target under "target", with RESULT_OK.
     */
    private void returnProduct(SdkProduct sdkProduct) {
        Intent data = new Intent();
        data.putExtra("chooseProduct", sdkProduct);
        data.putExtra("target", target);
        setResult(RESULT_OK, data);
        finish();
    }

    /*
     * 取消 按钮.
     */
    @OnClick(R.id.cancel_btn)
    public void onClick() {
        // Also reached through the ViewBinder's debounced listener; the caller gets
        // RESULT_CANCELED and no data.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_selector);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        preBarcode = intent.getStringExtra("preBarcode");
        searchType = intent.getIntExtra("searchType", 1);
        // -999 is used when the caller passes no category.
        categoryUid = intent.getLongExtra("categoryUid", -999);
        categories = (List<SdkCategoryOption>) intent.getSerializableExtra("categories");

        String attribute5 = null;
        // Types 5 and 6 both query by the "attribute5" value, passing searchType so the DAO can
        // tell them apart; attribute5 is kept because type 6 shows it in the header.
        if (searchType == 5) {
            attribute5 = intent.getStringExtra("attribute5");
            cursor = productDao.queryByAttribute(attribute5, searchType, RamState.sessionData.saleMode);
        } else if (searchType == 6) {
            attribute5 = intent.getStringExtra("attribute5");
            cursor = productDao.queryByAttribute(attribute5, searchType, RamState.sessionData.saleMode);
        } else {
            cursor = productDao.queryByBarcode(preBarcode, searchType, categoryUid, RamState.sessionData.saleMode);
        }

        // 收银员是否有查库存的权限
        if (RamState.sessionData.saleMode == 3) {
            // Only set in sale mode 3, so it stays false in other modes; rows read it only in that
            // same mode.
            hasStockAuth = RamState.hasCashierAuth(SdkCashierAuth.AUTHID_CHECK_HISTORY);
        }

        // A null or empty result closes the cursor, shows a toast and cancels. finish() does not
        // end onCreate, which is why the list setup sits in the else branch.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }

            showToastRes(R.string.product_not_exist);
            setResult(RESULT_CANCELED);
            finish();
        } else {
            SdkProduct chooseProduct = (SdkProduct) intent.getSerializableExtra("chooseProduct");
            target = intent.getIntExtra("target", 0);
            ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                    // For a CursorAdapter, id is the row's _id column, so the product is fetched
                    // again by that id rather than taken from the cursor position.
                    SdkProduct sdkProduct = productDao.findSdkProduct(id);
                    if (sdkProduct != null) {
                        // In stock-taking (target 2), case products open their own screen and
                        // out-of-scope products show a toast; in both cases this activity stays
                        // open with no result set.
                        if (target == 2) {
                            // 扫描时要进行判断，判断是否是在盘点范围内，如果不是，提示用户并不进行后续操作
                            if (sdkProduct.getIsCaseProduct() == 1) {
                                ActivityNavigator.openIsCaseProduct(PopProductSelectActivity.this, new Product(sdkProduct, null));
                                return;
                            } else if (!StockTakingManager.isProductInScope(new Product(sdkProduct, null))) {
                                showToastRes(R.string.product_not_in_scope);
                                return;
                            }
                        }
                        returnProduct(sdkProduct);
                    }
                }
            });

            if (searchType == 5) {
                // The header shows the name of the product read from the cursor's current row.
                SdkProduct sdkProduct = productDao.cursorToSdkProduct(cursor);
                barcodeTv.setText(sdkProduct.getName());
            } else if (searchType == 6) {
                barcodeTv.setText(getString(R.string.goods_number) + ": " + attribute5);
            } else {
                barcodeTv.setText(getString(R.string.barcode_str, preBarcode));
            }

            // autoRequery is false, so the list does not re-query when the data changes; the
            // cursor is closed by releaseCursor.
            SelectProductAdapter adapter = new SelectProductAdapter(this, cursor, false);
            ls.setAdapter(adapter);
        }
    }

    @Override
    protected void onDestroy() {
        releaseCursor();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Immersive mode is applied again on every resume when ticketFunction is 4, since the
        // system can restore the bars while the activity is paused.
        if (AppSettings.ticketFunction == 4) {
            applyImmersiveMode();
        }
    }

    /**
     * Turns each cursor row into a Product for display; views are created in newView with a
     * ProductHolder in their tag, and bindView reuses that holder.
     */
    class SelectProductAdapter extends CursorAdapter {
        public SelectProductAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Converts the row to a Product on every bind, so the hasMore flag and the SdkProduct
            // both come from the current row.
            Product product = productDao.cursorToProduct(cursor);
            SdkProduct sdkProduct = product.getSdkProduct();

            Logger.printChunked("holder.img click = " + sdkProduct.getName() + ", hasMore = " + product.isHasMore());
            ProductHolder holder = (ProductHolder) view.getTag();
            // The holder's text is redrawn only when it has no product yet or holds a product not
            // equal to this row's, which avoids redoing the text work for a recycled view showing
            // the same product.
            if (holder.product == null || !holder.product.equals(sdkProduct)) {
                holder.bind(sdkProduct);
            }
            if (ListUtils.isNotEmpty(categories)) {
                boolean matched = false;
                for (SdkCategoryOption category : categories) {
                    if (StockTakingManager.isProductInScope(product)) {
                        matched = true;
                        break;
                    }
                }

                if (matched) {
                    view.setEnabled(true);
                } else {
                    view.setEnabled(false);
                }
            } else {
                view.setEnabled(true);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.adapter_select_product, parent, false);
            // bindView casts this tag back to ProductHolder, so every row view must come from
            // here.
            view.setTag(new ProductHolder(view));

            return view;
        }

        class ProductHolder {
            SdkProduct product;
            TextView barcodeTv;
            TextView nameTv;
            TextView attrTv;
            TextView sellPriceTv;

            ProductHolder(View view) {
                barcodeTv = (TextView) view.findViewById(R.id.barcode_tv);
                nameTv = (TextView) view.findViewById(R.id.name_tv);
                attrTv = (TextView) view.findViewById(R.id.attr_tv);
                sellPriceTv = (TextView) view.findViewById(R.id.sell_price_tv);
            }

            void bind(SdkProduct sdkProduct) {
                // Remembered so bindView can skip rebinding when the same product comes back.
                product = sdkProduct;
                barcodeTv.setText(sdkProduct.getBarcode());
                nameTv.setText(sdkProduct.getName());
                String attr = SellingManager.getProductAttrText(sdkProduct);
                // An empty attribute text hides the line with GONE, so it takes no space in the
                // row.
                if (!TextUtils.isEmpty(attr)) {
                    attrTv.setText(attr);
                    attrTv.setVisibility(View.VISIBLE);
                } else {
                    attrTv.setText("");
                    attrTv.setVisibility(View.GONE);
                }

                // In sale mode 3 this column shows stock instead of price, masked as "***" when
                // the cashier lacks the stock permission; in other modes it shows the currency
                // symbol followed by the formatted sell price.
                if (RamState.sessionData.saleMode == 3) {
                    if (hasStockAuth) {
                        sellPriceTv.setText(getString(R.string.adapter_stock, NumberUtils.formatDefault(sdkProduct.getStock())));
                    } else {
                        sellPriceTv.setText(getString(R.string.adapter_stock, "***"));
                    }
                } else {
                    sellPriceTv.setText(AppConstants.currencySymbol + NumberUtils.formatDefault(sdkProduct.getSellPrice()));
                }
            }
        }
    }
}
