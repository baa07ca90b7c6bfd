package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncAuth;

/**
 * One authority (permission) entry as a cashier's auth list holds it: the synced auth record
 * (SyncAuth), whose uid is the authority id that SdkCashier.hasAuth compares.
 */
public class SdkAuth extends SyncAuth {

    private static final long serialVersionUID = 1L;
}
