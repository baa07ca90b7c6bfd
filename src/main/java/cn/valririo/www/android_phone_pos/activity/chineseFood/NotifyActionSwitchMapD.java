/*
 * Maps NotifyType ordinals to case numbers: NOTIFY_ACTION gives 1 and every other constant gives
 * 0.
 */
package cn.valririo.www.android_phone_pos.activity.chineseFood;

import cn.valririo.www.hostclient.communication.common.NotifyType;

public final class NotifyActionSwitchMapD
{
  public static final int[] $EnumSwitchMapping$0 = new int[NotifyType.values().length];
  
  static
  {
    $EnumSwitchMapping$0[NotifyType.NOTIFY_ACTION.ordinal()] = 1;
  }
}
