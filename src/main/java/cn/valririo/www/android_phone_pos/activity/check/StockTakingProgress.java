/*
 * Holds the scope and category counts that countPlanScopes computes for a plan of type 2.
 */
package cn.valririo.www.android_phone_pos.activity.check;

public class StockTakingProgress {
    public int completedScopes;
    public int activeScopes;
    public int remainingCategories;
}
