/*
 * Fragment for a stock-taking check that shows a category list and the products of the selected
 * category. Categories come from the uids passed to newInstance, else from the current plan's
 * scopes, else from all session categories. A category click marks it in the adapter, may open a
 * subcategory popup, and rebuilds the product cursor and adapter through showProductsFor; a popup
 * choice runs the same path for the subcategory. The fragment owns the product cursor: it closes
 * it when clearing the list and when the view is destroyed, while onCalculate and setShowDetail
 * reload it for the current selection.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.valririo.www.android_phone_pos.activity.main.CategoryAdapter;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.CheckCtgProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.LackCtgProductCursorAdapter;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.view.SubCategoryPopup;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.ProductDao;
import app.log.Logger;
import app.util.DeviceUtil;
import app.util.ListUtils;
import app.util.StringUtil;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 盘点模式，按分类选择
 */
public class CtgCheckFragment extends CheckModeFragmentBase {
    /**
     * Package-private so the generated view binder can assign these four views; they are null
     * after unbind.
     */
    ListView ctgLs;

    LinearLayout ctgLl;

    TextView productLsHeaderTv;

    ListView productLs;

    /**
     * A single footer is reused for both the empty-category text and the end-of-list text, so it
     * is removed before each re-add.
     */
    private View footerView;
    private TextView footerTv;

    private List<SdkCategoryOption> categoryOptions;
    /**
     * Null until a category has been shown; onCalculate and setShowDetail do nothing while it is
     * null.
     */
    private SdkCategoryOption selectedOption;

    private CheckCtgProductCursorAdapter checkProductAdapter;
    private LackCtgProductCursorAdapter lackProductAdapter;

    /**
     * Cursor behind whichever product adapter is current; it is replaced on every load.
     */
    private Cursor productCursor;

    ProductDao productDao = ProductDao.getInstance();

    private List<Long> categoryUids;

    /**
     * The list is stored under "ctgUids" as a Serializable, so the list passed in must be a
     * serializable implementation or the cast fails.
     */
    public static CtgCheckFragment newInstance(List<Long> categoryUids) {
        CtgCheckFragment fragment = new CtgCheckFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ctgUids", (Serializable) categoryUids);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        contentView = inflater.inflate(R.layout.fragment_ctg_check, container, false);
        // Binding must come first, because every later step uses the bound views.
        ButterKnife.bind(this, contentView);

        // getArguments() is read without a check, so the fragment has to be created through
        // newInstance.
        categoryUids = (List<Long>) getArguments().getSerializable("ctgUids");

        // The passed uids are used unless the list is null, empty, or starts with -999L; in those
        // cases the plan scopes or the session categories are used instead.
        if (categoryUids != null && categoryUids.size() > 0 && categoryUids.get(0) != -999L) {
            categoryOptions = new ArrayList<>(categoryUids.size());
            // Builds the IN list: uids [3, 7] give "3,7," and the trailing comma is dropped to
            // give "3,7". The size check above guarantees a character to drop.
            StringBuilder uidStrSb = new StringBuilder(256);
            for (Long ctgUid : categoryUids) {
                uidStrSb.append(ctgUid);
                uidStrSb.append(",");
            }
            uidStrSb.deleteCharAt(uidStrSb.length() - 1);
            // Uids with no matching row are left out, and the options follow the order the DAO
            // returns, not the order passed in.
            List<SdkCategory> categories = CategoryDao.getInstance().queryCategories("uid IN (" + uidStrSb + ")", null);
            categoryOptions = new ArrayList<>(categories.size());
            for (SdkCategory category : categories) {
                categoryOptions.add(CategoryDao.toCategoryOption(category));
            }
        } else {
            // Same IN-list query, built from the entity keys of the plan's scopes.
            List<SyncStockTakingPlanScope> scopes = StockTakingPlanState.plan.getScopes();
            if (ListUtils.isNotEmpty(scopes)) {
                categoryOptions = new ArrayList<>(scopes.size());
                StringBuilder uidStrSb = new StringBuilder(256);
                for (SyncStockTakingPlanScope scope : scopes) {
                    uidStrSb.append(scope.getEntityKey());
                    uidStrSb.append(",");
                }
                uidStrSb.deleteCharAt(uidStrSb.length() - 1);
                List<SdkCategory> categories = CategoryDao.getInstance().queryCategories("uid IN (" + uidStrSb + ")", null);
                categoryOptions = new ArrayList<>(categories.size());
                for (SdkCategory category : categories) {
                    categoryOptions.add(CategoryDao.toCategoryOption(category));
                }
            } else {
                // Session categories are loaded first because the option list is derived from
                // them.
                RamState.sessionData.loadCategory();
                categoryOptions = RamState.sessionData.loadCategoryOptions(false, false);
            }
        }

        // productLs supplies the layout params, but the footer is not attached here; it is added
        // only after a category is shown.
        footerView = inflater.inflate(R.layout.list_footer, productLs, false);
        footerTv = (TextView) footerView.findViewById(R.id.tv);

        ctgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes categoryOptions directly, so the category adapter must show
                // the same list in the same order.
                SdkCategoryOption option = categoryOptions.get(position);
                long categoryUid = option.getSdkCategory().getUid();
                List<SdkCategoryOption> childOptions = null;
                // Child options are looked up only when the plan uid is not -9999L; otherwise
                // childOptions stays null and the header is hidden.
                if (StockTakingPlanState.plan.getUid() != -9999L) {
                    childOptions = StockTakingPlanState.childCategoryOptions.get(categoryUid);
                }

                // 有子分类时弹出子分类选择
                if (ListUtils.isNotEmpty(childOptions)) {
                    Logger.debug("showSubcategoryPop");
                    subcategoryPopup.show(getActivity(), view, option, childOptions);
                } else {
                    productLsHeaderTv.setVisibility(View.GONE);
                }

                categoryAdapter.setSelectedPosition(position);

                // The products of the clicked category itself are shown even when the popup opens;
                // choosing a subcategory replaces them later.
                selectCategory(position);

                // The footer is removed before the count is read, so the count reflects only
                // products. A count of 0 shows the no-product text; otherwise the end-of-list text
                // is shown.
                if (productLs.getVisibility() == View.VISIBLE) {
                    productLs.removeFooterView(footerView);
                    if (productLs.getAdapter().getCount() == 0) {
                        footerTv.setText(R.string.category_no_product);
                        AndroidUtil.addListFooter(productLs, 60, footerView, false);
                    } else {
                        footerTv.setText(R.string.list_end);
                        AndroidUtil.addListFooter(productLs, 60, footerView, true);
                    }
                }
            }
        });
        // Created after the click listener is set; the listener and onCalculate both use this
        // field.
        categoryAdapter = new CategoryAdapter(getActivity(), categoryOptions, StockTakingPlanState.plan.getUid(), StockTakingPlanState.getParticipantUid());
        ctgLs.setAdapter(categoryAdapter);

        productLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Repeated fast taps are ignored so the activity does not receive the same
                // selection twice.
                if (DeviceUtil.isFastClick()) {
                    return;
                }
                Logger.debug("productLs onItemClick = " + position);
                // id is the row id the cursor adapter reports, so the product cursor's id column
                // must hold the product uid.
                SdkProduct product = productDao.getEnabledProductByUid(id);
                if (product == null) {
                    showResourceMessage(R.string.product_not_found);
                    return;
                }

                ((CheckingModeActivity) getActivity()).selectProduct(product, true);
            }
        });

        if (ListUtils.isNotEmpty(categoryOptions)) {
            // Posting waits until ctgLs has been laid out, then selects the first category by
            // running the item-click listener for position 0 with no row view.
            ctgLs.post(new Runnable() {
                @Override
                public void run() {
                    ctgLs.performItemClick(null, 0, 0);

                }
            });
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cursor is closed here because clearProductList runs only when a new category is
        // shown.
        if (productCursor != null && !productCursor.isClosed()) {
            productCursor.close();
            productCursor = null;
        }
        ButterKnife.unbind(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Products are reloaded each time the fragment becomes visible, so they reflect counts
        // made elsewhere.
        if (isVisibleToUser) {
            onCalculate();
        }
    }

    /**
     * 刷新商品列表<br/>
     */
    @Override
    public void onCalculate() {
        Logger.debug("CtgCheckFragment onCaculateEvent");

        if (selectedOption != null) {
            // A new cursor is loaded and then swapped into the adapter; CursorAdapter.changeCursor
            // closes the previous cursor.
            loadProductCursor();
            // The adapter chosen here must match the one showProductsFor created for the same
            // checkType, or the adapter would still be null.
            if (((CheckingModeActivity) getActivity()).checkType == 1) {
                lackProductAdapter.changeCursor(productCursor);
            } else {
                checkProductAdapter.changeCursor(productCursor);
            }
            // Redraws the category rows with the current data after the product reload.
            categoryAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Created in onCreateView and used by the category click listener and onCalculate.
     */
    private CategoryAdapter categoryAdapter;

    private void clearProductList() {
        // The adapter is detached before the cursor closes, so the list never reads a closed
        // cursor.
        productLs.setAdapter(null);
        if (productCursor != null && !productCursor.isClosed()) {
            productCursor.close();
            productCursor = null;
        }

    }

    /**
     * The selected uid always goes in first. When the plan uid is not -9999L and the category has
     * a parent (parentUid not 0), all its child category uids are added too; a category with
     * parentUid 0 queries only itself.
     */
    private void loadProductCursor() {
        List<Long> allChildCtgUids = new ArrayList<>();
        allChildCtgUids.add(selectedOption.getSdkCategory().getUid());
        if (StockTakingPlanState.plan.getUid() != -9999L && selectedOption.getSdkCategory().getParentUid() != 0) {
            allChildCtgUids.addAll(productDao.getAllChildCategoryUids(allChildCtgUids.get(0)));
        }
        // The boolean argument is true when checkType is 1 or the plan type is 4; showDetail is
        // passed through unchanged.
        productCursor = ProductDao.getInstance().queryProductPlanCursorFull(StockTakingPlanState.plan.getUid(), StockTakingPlanState.getParticipantUid(), ((CheckingModeActivity) getActivity()).checkType == 1 || StockTakingPlanState.plan.getPlanType() == 4, allChildCtgUids, showDetail);
    }

    private void showProductsFor(SdkCategoryOption categoryOption) {
        // This must be set before loading, because loadProductCursor reads selectedOption.
        selectedOption = categoryOption;

        clearProductList();
        loadProductCursor();

        // checkType 1 uses the lack adapter; any other value uses the check adapter. onCalculate
        // relies on the same choice.
        if (((CheckingModeActivity) getActivity()).checkType == 1) {
            lackProductAdapter = new LackCtgProductCursorAdapter(getActivity(), productCursor, false);
            productLs.setAdapter(lackProductAdapter);
        } else {
            checkProductAdapter = new CheckCtgProductCursorAdapter(getActivity(), productCursor, false);
            productLs.setAdapter(checkProductAdapter);
        }
    }

    private void selectCategory(int groupPosition) {
        SdkCategoryOption option = categoryOptions.get(groupPosition);
        showProductsFor(option);
    }

    /**
     * Popup whose choice sets the header to "parent > subcategory" and then shows that
     * subcategory's products.
     */
    SubCategoryPopup subcategoryPopup = new SubCategoryPopup(){
        @Override
        protected void onSubcategorySelected(String parentStr, final SdkCategoryOption option) {
            // Falls back to the category name when the display name is null or empty.
            String subcategoryName = option.geteShopDisplayName();
            if (StringUtil.isNullOrEmpty(subcategoryName)) {
                subcategoryName = option.getSdkCategory().getName();
            }
            productLsHeaderTv.setText(parentStr + " > " + subcategoryName);
            productLsHeaderTv.setVisibility(View.VISIBLE);

            // The rebuild is posted to run on the list's message queue after the current callback,
            // then the footer is refreshed as in the category click.
            ctgLs.post(new Runnable() {
                @Override
                public void run() {
                    showProductsFor(option);

                    if (productLs.getVisibility() == View.VISIBLE) {
                        productLs.removeFooterView(footerView);
                        if (productLs.getAdapter().getCount() == 0) {
                            footerTv.setText(R.string.category_no_product);
                            AndroidUtil.addListFooter(productLs, 60, footerView, false);
                        } else {
                            footerTv.setText(R.string.list_end);
                            AndroidUtil.addListFooter(productLs, 60, footerView, true);
                        }
                    }
                }
            });

        }
    };

    @Override
    public void setShowDetail(boolean showDetail) {
        super.setShowDetail(showDetail);
        // Rebuilds the list with the new detail flag once a category has been selected, because
        // the load reads selectedOption.
        if (selectedOption != null) {
            showProductsFor(selectedOption);
        }
    }
}
