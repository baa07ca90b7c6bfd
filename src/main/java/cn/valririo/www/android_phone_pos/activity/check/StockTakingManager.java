/*
 * Holds the current stock-taking plan, participant and category scope in static fields shared by
 * the check screens, together with product counts per category. selectPlan sets the plan and the
 * participant matching the logged-in cashier. loadCategoryCounts rebuilds allCategoryOptions,
 * childCategoryOptions and categoryCounts, and reset clears them. computeCategoryStock and
 * countPlanScopes read those collections, so loadCategoryCounts must run first for them to see any
 * data. collectCategoryUids and isProductInScope walk categoryOptions, adding descendant uids from
 * ProductDao.
 */
package cn.valririo.www.android_phone_pos.activity.check;

import app.data.dao.CategoryTable;
import cn.valririo.www.database.ProductDao;
import app.log.Logger;
import app.util.ListUtils;

import app.common.util.ViewUtil;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.RamState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 全局状态保持
 */
public class StockTakingManager {
    /**
     * Set by selectPlan and cleared by reset; the committer reads its uid for every local query
     * and server request.
     */
    public static SyncStockTakingPlan currentPlan;
    /**
     * The entry in the plan's participant list whose participant uid equals the logged-in
     * cashier's uid; getParticipantUid falls back to 0 when this is null.
     */
    public static SyncStockTakingPlanParticipant currentParticipant;

    //所有盘点的分类列表-作用范围，含子分类
    public static List<SdkCategoryOption> categoryOptions;
    /**
     * Product count per category uid, filled by loadCategoryCounts. A top-level option holds only
     * its own products, while a child holds its own plus all of its descendants'.
     */
    public static Map<Long, Long> categoryCounts = new HashMap<>(16);

    public static List<SdkCategoryOption> allCategoryOptions;//所有的盘点分类列表，不含子分类
    public static Map<Long, List<SdkCategoryOption>> childCategoryOptions = new HashMap<>(8);//所有有子分类的子分类列表以及子分类集合
    public static boolean initialized = false;
    public static boolean participantLocked = false;
    /** Stock-taking by batch number: every summary row offers the batch list. */
    public static boolean batchMode = false;

    /**
     * Only plans of type 2 are counted; for any other type, all three values stay 0. Child plans
     * of type 4 are skipped. Status 1 adds a child's scopes to the active count, and status 20
     * adds them to the completed count. Every category matched by a child scope, or lacking a uid
     * once any scope is compared, is removed from a copy of allCategoryOptions; for example, 10
     * options with 3 covered leaves 7 remaining.
     */
    public static StockTakingProgress countPlanScopes(SyncStockTakingPlan plan) {
        StockTakingProgress stockTakingProgress = new StockTakingProgress();
        if (plan.getPlanType() == 2) {
            List<SyncStockTakingPlan> childPlans = plan.getChildrenPlans();
            ArrayList<SdkCategoryOption> remainingCategories = new ArrayList<>(allCategoryOptions);

            int activeScopes = 0;
            int completedScopes = 0;
            if (ListUtils.isNotEmpty(childPlans)) {
                for (SyncStockTakingPlan childPlan : childPlans) {
                    if (childPlan.getPlanType() == 4) {
                        continue;
                    }
                    List<SyncStockTakingPlanScope> scopes = childPlan.getScopes();
                    if (childPlan.getStatus() == 1) {
                        activeScopes += scopes.size();
                    } else if (childPlan.getStatus() == 20) {
                        completedScopes += scopes.size();
                    }
                    // 已盘点的分类去除
                    if (remainingCategories.size() > 0) {
                        for (SyncStockTakingPlanScope stockTakingPlanScope : scopes) {
                            for (int i = remainingCategories.size() - 1; i >= 0; i--) {
                                if (remainingCategories.get(i).getCategoryUid() == null || remainingCategories.get(i).getCategoryUid().longValue() == stockTakingPlanScope.getEntityKey()) {
                                    remainingCategories.remove(i);
                                }
                            }
                        }
                    }
                }

            }

            int remainingCategoryCount = remainingCategories.size();

            stockTakingProgress.completedScopes = completedScopes;
            stockTakingProgress.activeScopes = activeScopes;
            stockTakingProgress.remainingCategories = remainingCategoryCount;
        }

        return stockTakingProgress;
    }

    /**
     * Returns collectCategoryUids as a primitive array, or null when there are no scope
     * categories.
     */
    public static long[] getCategoryUids(boolean holdingParentCategory) {
        List<Long> categoryUids = collectCategoryUids(holdingParentCategory);
        if (ListUtils.isEmpty(categoryUids)) {
            return null;
        }

        long[] newCategoryUids = new long[categoryUids.size()];
        for (int i = 0; i < categoryUids.size(); i++) {
            newCategoryUids[i] = categoryUids.get(i);
        }

        return newCategoryUids;
    }

    /**
     * Starts with the uid of each scope category. With holdingParentCategory, it also adds, for
     * every child option listed in childCategoryOptions under that category, the child's uid
     * followed by its descendant uids from ProductDao. Returns null when categoryOptions is null
     * or empty.
     */
    public static List<Long> collectCategoryUids(boolean holdingParentCategory) {
        List<Long> categoryUids = null;
        if (ListUtils.isNotEmpty(StockTakingManager.categoryOptions)) {
            categoryUids = new LinkedList<>();
            for (int i = 0; i < StockTakingManager.categoryOptions.size(); i++) {
                Long ctgUid = StockTakingManager.categoryOptions.get(i).getCategoryUid();
                categoryUids.add(StockTakingManager.categoryOptions.get(i).getSdkCategory().getUid());
                if (holdingParentCategory) {
                    List<SdkCategoryOption> ctgOptions = childCategoryOptions.get(ctgUid);
                    if (ListUtils.isNotEmpty(ctgOptions)) {
                        for (SdkCategoryOption ctgOption : ctgOptions) {
                            long childCtgUid = ctgOption.getSdkCategory().getUid();
                            List<Long> cuids = ProductDao.getInstance().getChildCategoryUids(childCtgUid);
                            categoryUids.add(childCtgUid);
                            categoryUids.addAll(cuids);
                        }
                    }
                }
            }
        }
        return categoryUids;
    }


    /**
     * 获取所有分类实例及其商品个数
     *
     * @param zeroCheck 是否进行空商品盘点
     */
    public static void loadCategoryCounts(int zeroCheck) {
        RamState.sessionData.loadCategory();
        allCategoryOptions = RamState.sessionData.loadCategoryOptions(false, false);

        childCategoryOptions = new HashMap<>(8);
        List<SdkCategoryOption> childOptions;
        // Records the filtered child options of each category, keeping only categories that have
        // at least one child.
        for (SdkCategoryOption categoryOption : allCategoryOptions) {
            childOptions = CategoryTable.getInstance().getFilteredChildOptions(categoryOption.getCategoryUid(), false);
            if (childOptions.size() > 0) {
                childCategoryOptions.put(categoryOption.getCategoryUid(), childOptions);
            }
        }


        // With zeroCheck 1, an all-category option with uid -999 goes first. It replaces a leading
        // option whose uid is -998, or is otherwise inserted ahead of the others.
        if (zeroCheck == 1) {
            SdkCategory allCategorySelect = new SdkCategory(-999L);
            allCategorySelect.setName(ViewUtil.getString2(R.string.all_category));
            SdkCategoryOption allSelectCategoryOption = new SdkCategoryOption();
            allSelectCategoryOption.setCategoryUid(-999L);
            allSelectCategoryOption.setSdkCategory(allCategorySelect);

            if (allCategoryOptions.size() > 0 && allCategoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                allCategoryOptions.set(0, allSelectCategoryOption);
            } else {
                allCategoryOptions.add(0, allSelectCategoryOption);
            }
        }

        ProductDao productDao = ProductDao.getInstance();
        categoryCounts = new HashMap<>(16);
        // Uid 0 is skipped. Each child option is counted once, as its own products plus those of
        // every descendant, while the parent's entry holds only its direct products. For example,
        // a parent with 5 products and one child with 3, plus a grandchild with 2, stores 5 for
        // the parent and 5 for the child.
        for (SdkCategoryOption category : allCategoryOptions) {
            long ctgUid = category.getSdkCategory().getUid();

            if (ctgUid == 0) {
                continue;
            }

            long proCnt = productDao.countByCategory(ctgUid);
            Logger.printChunked("ctgUid = " + ctgUid + ", cnt = " + proCnt);

            List<SdkCategoryOption> options = childCategoryOptions.get(ctgUid);
            if (ListUtils.isNotEmpty(options)) {
                Long categoryUid;
                for (SdkCategoryOption categoryOption : options) {
                    categoryUid = categoryOption.getCategoryUid();

                    Long count = categoryCounts.get(categoryUid);
                    // A child already counted under an earlier parent is not counted again.
                    if (count == null) {
                        //统计分类的商品个数
                        count = ProductDao.getInstance().countByCategory(categoryUid);


                        List<Long> cuids = ProductDao.getInstance().getChildCategoryUids(categoryUid);
                        if (ListUtils.isNotEmpty(cuids)) {
                            for (long cuid : cuids) {
                                count += ProductDao.getInstance().countByCategory(cuid);
                            }
                        }

                        categoryCounts.put(categoryUid, count);
                    }
                }
            }


            categoryCounts.put(ctgUid, proCnt);
        }
    }

    /**
     * For plans of type 1 or 2, returns the first child plan of type 4; otherwise, or when there
     * is none, returns null.
     */
    public static SyncStockTakingPlan findSubmitChildPlan(SyncStockTakingPlan plan) {
        int planType = plan.getPlanType();
        if (planType == 1 || planType == 2) {
            List<SyncStockTakingPlan> childPlans = plan.getChildrenPlans();
            if (ListUtils.isNotEmpty(childPlans)) {
                for (SyncStockTakingPlan childPlan : childPlans) {
                    if (childPlan.getPlanType() == 4) {
                        return childPlan;
                    }
                }

            }
        }

        return null;
    }

    /**
     * 计算分类商品个数
     *
     * @param map         原始数量
     * @param categoryUid 分类
     */
    public static Long[] computeCategoryStock(HashMap<Long, Integer> map, long categoryUid) {
        // Combines the category's own checked and total counts with those of its direct children
        // only, returning {checked, total}. Continuing the loadCategoryCounts example, with 2
        // checked in the parent and 4 in the child, the result is {6, 10}.
        Integer checkCount = map.get(categoryUid);
        if (checkCount == null) {
            checkCount = 0;
        }

        Long totalCount = StockTakingManager.categoryCounts.get(categoryUid);
        if (totalCount == null) {
            totalCount = 0L;
        }

        List<SdkCategoryOption> options = childCategoryOptions.get(categoryUid);
        if (ListUtils.isNotEmpty(options)) {
            for (SdkCategoryOption op : options) {
                Long ctgCount = categoryCounts.get(op.getCategoryUid());
                if (ctgCount != null) {
                    totalCount += ctgCount;
                }

                Integer sumChecked = map.get(op.getCategoryUid());
                if (sumChecked != null && sumChecked > 0) {
                    if (checkCount == null) {
                        checkCount = sumChecked;
                    } else {
                        checkCount += sumChecked;
                    }
                }
            }
        }

        return new Long[]{(long) checkCount, totalCount};
    }

    /**
     * Plans of type 1 accept every product. Otherwise, the product's category, taken from its
     * SdkCategory or else its category uid, must equal a scope category or one of that category's
     * descendants from ProductDao. categoryOptions must be non-null here.
     */
    public static boolean isProductInScope(Product product) {
        if (currentPlan.getPlanType() == 1) {
            return true;
        }

        long productCtgUid;
        if (product.getSdkProduct().getSdkCategory() != null) {
            productCtgUid = product.getSdkProduct().getSdkCategory().getUid();
        } else {
            productCtgUid = product.getSdkProduct().getCategoryUid();
        }

        boolean contains = false;
        for (SdkCategoryOption op : categoryOptions) {
            long ctgUid = op.getSdkCategory().getUid();
            if (ctgUid == productCtgUid) {
                contains = true;
                break;
            }

            List<Long> cuids = ProductDao.getInstance().getChildCategoryUids(ctgUid);
            if (ListUtils.isNotEmpty(cuids)) {
                for (Long cuid : cuids) {
                    if (cuid == productCtgUid) {
                        contains = true;
                        break;
                    }
                }

                if (contains) {
                    break;
                }
            }
        }

        return contains;
    }

    /**
     * Stores the plan and picks the participant whose participant uid equals the logged-in
     * cashier's; if none matches, currentParticipant keeps whatever it held before.
     */
    public static void selectPlan(SyncStockTakingPlan plan) {
        currentPlan = plan;

        if (ListUtils.isNotEmpty(plan.getParticipants())) {
            for (SyncStockTakingPlanParticipant participant : plan.getParticipants()) {
                if (participant.getParticipantUid() == RamState.getCashierUid()) {
                    currentParticipant = participant;
                    break;
                }
            }
        }
    }

    /**
     * Clears plan, participant and category state and marks the manager uninitialized;
     * participantLocked and batchMode are left as they are.
     */
    public static void reset() {
        currentPlan = null;
        currentParticipant = null;
        categoryOptions = null;
        categoryCounts.clear();
        allCategoryOptions = null;
        childCategoryOptions.clear();
        initialized = false;
    }

    /**
     * Returns the participant record's uid, which the committer uses in every local query and
     * server request, or 0 when no participant is selected.
     */
    public static final long getParticipantUid() {
        return currentParticipant != null ? currentParticipant.getUid() : 0L;
    }
}
