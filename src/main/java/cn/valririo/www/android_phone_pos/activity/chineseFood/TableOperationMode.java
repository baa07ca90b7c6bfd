/*
 * Lists the table operation modes; Normal comes first, so its ordinal is 0.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood;

public enum TableOperationMode
{
  Normal,  TurnDishes,  SplitTable,  CombineTable,  ExchangeTable;
  
  private TableOperationMode() {}
}
