/*
 * Holds process-wide static state for one stock-taking plan: the plan itself, the current
 * cashier's participant entry, the plan's category or brand scope, and product counts per category
 * and brand read from the local DAOs. Callers set the plan with setPlan and fill the category data
 * with initPlanCategories, loadCategoryOptions or the tree builders, and the brand data with
 * loadBrands. The membership checks, countPlanScopes, getPlanCategoryUids and getCategoryCounts
 * then read these shared fields. clear resets the plan, the participant and the category fields,
 * but leaves the brand fields and categoryAmounts as they are.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.valririo.www.android_phone_pos.activity.check.StockTakingProgress;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.StockTakingPlanHelper;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.android_phone_pos.wholesale.AndroidUtil;
import cn.valririo.www.app.RamState;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.DatabaseHolder;
import cn.valririo.www.database.ProductBrandDao;
import cn.valririo.www.database.ProductDao;
import app.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductBrand;
import app.util.ListUtils;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StockTakingPlanState {
    /**
     * The plan being counted. The membership checks and getScopeEntityKeys dereference it, so
     * setPlan must run before them.
     */
    public static SyncStockTakingPlan plan;
    /**
     * Category options that form the plan scope. initPlanCategories sets them, and
     * isProductInPlanCategory and getPlanCategoryUids iterate them.
     */
    public static List<SdkCategoryOption> planCategoryOptions;
    /**
     * Brands of a brand-scoped plan (type -9998). Their uids build the IN list in
     * isProductInPlanBrand. Nothing in this class assigns this field.
     */
    public static List<SdkProductBrand> planBrands;
    /**
     * Product count per category uid, filled by loadCategoryOptions. Entries for child categories
     * include all of their descendants. Entries for listed options hold only the category's own
     * count.
     */
    public static Map<Long, Long> categoryCounts = new HashMap<>(16);
    /**
     * Product count per brand uid, rebuilt by loadBrands. Brand uid 0 never gets an entry.
     */
    public static Map<Long, Long> brandCounts = new HashMap<>(16);
    /**
     * All selectable category options. countPlanScopes starts from a copy of this list, so it must
     * be loaded first.
     */
    public static List<SdkCategoryOption> categoryOptions;
    public static List<SdkProductBrand> brands;
    public static boolean categoryLoaded = false;
    public static boolean brandLoaded = false;
    /**
     * Direct child options keyed by parent category uid. loadCategoryOptions replaces the whole
     * map, while fillCategoryTree and buildCategoryTreeView add entries to it.
     */
    public static Map<Long, List<SdkCategoryOption>> childCategoryOptions = new HashMap<>(8);
    /**
     * Value of getCategoryAmount per category uid, written during both tree walks. clear does not
     * reset it.
     */
    public static Map<Long, Long> categoryAmounts = new HashMap<>(16);
    /**
     * This cashier's entry in the plan's participant list. It stays null when setPlan finds no
     * matching uid.
     */
    public static SyncStockTakingPlanParticipant participant;
    /** The summary list is used to pick products to check: a row click opens the product for counting. */
    public static boolean checkFromSummary = false;

    /**
     * 清空缓存数据
     */
    public static void clear() {
        plan = null;
        participant = null;
        planCategoryOptions = null;
        // The count maps are emptied in place, while the option lists are dropped to null. Readers
        // of the lists must therefore reload them after clear.
        categoryCounts.clear();
        categoryOptions = null;
        childCategoryOptions.clear();
        categoryLoaded = false;
    }


    /**
     * Fetched once when the class loads. The tree builders use these cached instances, while other
     * methods call getInstance on each use.
     */
    private static ProductDao productDao = ProductDao.getInstance();
    private static CategoryDao categoryDao = CategoryDao.getInstance();

    /**
     * 判 断单品是否属于盘点范围
     */
    public static boolean isProductInPlanCategory(Product product) {
        // 全部类别
        if (plan.getPlanType() == 1) {
            // Plan type 1 covers every category, so no lookup is needed.
            return true;
        }

        // Prefers the uid of the attached SdkCategory object and falls back to the product's
        // stored categoryUid when none is attached.
        long categoryUid = product.getSdkProduct().getSdkCategory() != null ? product.getSdkProduct().getSdkCategory().getUid() : product.getSdkProduct().getCategoryUid();
        boolean inPlanCategory = false;

        for (SdkCategoryOption option : planCategoryOptions) {
            long ctgUid = option.getSdkCategory().getUid();

            if (ctgUid == categoryUid) {
                inPlanCategory = true;
                break;
            }
            // Type -9999 accepts only an exact category match, so the descendant lookup below is
            // skipped.
            if (plan.getPlanType() == -9999) {
                continue;
            }

            // 查看所有子类
            List<Long> children = ProductDao.getInstance().getAllChildCategoryUids(ctgUid);
            if (ListUtils.isNotEmpty(children)) {
                for (Long child : children) {
                    if (child == categoryUid) {
                        inPlanCategory = true;
                        break;
                    }
                }
                if (inPlanCategory) {
                    break;
                }
            }
        }

        return inPlanCategory;
    }

    /**
     * 判断单品是否属于盘点品牌
     */
    public static boolean isProductInPlanBrand(Product product) {
        // Any plan type other than -9998 has no brand scope, so the brand check passes.
        if (plan.getPlanType() != -9998) {
            return true;
        }

        // Builds the IN list from the plan brand uids. For uids 3, 7 and 12 it first produces
        // "(3,7,12," and the trailing comma is then removed, giving "(3,7,12)".
        StringBuilder brandUidSql = new StringBuilder(256);
        brandUidSql.append('(');
        for (SdkProductBrand brand : planBrands) {
            brandUidSql.append(brand.getUid());
            brandUidSql.append(',');
        }
        // The length test removes a character only if at least one uid and its comma were appended
        // after the opening parenthesis.
        if (brandUidSql.length() > 1) {
            brandUidSql.deleteCharAt(brandUidSql.length() - 1);
        }
        brandUidSql.append(')');

        String sql = "productUid = ? AND brandUid IN " + brandUidSql;
        // Counts rows in productcommonattribute that link this product uid to any plan brand. The
        // product uid is bound as a string parameter, and any matching row puts the product in
        // scope.
        long count = DatabaseHolder.queryCount("productcommonattribute", sql,
                new String[]{"" + product.getSdkProduct().getUid()});

        return count > 0;
    }

    /**
     * Chooses the scope test by plan type: type -9998 uses brands, and every other type uses
     * categories.
     */
    public static boolean isProductInPlan(Product product) {
        if (plan.getPlanType() == -9998) {
            return isProductInPlanBrand(product);
        } else {
            return isProductInPlanCategory(product);
        }
    }

    /**
     * 载入类别选项的商品数量
     * <p>
     * 合并子类
     */
    public static void loadCategoryOptions(int scopeType) {
        // Loads the category data in the session first, then fetches the options from it.
        RamState.sessionData.loadCategory();
        categoryOptions = RamState.sessionData.loadCategoryOptions(false, false);
        // Starts from a fresh map, which drops child entries left by earlier tree walks.
        childCategoryOptions = new HashMap<>(8);
        for (SdkCategoryOption option : categoryOptions) {
            // Only the direct children of each top-level option are queried, and an entry is kept
            // only when that list is non-empty.
            List<SdkCategoryOption> children = CategoryDao.getInstance().queryChildOptions(option.getCategoryUid(), false);
            if (children.size() > 0) {
                childCategoryOptions.put(option.getCategoryUid(), children);
            }
        }
        // Scope type 1 puts a synthetic "all categories" option with uid -999 at the head of the
        // list.
        if (scopeType == 1) {
            SdkCategory sdkCategory = new SdkCategory(-999L);
            sdkCategory.setName(AndroidUtil.getString(R.string.all_category));

            SdkCategoryOption categoryOption = new SdkCategoryOption();
            categoryOption.setCategoryUid(-999L);
            categoryOption.setSdkCategory(sdkCategory);

            // When the first option has uid -998, it is replaced by the synthetic option rather
            // than kept alongside it.
            if (categoryOptions.size() > 0 && categoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                categoryOptions.set(0, categoryOption);
            } else {
                categoryOptions.add(0, categoryOption);
            }
        }

        ProductDao productDao = ProductDao.getInstance();
        // Replaces the count map, so counts from an earlier load are not kept.
        categoryCounts = new HashMap<>(16);
        for (SdkCategoryOption option : categoryOptions) {
            long ctgUid = option.getSdkCategory().getUid();
            // Uid 0 gets no count entry, so getCategoryCounts reports 0 for it.
            if (ctgUid == 0) {
                continue;
            }

            long cnt = productDao.countProductsForCategory(ctgUid);
            Logger.debug("ctgUid = " + ctgUid + ", cnt = " + cnt);
            List<SdkCategoryOption> childOptions = childCategoryOptions.get(ctgUid);
            // 合并子类
            if (ListUtils.isNotEmpty(childOptions)) {
                for (SdkCategoryOption child : childOptions) {
                    Long childUid = child.getCategoryUid();
                    // Skips a child whose total is already stored, which avoids repeating the
                    // descendant queries for it.
                    if (categoryCounts.get(childUid) != null) {
                        continue;
                    }

                    // The child's total is its own count plus the count of every descendant. For
                    // example, child 5 with 10 products and descendants 6 and 7 with 3 and 2 gives
                    // 15.
                    Long childTotal = ProductDao.getInstance().countProductsForCategory(childUid);
                    List<Long> allChildCategoryUids = ProductDao.getInstance().getAllChildCategoryUids(childUid);
                    if (ListUtils.isNotEmpty(allChildCategoryUids)) {
                        for (long descendantUid : allChildCategoryUids) {
                            childTotal += ProductDao.getInstance().countProductsForCategory(descendantUid);
                        }
                    }
                    categoryCounts.put(childUid, childTotal);
                }
            }
            // Stores only the parent's own count. getCategoryCounts adds the child totals to it
            // when it is read.
            categoryCounts.put(ctgUid, cnt);
        }
    }

    public static void loadBrands(String orderBy, String[] orderByParams) {
        // Empties the shared map in place before rebuilding it from the new brand list.
        brandCounts.clear();
        brands = ProductBrandDao.getInstance().queryBrands(orderBy, orderByParams);
        ProductDao.getInstance();
        for (SdkProductBrand brand : brands) {
            long brandUid = brand.getUid();
            if (brandUid == 0) {
                continue;
            }

            // One count query is made per brand, skipping brand uid 0.
            long cnt = ProductBrandDao.getInstance().countProductsByBrand(brandUid);
            brandCounts.put(brandUid, cnt);
        }
    }

    public static void loadAllBrands() {
        // Passes null ordering arguments, so the DAO applies its default order.
        loadBrands(null, null);
    }

    public static void sortBrands(final boolean asc) {
        // Sorts the shared brands list in place by name, using a Chinese-locale collator. When asc
        // is false, the arguments are swapped to give descending order. The list must already be
        // loaded by loadBrands.
        Collections.sort(brands, (b1, b2) -> {
            Collator collator = Collator.getInstance(Locale.CHINESE);
            if (asc) {
                return collator.compare(b1.getName(), b2.getName());
            } else {
                return collator.compare(b2.getName(), b1.getName());
            }
        });
    }

    public static StockTakingProgress countPlanScopes(SyncStockTakingPlan plan) {
        StockTakingProgress counts = new StockTakingProgress();

        // Only type 2 plans get figures. Other types return a progress object whose fields were
        // never assigned.
        if (plan.getPlanType() == 2) {
            List<SyncStockTakingPlan> childrenPlans = plan.getChildrenPlans();
            // Copies the list so that removing covered categories does not change the shared
            // categoryOptions.
            List<SdkCategoryOption> leftCategoryOptions = new ArrayList<>(StockTakingPlanState.categoryOptions);
            int pendingCount = 0;
            int finishedCount = 0;
            if (ListUtils.isNotEmpty(childrenPlans)) {
                for (SyncStockTakingPlan childPlan : childrenPlans) {
                    // 不算最终检查计划
                    if (childPlan.getPlanType() == 4) {
                        continue;
                    }
                    List<SyncStockTakingPlanScope> childScopes = childPlan.getScopes();
                    // Status 1 counts the child plan's scopes as active and status 20 as
                    // completed. Scopes with any other status are not counted but still remove
                    // their categories below.
                    if (childPlan.getStatus() == 1) {
                        pendingCount += childScopes.size();
                    } else if (childPlan.getStatus() == 20) {
                        finishedCount += childScopes.size();
                    }

                    if (leftCategoryOptions.size() > 0) {
                        for (SyncStockTakingPlanScope scope : childScopes) {
                            // Iterates backward so that removing index i does not shift the next
                            // element to be checked.
                            for (int i = leftCategoryOptions.size() - 1; i >= 0; --i) {
                                // Options with a null uid are removed as well. For example,
                                // options 1, 2 and 3 with child scopes keyed 1 and 3 leave one
                                // remaining category.
                                if (leftCategoryOptions.get(i).getCategoryUid() == null || leftCategoryOptions.get(i).getCategoryUid().longValue() == scope.getEntityKey()) {
                                    leftCategoryOptions.remove(i);
                                }
                            }
                        }
                    }
                }
            }

            int leftCategoryCount = leftCategoryOptions.size();

            counts.completedScopes = finishedCount;
            counts.activeScopes = pendingCount;
            counts.remainingCategories = leftCategoryCount;
        }

        return counts;
    }


    /**
     * 按顺序查找第一个最终检查计划
     */
    public static SyncStockTakingPlan findCheckChildPlan(SyncStockTakingPlan plan) {
        int type = plan.getPlanType();
        // Only types 1 and 2 are searched. The first type-4 child in list order is returned, and
        // null is returned otherwise.
        if (type == 1 || type == 2) {
            List<SyncStockTakingPlan> allPlans = plan.getChildrenPlans();
            if (ListUtils.isNotEmpty(allPlans)) {
                for (SyncStockTakingPlan childPlan : allPlans) {
                    if (childPlan.getPlanType() == 4) {
                        return childPlan;
                    }
                }
            }
        }

        return null;
    }

    /**
     * 获取当前配置的盘点类别UID列表
     */
    public static List<Long> getPlanCategoryUids(boolean includeChildren) {
        // Returns null, not an empty list, when no plan categories are set.
        List<Long> allCtgUids = null;
        if (ListUtils.isNotEmpty(planCategoryOptions)) {
            allCtgUids = new LinkedList<>();
            for (int i = 0; i < planCategoryOptions.size(); i++) {
                Long ctgUid = planCategoryOptions.get(i).getCategoryUid();
                // Adds the uid of the attached SdkCategory, while children are looked up by the
                // option's categoryUid.
                allCtgUids.add(planCategoryOptions.get(i).getSdkCategory().getUid());
                if (includeChildren) {// 获取所有子类
                    List<SdkCategoryOption> children = childCategoryOptions.get(ctgUid);
                    if (ListUtils.isNotEmpty(children)) {
                        for (SdkCategoryOption child : children) {
                            long childUid = child.getSdkCategory().getUid();
                            // For each direct child, the child uid and all its descendant uids are
                            // appended. No duplicates are removed.
                            List<Long> allSubCategories = ProductDao.getInstance().getAllChildCategoryUids(childUid);
                            allCtgUids.add(childUid);
                            allCtgUids.addAll(allSubCategories);
                        }
                    }
                }
            }
        }

        return allCtgUids;
    }


    /**
     * 获取当前配置的盘点类别UID列表
     */
    public static long[] getPlanCategoryUidArray(boolean includeChildren) {
        List<Long> ctgUids = getPlanCategoryUids(includeChildren);
        // A null or empty uid list is returned as null.
        if (ListUtils.isEmpty(ctgUids)) {
            return null;
        }

        long[] result = new long[ctgUids.size()];
        for (int i = 0; i < ctgUids.size(); ++i) {
            result[i] = ctgUids.get(i);
        }

        return result;
    }


    public static long[] getScopeEntityKeys() {
        // Keys follow the order of the plan's scopes. A type-1 plan reaching here still needs a
        // non-null scope list.
        long[] entityKeys = new long[plan.getScopes().size()];
        for (int i = 0; i < plan.getScopes().size(); ++i) {
            entityKeys[i] = plan.getScopes().get(i).getEntityKey();
        }

        return entityKeys;
    }

    /**
     * Returns [counted, total] for a category. The total is its own categoryCounts entry plus each
     * direct child's stored total. For example, own 4 plus child 11 with 6 and child 12 with no
     * entry gives 10. The counted value with {10:1, 11:2} is 3, so the result is [3, 10].
     */
    public static Long[] getCategoryCounts(HashMap<Long, Integer> stockTakingCountMap, long categoryUid) {
        Integer stockTakingCount = stockTakingCountMap.get(categoryUid);
        if (stockTakingCount == null) {
            stockTakingCount = 0;
        }
        Long categoryCount = categoryCounts.get(categoryUid);
        if (categoryCount == null) {
            categoryCount = 0L;
        }

        List<SdkCategoryOption> childOptions = childCategoryOptions.get(categoryUid);
        if (ListUtils.isNotEmpty(childOptions)) {
            for (SdkCategoryOption option : childOptions) {
                Long count = categoryCounts.get(option.getCategoryUid());
                if (count != null) {
                    categoryCount += count;
                }

                Integer cnt = stockTakingCountMap.get(option.getCategoryUid());
                // Only positive child counts are added to the counted value.
                if (cnt != null && cnt > 0) {
                    if (stockTakingCount == null) {
                        stockTakingCount = cnt;
                    } else {
                        stockTakingCount += cnt;
                    }
                }
            }
        }


        return new Long[]{stockTakingCount.longValue(), categoryCount};
    }

    public static final long getParticipantUid() {
        // Returns 0 when no participant matched the cashier.
        return participant != null ? participant.getUid() : 0;
    }

    public static void setPlan(SyncStockTakingPlan plan) {
        StockTakingPlanState.plan = plan;
        // participant is assigned only when a match is found, so without an earlier clear a
        // previous plan's participant remains.
        List<SyncStockTakingPlanParticipant> participants = plan.getParticipants();
        if (ListUtils.isNotEmpty(participants)) {
            for (SyncStockTakingPlanParticipant par : participants) {
                if (par.getParticipantUid() == RamState.getCashierUid()) {
                    StockTakingPlanState.participant = par;
                    break;
                }
            }
        }
    }

    /**
     * 填充类别树
     *
     * @param level 当前节点树
     */
    public static void fillCategoryTree(int level, List<SdkCategoryOption> options) {
        // The level is raised before the loop. A top call with 0 handles level 1, children are
        // queried only for levels 1 to 3, and the tree therefore stops at four levels.
        level++;
        for (SdkCategoryOption option : options) {
            Long ctgUid = option.getCategoryUid();
            categoryAmounts.put(ctgUid, productDao.getCategoryAmount(ctgUid));
            if (level < 4) { // 4层
                List<SdkCategoryOption> childOptions = CategoryDao.getInstance().queryChildOptions(option.getCategoryUid(), false);
                // Stores even empty child lists, unlike loadCategoryOptions and
                // buildCategoryTreeView.
                childCategoryOptions.put(option.getCategoryUid(), childOptions);
                if (childOptions.size() > 0) {
                    fillCategoryTree(level, childOptions);
                }
            }
        }
    }


    /**
     * 构造树形结构的类别数据，直接内部递归搜索
     *
     * @param level      当前节点树
     * @param options    类别列表
     * @param tree       类别树
     * @param parentNode
     */
    public static void buildCategoryTreeView(int level, List<SdkCategoryOption> options,
                                             com.niuedu.ListTree<SdkCategoryOption> tree,
                                             com.niuedu.ListTree.TreeNode<SdkCategoryOption> parentNode) {
        level++;
        for (SdkCategoryOption option : options) {
            Long ctgUid = option.getCategoryUid();
            categoryAmounts.put(ctgUid, productDao.getCategoryAmount(ctgUid));
            // Each option is added as a node under parentNode, and its children are added under
            // that node through the recursion.
            com.niuedu.ListTree.TreeNode<SdkCategoryOption> node = tree.addNode(parentNode, option, R.layout.adapter_tree_ctg);
            if (level < 4) { // 4层
                List<SdkCategoryOption> childOptions = CategoryDao.getInstance().queryChildOptions(option.getCategoryUid(), false);
                if (childOptions.size() > 0) {
                    // The child list is recorded and the expand icon shown only when children
                    // exist within the four-level limit.
                    childCategoryOptions.put(option.getCategoryUid(), childOptions);
                    node.setShowExpandIcon(true);
                    buildCategoryTreeView(level, childOptions, tree, node);
                } else {
                    node.setShowExpandIcon(false);
                }
            } else {
                node.setShowExpandIcon(false);
            }
        }

    }

    /**
     * 计算盘点范围类别
     */
    public static final void initPlanCategories(SyncStockTakingPlan plan) {
        List<SdkCategoryOption> options = StockTakingPlanHelper.getPlanCategoryOptions(plan);
        // Both fields point to the same list object. The tree walk then fills childCategoryOptions
        // so that getPlanCategoryUids(true) can reach the subcategories.
        planCategoryOptions = options;
        categoryOptions = options;
        fillCategoryTree(0, planCategoryOptions);
    }

}
