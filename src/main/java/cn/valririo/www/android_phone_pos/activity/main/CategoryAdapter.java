/*
 * Backs a category list in which each row shows a name, a marker when the category has
 * sub-categories, and a count badge. recountCategories builds a map from category uid to count,
 * and the source depends on RamState.sessionData.saleMode: products in funProducts, quantities in
 * groupProducts, or database counts through CategoryCheckCounter. The constructor and every
 * notifyDataSetChanged rebuild the map before getView reads it, and setSelectedPosition goes
 * through the same path. findRootCategoryUid maps a product's category onto the uid it is counted
 * under. Each recount also replaces the static categoryCounts, so other readers see the map from
 * whichever adapter recounted last.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.dao.CategoryCheckCounter;
import cn.valririo.www.database.ProductDao;
import app.log.Logger;
import app.util.ListUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.check.StockTakingManager;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class CategoryAdapter extends BaseAdapter {
    /**
     * Shared by all instances and reassigned on every recount; it is the same map object as
     * instanceCounts of the adapter that recounted last.
     */
    public static HashMap<Long, Integer> categoryCounts;

    /**
     * The counts this adapter built on its own last recount, read by getView.
     */
    private HashMap<Long, Integer> instanceCounts;

    /**
     * -1 means no row is activated.
     */
    private int selectedPosition = -1;

    private LayoutInflater inflater;

    private List<SdkCategoryOption> categoryOptions;

    /**
     * Passed to CategoryCheckCounter only when stock checking is off; both are null when the
     * adapter is built through the shorter constructors.
     */
    private Long firstFilterUid;
    private Long secondFilterUid;

    public CategoryAdapter(Context context, List<SdkCategoryOption> categoryOptions) {
        this(context, categoryOptions, null, null);
    }

    /**
     * Counts are computed right here, so categoryOptions must be non-null and RamState.sessionData
     * must already be set up when the adapter is created.
     */
    public CategoryAdapter(Context context, List<SdkCategoryOption> categoryOptions, Long firstFilterUid, Long secondFilterUid) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.categoryOptions = categoryOptions;
        this.firstFilterUid = firstFilterUid;
        this.secondFilterUid = secondFilterUid;
        categoryCounts = new HashMap<>();

        recountCategories();
    }

    /**
     * Lists RamState.categoryOptions with no filters.
     */
    public CategoryAdapter(Context context) {
        this(context, RamState.categoryOptions);
    }

    @Override
    public int getCount() {
        // Reports 0 rows for a null list.
        return categoryOptions == null ? 0 : categoryOptions.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_main_ctg, parent, false);
        }

        // A freshly inflated row has no tag yet and gets a new ViewHolder stored as its tag.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        SdkCategoryOption option = categoryOptions.get(position);
        // Compares by reference, so a recycled row already showing the same option object skips
        // resetting its name and sub-category marker.
        if (holder.option == null || holder.option != option) {
            holder.bindOption(option);
        }

        // Set on every call because a recycled row may still carry the activated state of another
        // position.
        if (position == selectedPosition) {
            convertView.setActivated(true);
        } else {
            convertView.setActivated(false);
        }

        long categoryUid = option.getSdkCategory().getUid();
        // Reads the map from the last recount; a missing uid or a count of 0 hides the badge.
        Integer count = instanceCounts.get(categoryUid);
        Logger.printChunked("categoryUid = " + categoryUid + ", count = " + count);

        if (count != null && count != 0) {
            Long stockCheckCategoryCount = StockTakingManager.categoryCounts.get(categoryUid);
            // In saleMode 3 the badge appends the stock-check count when there is one, e.g. a
            // count of 4 and a stock-check count of 10 show "4/10", otherwise just "4".
            if (RamState.sessionData.saleMode == 3) {
                holder.numTv.setText(count + (stockCheckCategoryCount != null ? "/" + stockCheckCategoryCount : ""));
            } else {
                holder.numTv.setText(String.valueOf(count));
            }

            holder.numTv.setVisibility(View.VISIBLE);
        } else {
            holder.numTv.setVisibility(View.GONE);
        }

        // Only the -998 row in saleMode 3 is disabled; every other case enables the row
        // explicitly, which resets recycled views.
        if (RamState.sessionData.saleMode == 3) {
            if (categoryUid == -998) {
                convertView.setEnabled(false);
            } else {
                convertView.setEnabled(true);
            }
        } else
            convertView.setEnabled(true);

        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        recountCategories();
        super.notifyDataSetChanged();
    }

    private void recountCategories() {
        // A new map on every call, so counts never carry over. saleModes 7, 4 and 9 count each
        // product once, modes other than 3 sum group quantities, and mode 3 loads counts from
        // CategoryCheckCounter.
        instanceCounts = categoryCounts = new HashMap<>(categoryOptions.size());
        if (RamState.sessionData.saleMode == 7
                || RamState.sessionData.saleMode == 4
                || RamState.sessionData.saleMode == 9) {
            for (Product product : RamState.sessionData.funProducts) {
                if (product == null) {
                    continue;
                }

                SdkCategory sdkCategory = product.getSdkProduct().getSdkCategory();
                if (sdkCategory == null) {
                    continue;
                }

                long categoryUid = sdkCategory.getUid();
                // A uid already in the map is incremented directly. A new uid goes through
                // findRootCategoryUid, and the product is counted under the resolved uid; a uid
                // that matches nothing resolves to 0 and is counted under key 0.
                Integer count = categoryCounts.get(categoryUid);
                if (count == null) {
                    if (findRootCategoryUid(categoryUid) == categoryUid) {
                        count = 1;
                        categoryCounts.put(categoryUid, count);
                    } else {
                        long rootCate = findRootCategoryUid(categoryUid);
                        Integer rootCount = categoryCounts.get(rootCate);

                        count = rootCount == null ? 1 : rootCount + 1;
                        categoryCounts.put(rootCate, count);
                    }
                } else {
                    count += 1;
                    categoryCounts.put(categoryUid, count);
                }
            }
        } else if (RamState.sessionData.saleMode != 3) {
            for (int i = 0; i < RamState.sessionData.groupProducts.size(); i++) {
                GroupProduct groupProduct = RamState.sessionData.groupProducts.get(i);
                Product product = groupProduct.getMainProduct();
                if (product != null) {
                    // promotion pass products are counted under the pseudo category -997
                    if (product.getPromotionPassProductUid() != 0) {
                        Integer passCount = categoryCounts.get(-997L);
                        Logger.error("chl", "count >>>>>>>>>>> " + passCount);
                        if (passCount == null) {
                            // The quantity is truncated to an int, so a qty of 2.5 adds 2.
                            passCount = product.getQty().intValue();
                        } else {
                            passCount += product.getQty().intValue();
                        }

                        categoryCounts.put(-997L, passCount);
                        continue;
                    }

                    SdkCategory sdkCategory = product.getSdkProduct().getSdkCategory();
                    if (sdkCategory == null) {
                        continue;
                    }

                    long categoryUid = sdkCategory.getUid();
                    Integer count = categoryCounts.get(categoryUid);
                    if (count == null) {
                        if (findRootCategoryUid(categoryUid) == categoryUid) {
                            count = product.getQty().intValue();
                            categoryCounts.put(categoryUid, count);
                        } else {
                            long rootCate = findRootCategoryUid(categoryUid);
                            Integer rootCount = categoryCounts.get(rootCate);

                            // A third-level uid never gets its own key, so every product with that
                            // uid repeats the lookup and adds to its parent, e.g. quantities 3 and
                            // 2 give the parent 5.
                            count = rootCount == null ? product.getQty().intValue() : rootCount + product.getQty().intValue();
                            categoryCounts.put(rootCate, count);
                        }
                    } else {
                        count += product.getQty().intValue();
                        categoryCounts.put(categoryUid, count);
                    }
                } else {
                    // groups without a main product are counted under the pseudo category -998
                    BigDecimal groupQty = groupProduct.getGroupQty();
                    Integer count = categoryCounts.get(-998L);
                    // Adds the group's own quantity, truncated to an int.
                    count = count == null ? groupQty.intValue() : count + groupQty.intValue();
                    categoryCounts.put(-998L, count);
                }
            }
        } else {
            // Each top-level category stores its own count, and each of its children stores its
            // own count plus its tag categories' counts, e.g. a child with 5 and tags with 2 and 3
            // gives 10.
            for (SdkCategoryOption counter : categoryOptions) {
                long rootCategoryUid = counter.getSdkCategory().getUid();

                loadCategoryCount(rootCategoryUid);

                List<SdkCategoryOption> childCategoryOptions = RamState.categoryOptionMap.get(rootCategoryUid);
                if (ListUtils.notEmpty(childCategoryOptions)) {
                    for (SdkCategoryOption childOption : childCategoryOptions) {
                        long childCategoryUid = childOption.getSdkCategory().getUid();

                        long count = loadCategoryCount(childCategoryUid);

                        List<Long> tagCateUids = ProductDao.getInstance().getChildCategoryUids(childOption.getSdkCategory().getUid());
                        if (ListUtils.notEmpty(tagCateUids)) {
                            for (Long tagUid : tagCateUids) {
                                count += loadCategoryCount(tagUid);
                            }
                        }

                        // Overwrites the child's plain count that loadCategoryCount stored with
                        // the total that includes tags.
                        categoryCounts.put(childCategoryUid, (int) count);
                    }
                }
            }
        }
    }

    /**
     * Queries one category, stores the result in categoryCounts as an int and returns it as a
     * long. With stock checking off, the adapter's filter uids are passed; with it on, both
     * filters are -1.
     */
    private long loadCategoryCount(Long categoryUid) {
        long count;
        if (!RamState.sessionData.stockCheckEnabled) {
            count = CategoryCheckCounter.getInstance().countByCategory(
                    categoryUid,
                    firstFilterUid,
                    secondFilterUid,
                    2);
        } else {
            count = CategoryCheckCounter.getInstance().countByCategory(
                    categoryUid,
                    Long.valueOf(-1),
                    Long.valueOf(-1),
                    2);
        }

        categoryCounts.put(categoryUid, (int) count);
        return count;
    }

    /**
     * Resolves a uid in three passes. A top-level match and a match among a top-level category's
     * children in categoryOptionMap both return the uid itself, a match among a child's tag uids
     * from ProductDao returns that child's uid, and no match returns 0.
     */
    public long findRootCategoryUid(long categoryUid) {
        for (SdkCategoryOption option : categoryOptions) {
            if (option.getSdkCategory().getUid() == categoryUid) {
                return categoryUid;
            }
        }

        for (SdkCategoryOption option : categoryOptions) {
            List<SdkCategoryOption> subSdkCategories = RamState.categoryOptionMap.get(option.getSdkCategory().getUid());
            if (ListUtils.notEmpty(subSdkCategories)) {
                for (SdkCategoryOption categoryOption : subSdkCategories) {
                    if (categoryOption.getSdkCategory().getUid() == categoryUid) {
                        return categoryUid;
                    }
                }
            }
        }

        for (SdkCategoryOption option : categoryOptions) {
            List<SdkCategoryOption> subSdkCategories = RamState.categoryOptionMap.get(option.getSdkCategory().getUid());
            if (ListUtils.notEmpty(subSdkCategories)) {
                for (SdkCategoryOption categoryOption : subSdkCategories) {

                    List<Long> tagSdkCateAtgUids = ProductDao.getInstance().getChildCategoryUids(categoryOption.getSdkCategory().getUid());
                    for (Long tag : tagSdkCateAtgUids) {
                        // The Long unboxes here, so the comparison is by value.
                        if (tag == categoryUid) {
                            return categoryOption.getSdkCategory().getUid();
                        }
                    }
                }
            }
        }

        return 0;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Skips the recount when the position has not changed.
        if (this.selectedPosition != selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one row's views plus the option last bound to it, which getView compares against to
     * avoid rebinding.
     */
    class ViewHolder {
        @Bind(R.id.has_sub_ctg_iv)
        ImageView hasSubCtgIv;

        SdkCategoryOption option;

        @Bind(R.id.name_tv)
        AutofitTextView nameTv;

        @Bind(R.id.num_tv)
        TextView numTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        void bindOption(SdkCategoryOption option) {
            nameTv.setText(option.getSdkCategory().getName());
            this.option = option;

            List<SdkCategoryOption> subSdkCategories;
            // In saleMode 3 with stock checking off, the sub-categories come from
            // StockTakingManager instead of RamState.
            if (RamState.sessionData.saleMode == 3 && !RamState.sessionData.stockCheckEnabled) {
                subSdkCategories = StockTakingManager.childCategoryOptions.get(option.getSdkCategory().getUid());
            } else {
                subSdkCategories = RamState.categoryOptionMap.get(option.getSdkCategory().getUid());
            }
            if (ListUtils.notEmpty(subSdkCategories)) {
                hasSubCtgIv.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the marker's space in the row layout.
                hasSubCtgIv.setVisibility(View.INVISIBLE);
            }
        }
    }
}
