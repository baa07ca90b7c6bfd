/*
 * Feeds a list of category options to an AdapterView: one row per option, with its name, a marker
 * when it has child categories, a count badge and an activated look for the selected row. Counts
 * live in the static countMap, which refreshCounts rebuilds in the constructor and on every
 * notifyDataSetChanged. Depending on saleMode, the counts come from sale products, from
 * stock-check records in ProductCheckDao, or from grouped products, and findRootCategoryUid
 * credits deep categories to a listed ancestor. The map is static and replaced on each refresh, so
 * every instance shares whichever map was built last.
 */
package cn.valririo.www.android_phone_pos.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.database.ProductDao;
import app.log.Logger;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import app.util.ListUtils;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * Category list whose per-category counts in countMap are computed differently for each
 * RamState.sessionData.mode.
 */
public class WholesaleCategoryAdapter extends BaseAdapter {
    /**
     * Keyed by category uid, plus -997 for products with a non-zero promotion pass uid and -998
     * for groups without a main product; values are truncated to int.
     */
    public static HashMap<Long, Integer> countMap;
    private List<SdkCategoryOption> categoryOptions;
    private LayoutInflater inflater;
    /**
     * -1 means no row is activated.
     */
    private int selectedPosition = -1;
    /**
     * Null in the shorter constructors; passed to countChecks only when the session is not
     * withoutPlan.
     */
    private Long planUid;
    private Long participantUid;

    public WholesaleCategoryAdapter(Context context) {
        // Uses the shared RamState.categoryOptions list itself.
        this(context, RamState.categoryOptions);
    }

    public WholesaleCategoryAdapter(Context context, List<SdkCategoryOption> categoryOptions) {
        this(context, categoryOptions, null, null);
    }

    /**
     * refreshCounts calls categoryOptions.size(), so the list must not be null here even though
     * getCount accepts null.
     */
    public WholesaleCategoryAdapter(Context context, List<SdkCategoryOption> categoryOptions, Long planUid, Long participantUid) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.categoryOptions = categoryOptions;
        this.planUid = planUid;
        this.participantUid = participantUid;

        countMap = new HashMap<>();
        refreshCounts();
    }

    @Override
    public void notifyDataSetChanged() {
        refreshCounts();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categoryOptions == null ? 0 : categoryOptions.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.adapter_wholesale_ctg, parent, false);
        } else {
            view = convertView;
        }

        // Recycled rows keep their holder in the tag; a row without one gets a new holder bound by
        // ButterKnife.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }

        SdkCategoryOption sdkCategoryOption = categoryOptions.get(position);
        // Rebinds only when the holder shows a different object by identity; an option edited in
        // place keeps its old name and child marker.
        if (viewHolder.option == null || viewHolder.option != sdkCategoryOption) {
            viewHolder.bindOption(sdkCategoryOption);
        }

        if (position == selectedPosition) {
            view.setActivated(true);
        } else {
            view.setActivated(false);
        }

        long categoryUid = sdkCategoryOption.getSdkCategory().getUid();
        Integer count = countMap.get(categoryUid);
        Logger.debug("categoryUid = " + categoryUid + ", count = " + count);
        // Missing or zero counts hide the badge instead of showing 0.
        if (count == null || count == 0) {
            viewHolder.numTv.setVisibility(View.GONE);
        } else {
            Long categoryCount = StockTakingPlanState.categoryCounts.get(categoryUid);
            // In saleMode 3 the badge shows the count over the StockTakingPlanState total when one
            // exists, so count 3 with categoryCount 10 gives 3/10; otherwise it shows just the
            // count.
            if (RamState.sessionData.saleMode == 3) {
                viewHolder.numTv.setText(String.valueOf(count) + (categoryCount != null ? "/" + categoryCount : ""));
            } else {
                viewHolder.numTv.setText(String.valueOf(count));
            }
            viewHolder.numTv.setVisibility(View.VISIBLE);
        }

        if (RamState.sessionData.saleMode == 3) {
            // In saleMode 3 the -998 row is disabled. Every other case re-enables the row, which
            // matters because recycled views keep their previous state.
            if (categoryUid == -998L) {
                view.setEnabled(false);
            } else {
                view.setEnabled(true);
            }
        } else {
            view.setEnabled(true);
        }

        view.setTag(viewHolder);

        return view;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Only a change triggers notifyDataSetChanged, which also recomputes every count.
        if (this.selectedPosition != selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * The generated ViewBinder fills the view fields through ButterKnife.bind; option holds the
     * last bound object for the identity check in getView.
     */
    class ViewHolder {
        ImageView hasSubCtgIv;
        AutofitTextView nameTv;
        TextView numTv;

        SdkCategoryOption option;

        ViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }

        void bindOption(SdkCategoryOption option) {
            nameTv.setText(option.getSdkCategory().getName());
            this.option = option;

            List<SdkCategoryOption> childOptions = null;

            // Child lists come from StockTakingPlanState only in mode 3 with a plan; otherwise
            // they come from RamState.
            if (RamState.sessionData.saleMode == 3 && !RamState.sessionData.withoutPlan) {
                childOptions = StockTakingPlanState.childCategoryOptions.get(option.getSdkCategory().getUid());
            } else {
                childOptions = RamState.categoryOptionMap.get(option.getSdkCategory().getUid());
            }

            // INVISIBLE, not GONE, keeps the marker's space in the row.
            if (ListUtils.isNotEmpty(childOptions)) {
                hasSubCtgIv.setVisibility(View.VISIBLE);
            } else {
                hasSubCtgIv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Counts the records for one category, using -1 for plan and participant when the session has
     * no plan. Stores the result in countMap as an int and returns it as a long so callers can sum
     * it.
     */
    private long queryCount(Long uid) {
        long count;

        if (RamState.sessionData.withoutPlan) {//非计划单
            count = ProductCheckDao.getInstance().countChecks(uid, -1L, -1L, 2);
        } else {
            count = ProductCheckDao.getInstance().countChecks(uid, planUid, participantUid, 2);
        }

        countMap.put(uid, (int) count);
        return count;
    }

    private void refreshCounts() {
        // A fresh map is built each time, so no count carries over from an earlier refresh.
        countMap = new HashMap<>(categoryOptions.size());

        // Modes 7, 4 and 9 count each non-null product in saleData once, whatever its quantity.
        if (RamState.sessionData.saleMode == 7 || RamState.sessionData.saleMode == 4 || RamState.sessionData.saleMode == 9) {
            for (Product product : RamState.sessionData.saleData.products) {
                if (product == null) {
                    continue;
                }

                SdkCategory sdkCategory = product.getSdkProduct().getSdkCategory();

                if (sdkCategory == null) {
                    continue;
                }

                long categoryUid = sdkCategory.getUid();

                Integer count = countMap.get(categoryUid);
                // An unseen uid is credited to itself when findRootCategoryUid returns it
                // unchanged. Otherwise it is credited to the returned ancestor, or to key 0 when
                // none is found; so a product in 55 under sub-category 12 adds 1 to 12.
                if (count == null) {
                    //判断商品所处分类是否在列表中或是列表分类的子分类
                    if (findRootCategoryUid(categoryUid) == categoryUid) {
                        count = 1;
                        countMap.put(categoryUid, count);
                    } else {//如果不是，查找它的上级分类
                        long parentUid = findRootCategoryUid(categoryUid);
                        Integer parentCount = countMap.get(parentUid);
                        if (parentCount == null) {
                            parentCount = 1;
                        } else {
                            parentCount += 1;
                        }

                        countMap.put(parentUid, parentCount);
                    }
                } else {
                    count += 1;
                    countMap.put(categoryUid, count);
                }
            }
        } else if (RamState.sessionData.saleMode == 3) {
            for (SdkCategoryOption categoryOption : categoryOptions) {
                long categoryUid = categoryOption.getSdkCategory().getUid();

                queryCount(categoryUid);

                // 子分类结果
                List<SdkCategoryOption> subCategoryOptions = RamState.categoryOptionMap.get(categoryUid);
                if (ListUtils.isNotEmpty(subCategoryOptions)) {
                    for (SdkCategoryOption subCategoryOption : subCategoryOptions) {
                        long subCategoryUid = subCategoryOption.getSdkCategory().getUid();

                        long total = queryCount(subCategoryUid);

                        // 子分类下面的子分类
                        List<Long> subCategoryUids = ProductDao.getInstance().getAllChildCategoryUids(subCategoryOption.getSdkCategory()
                                .getUid());
                        if (ListUtils.isNotEmpty(subCategoryUids)) {
                            for (Long descendantUid : subCategoryUids) {
                                total += queryCount(descendantUid);
                            }
                        }

                        // queryCount also stored each descendant's own count; this line replaces
                        // the child's entry with the summed total.
                        countMap.put(subCategoryUid, (int) total);
                    }
                }
            }
        } else {
            // Other modes sum quantities over groupProducts, so 3 units of one product add 3.
            // BigDecimal.intValue drops the fraction of each item separately, so two 0.5
            // quantities add 0.
            for (int i = 0; i < RamState.sessionData.groupProducts.size(); i++) {
                GroupProduct groupProduct = RamState.sessionData.groupProducts.get(i);
                Product product = groupProduct.getMainProduct();

                if (product != null) {
                    // Products with a non-zero promotion pass uid are pooled under -997 instead of
                    // their category.
                    if (product.getPromotionPassProductUid() != 0) {
                        Integer count = countMap.get(-997L);
                        Logger.logTagged("dev", "count >>>>>>>>>>> " + count);
                        if (count == null) {
                            count = product.getQty().intValue();
                        } else {
                            count += product.getQty().intValue();
                        }
                        countMap.put(-997L, count);
                    } else {
                        SdkCategory sdkCategory = product.getSdkProduct().getSdkCategory();

                        if (sdkCategory == null) {
                            continue;
                        }

                        long categoryUid = sdkCategory.getUid();

                        // Same crediting as the product-count branch above, but by quantity.
                        Integer count = countMap.get(categoryUid);
                        if (count == null) {
                            //判断商品所处分类是否在列表中或是列表分类的子分类
                            if (findRootCategoryUid(categoryUid) == categoryUid) {
                                count = product.getQty().intValue();
                                countMap.put(categoryUid, count);
                            } else {//如果不是，查找它的上级分类
                                long parentUid = findRootCategoryUid(categoryUid);
                                Integer parentCount = countMap.get(parentUid);
                                if (parentCount == null) {
                                    parentCount = product.getQty().intValue();
                                } else {
                                    parentCount += product.getQty().intValue();
                                }

                                countMap.put(parentUid, parentCount);
                            }
                        } else {
                            count += product.getQty().intValue();
                            countMap.put(categoryUid, count);
                        }
                    }

                } else {
                    // A group without a main product adds its group quantity to -998.
                    BigDecimal qty = groupProduct.getGroupQty();
                    Integer count = countMap.get(-998L);
                    if (count == null) {
                        count = qty.intValue();
                    } else {
                        count += qty.intValue();
                    }
                    countMap.put(-998L, count);
                }
            }
        }
    }

    /**
     * Checks three levels in order. A listed uid, or a direct child of a listed uid, is returned
     * unchanged; a deeper descendant returns the direct child it sits under; anything else gives
     * 0. The third pass queries ProductDao once per direct child on every call, and refreshCounts
     * can call this twice per product.
     */
    public long findRootCategoryUid(long uid) {
        for (SdkCategoryOption categoryOption : categoryOptions) {
            if (categoryOption.getSdkCategory().getUid() == uid) {
                return uid;
            }
        }

        for (SdkCategoryOption categoryOption : categoryOptions) {
            long categoryUid = categoryOption.getSdkCategory().getUid();
            List<SdkCategoryOption> subCategoryOptions = RamState.categoryOptionMap.get(categoryUid);
            if (ListUtils.isNotEmpty(subCategoryOptions)) {
                for (SdkCategoryOption subCategoryOption : subCategoryOptions) {
                    if (subCategoryOption.getSdkCategory().getUid() == uid) {
                        return uid;
                    }
                }
            }
        }

        for (SdkCategoryOption categoryOption : categoryOptions) {
            long categoryUid = categoryOption.getSdkCategory().getUid();
            List<SdkCategoryOption> subCategoryOptions = RamState.categoryOptionMap.get(categoryUid);
            if (ListUtils.isNotEmpty(subCategoryOptions)) {
                for (SdkCategoryOption subCategoryOption : subCategoryOptions) {
                    // 子分类下面的子分类
                    List<Long> subSubCategoryUids = ProductDao.getInstance().getAllChildCategoryUids(subCategoryOption.getSdkCategory()
                            .getUid());
                    for (Long descendantUid : subSubCategoryUids) {
                        // descendantUid is unboxed here, so the values, not the Long objects, are
                        // compared.
                        if (descendantUid == uid) {
                            return subCategoryOption.getSdkCategory().getUid();
                        }
                    }
                }
            }
        }

        return 0L;
    }
}
