package cn.valririo.www.android_phone_pos.activity.chineseFood;

/** What a tap on a table does on the table screen. */
public enum TableOperateMode {
    /** Open the table's order (or open the table). */
    Normal,
    /** Move the order to another table. */
    ExchangeTable,
    /** Merge the order into another table's. */
    CombineTable,
    /** Split the table's order. */
    SplitTable,
    /** Move dishes to another table. */
    TurnDishes
}
