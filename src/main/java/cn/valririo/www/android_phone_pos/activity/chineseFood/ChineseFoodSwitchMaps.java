/*
 * Holds five static tables that turn enum constants into small case numbers, each indexed by the
 * constant's ordinal() and sized to its enum's values() length. The static block fills them once
 * when the class is initialized, and any constant left out of a table keeps the array default 0.
 * Tables 0 and 2 cover TableInStatus, 1 and 4 cover TableOperationMode, and 3 covers NotifyType.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood;

import cn.valririo.www.hostclient.communication.common.NotifyType;
import cn.valririo.www.hostclient.objects.TableInStatus;

public final class ChineseFoodSwitchMaps
{
  public static final int[] $EnumSwitchMapping$0 = new int[TableInStatus.values().length];
  public static final int[] $EnumSwitchMapping$1;
  public static final int[] $EnumSwitchMapping$2;
  public static final int[] $EnumSwitchMapping$3;
  public static final int[] $EnumSwitchMapping$4;
  
  static
  {
    // Numbers follow the order of these entries, not enum order: BookedUp is 1 here but 2 in table
    // 2, and Normal and PartialPaid are absent, so they read 0.
    $EnumSwitchMapping$0[TableInStatus.BookedUp.ordinal()] = 1;
    $EnumSwitchMapping$0[TableInStatus.Ordered.ordinal()] = 2;
    $EnumSwitchMapping$0[TableInStatus.ToBeCleared.ordinal()] = 3;
    $EnumSwitchMapping$0[TableInStatus.Paid.ordinal()] = 4;
    // Normal is left out here and reads 0, while TurnDishes to ExchangeTable read 1 to 4; table 4
    // numbers all five, with Normal as 1.
    $EnumSwitchMapping$1 = new int[TableOperationMode.values().length];
    $EnumSwitchMapping$1[TableOperationMode.TurnDishes.ordinal()] = 1;
    $EnumSwitchMapping$1[TableOperationMode.SplitTable.ordinal()] = 2;
    $EnumSwitchMapping$1[TableOperationMode.CombineTable.ordinal()] = 3;
    $EnumSwitchMapping$1[TableOperationMode.ExchangeTable.ordinal()] = 4;
    $EnumSwitchMapping$2 = new int[TableInStatus.values().length];
    $EnumSwitchMapping$2[TableInStatus.Normal.ordinal()] = 1;
    $EnumSwitchMapping$2[TableInStatus.BookedUp.ordinal()] = 2;
    $EnumSwitchMapping$2[TableInStatus.Ordered.ordinal()] = 3;
    $EnumSwitchMapping$2[TableInStatus.Paid.ordinal()] = 4;
    $EnumSwitchMapping$2[TableInStatus.PartialPaid.ordinal()] = 5;
    $EnumSwitchMapping$2[TableInStatus.ToBeCleared.ordinal()] = 6;
    // Only these three NotifyType constants get nonzero numbers.
    $EnumSwitchMapping$3 = new int[NotifyType.values().length];
    $EnumSwitchMapping$3[NotifyType.NOTIFY_INIT_SCENE.ordinal()] = 1;
    $EnumSwitchMapping$3[NotifyType.NOTIFY_SYNC.ordinal()] = 2;
    $EnumSwitchMapping$3[NotifyType.NOTIFY_ACTION.ordinal()] = 3;
    $EnumSwitchMapping$4 = new int[TableOperationMode.values().length];
    $EnumSwitchMapping$4[TableOperationMode.Normal.ordinal()] = 1;
    $EnumSwitchMapping$4[TableOperationMode.TurnDishes.ordinal()] = 2;
    $EnumSwitchMapping$4[TableOperationMode.SplitTable.ordinal()] = 3;
    $EnumSwitchMapping$4[TableOperationMode.CombineTable.ordinal()] = 4;
    $EnumSwitchMapping$4[TableOperationMode.ExchangeTable.ordinal()] = 5;
  }
}
