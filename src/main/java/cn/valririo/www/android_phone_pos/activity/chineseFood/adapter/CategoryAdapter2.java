/*
 * Backs a category list: each row shows a category's name, a marker when it has sub-categories,
 * and a badge with the quantity already ordered in that category. countCategories tallies
 * RamState.sessionData.groupProducts into categoryCountMap, and getView's holder reads that map.
 * Products in nested categories are rolled up to the listed option they sit under, using
 * resolveCategoryUid. Counting runs in the constructor and again before every
 * notifyDataSetChanged, so each refresh shows the current session quantities.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valririo.www.database.ProductDao;
import app.util.ListUtils;

import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.grantland.widget.AutofitTextView;

public final class CategoryAdapter2 extends BaseAdapter {
    private final Context context;
    /**
     * -1 highlights no row, because getView compares it with row positions starting at 0.
     */
    private int selectedPosition;
    private final List<SdkCategoryOption> categoryOptions;
    /**
     * Keyed by category uid, plus the special keys -997, -998 and 0; it is rebuilt from scratch on
     * each countCategories call.
     */
    private Map<Long, Integer> categoryCountMap;

    public CategoryAdapter2(//
                            Context mContext, //
                            List<? extends SdkCategoryOption> mCategoryOptions//
    ) {
        context = mContext;
        selectedPosition = -1;
        // The caller's list reference is stored, so later changes to that list change what the
        // adapter shows.
        categoryOptions = (List<SdkCategoryOption>) mCategoryOptions;
        // Must run before the first getView, because bind reads categoryCountMap without a null
        // check.
        countCategories();
    }

    private void countCategories() {
        // 按分类统计已点商品数量
        categoryCountMap = new HashMap<>(categoryOptions.size());
        // Quantities are truncated with intValue, so a qty of 1.5 adds 1 and 0.5 adds 0.
        for (int i = 0, len = RamState.sessionData.groupProducts.size(); i < len; i++) {
            GroupProduct groupProduct = RamState.sessionData.groupProducts.get(i);

            Product product = groupProduct.getMainProduct();
            if (product != null) {
                // A nonzero promotionPassProductUid sends the quantity to key -997, whatever the
                // product's category.
                if (product.getPromotionPassProductUid() != 0) {
                    // 带 promotionPassProductUid 的商品统一计入 -997
                    Integer count = categoryCountMap.get(-997L);
                    count = (count == null) ? product.getQty().intValue() : count + product.getQty().intValue();
                    categoryCountMap.put(-997L, count);
                } else {
                    SdkCategory category = product.getSdkProduct().getSdkCategory();
                    if (category != null) {
                        long uid = category.getUid();

                        // A uid that already has an entry skips resolution. Only uids that resolve
                        // to themselves are stored under their own key.
                        Integer count = categoryCountMap.get(uid);
                        if (count == null) {
                            // Example: options [A], product in C under B under A, qty 2. resolve
                            // gives A, so map[A] grows by 2 and C gets no key. A later C product
                            // is resolved again.
                            long realUid = resolveCategoryUid(uid);
                            if (realUid == uid) {
                                categoryCountMap.put(uid, product.getQty().intValue());
                            } else {
                                // 是上级分类的子分类
                                count = categoryCountMap.get(realUid);
                                count = (count == null) ? product.getQty().intValue() : count + product.getQty().intValue();
                                categoryCountMap.put(realUid, count);
                            }
                        } else {
                            count = count + product.getQty().intValue();
                            categoryCountMap.put(uid, count);
                        }
                    }
                }
            } else {
                // 没有主商品的组合商品统一计入 -998
                BigDecimal boxQty = groupProduct.getGroupQty();
                // Group products with no main product add their group quantity to key -998.
                Integer count = categoryCountMap.get(-998L);
                count = (count == null) ? boxQty.intValue() : count + boxQty.intValue();
                categoryCountMap.put(-998L, count);
            }
        }
    }

    //查询categoryUid是不是下级分类中的一项，如果是的话，就返回该分类的categoryUid
    private long resolveCategoryUid(long categoryUid) {
        // Returned when no listed option or descendant matches, so such products are counted under
        // key 0.
        long result = 0;
        if (categoryOptions.stream().anyMatch(value -> value.getSdkCategory().getUid() == categoryUid)) {
            return categoryUid;
        }
        // A direct sub-category maps to its listed option's uid; this pass runs before the
        // descendant search, so a direct match always wins.
        for (SdkCategoryOption sdkCategoryOption : categoryOptions) {
            List<SdkCategoryOption> subCategoryOptions = RamState.categoryOptionMap.get(sdkCategoryOption.getSdkCategory().getUid());
            if (ListUtils.isNotNullOrEmpty(subCategoryOptions)) {
                assert subCategoryOptions != null;
                for (SdkCategoryOption category : subCategoryOptions) {
                    if (category.getSdkCategory().getUid() == categoryUid) {
                        return sdkCategoryOption.getSdkCategory().getUid();
                    }
                }
            }

        }
        // Deeper descendants of a sub-category map to the listed option's uid. Example: options
        // [A], A's subs [B], C under B: C gives A, B gives A, A gives A.
        for (SdkCategoryOption sdkCategoryOption : categoryOptions) {
            List<SdkCategoryOption> subCategoryOptions = RamState.categoryOptionMap.get(sdkCategoryOption.getSdkCategory().getUid());
            if (ListUtils.isNotNullOrEmpty(subCategoryOptions)) {
                assert subCategoryOptions != null;
                for (SdkCategoryOption category : subCategoryOptions) {
                    // Queries ProductDao once per sub-category of every option on each call, and
                    // countCategories can call this for every product.
                    List<Long> list = ProductDao.getInstance().getChildCategoryUids(category.getSdkCategory().getUid()).stream().filter(value -> value != null && value == categoryUid).collect(Collectors.toList());
                    if (list.size() > 0) {
                        return sdkCategoryOption.getSdkCategory().getUid();
                    }
                }
            }
        }

        return result;
    }

    public void setSelectedPosition(int position) {
        // The same position causes no recount or redraw.
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return categoryOptions.size();
    }


    @Override
    public Object getItem(int position) {
        return categoryOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids equal positions, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder2 holder;
        // Recycled rows reuse their ViewHolder2 through the view tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_chinese_food_ctg, parent, false);
            holder = new ViewHolder2(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        // Both branches set activated and the indicator, because a recycled view keeps the
        // previous row's state.
        if (selectedPosition == position) {
            convertView.setActivated(true);
            convertView.findViewById(R.id.select_indicate).setVisibility(View.VISIBLE);
        } else {
            convertView.setActivated(false);
            convertView.findViewById(R.id.select_indicate).setVisibility(View.GONE);
        }

        holder.bind(categoryOptions.get(position));

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Recounting before super means rows rebound by the refresh read the new counts.
        countCategories();
        super.notifyDataSetChanged();
    }

    /**
     * Looks up child views on each bind instead of caching them.
     */
    public final class ViewHolder2 {
        private final View itemView;

        public ViewHolder2(View itemView) {
            this.itemView = itemView;
        }

        public void bind(SdkCategoryOption category) {
            ((AutofitTextView) itemView.findViewById(R.id.name_tv)).setText(category.getSdkCategory().getName());

            List<SdkCategoryOption> subCategoryOptions = RamState.categoryOptionMap.get(category.getSdkCategory().getUid());
            if (ListUtils.isNotNullOrEmpty(subCategoryOptions)) {
                // INVISIBLE in the else branch keeps the marker's space, so names stay aligned
                // across rows.
                itemView.findViewById(R.id.has_sub_ctg_iv).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.has_sub_ctg_iv).setVisibility(View.INVISIBLE);
            }

            // 显示该分类的已点数量
            long categoryUid = category.getSdkCategory().getUid();
            Integer count = categoryCountMap.get(categoryUid);

            // A missing key or a total of zero, for example from truncated fractional quantities,
            // hides the badge.
            if (count != null && count != 0) {
                ((TextView) itemView.findViewById(R.id.plu_cnt_tv)).setText(String.valueOf(count));
                itemView.findViewById(R.id.plu_cnt_tv).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.plu_cnt_tv).setVisibility(View.GONE);
            }
        }
    }
}
