package cn.valririo.www.android_phone_pos.activity.main;

import cn.valririo.www.android_phone_pos.activity.main.mode.MainMode;

/**
 * The main screen's member-recharge mode: like the other modes of MainActivity it receives the
 * screen's events through MainMode. MainActivity declares a field of this type (rechargeMode) but
 * does not switch to it yet, so the events keep MainMode's defaults.
 */
public interface RechargeMode extends MainMode {
}
