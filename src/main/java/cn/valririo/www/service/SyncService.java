package cn.valririo.www.service;

import cn.valririo.www.android_phone_pos.activity.SyncEntitiesTask;
import cn.valririo.www.android_phone_pos.activity.SyncRetailTemplateInfoTask;
import cn.valririo.www.android_phone_pos.activity.SyncRetailTemplateTask;

/**
 * Pulls one kind of data from the server again after the app changed it there. Each call blocks
 * while it syncs, so callers run it on a worker thread.
 */
public final class SyncService {

    private SyncService() {
    }

    /** Cashier extensions, role cash rights and auth (after a role was saved). */
    public static void syncCashierExt() {
        SyncEntitiesTask.INSTANCE.run();
    }

    /** The print paper setting (retail template info, after the paper setting was saved). */
    public static void syncPrintPaperSetting() {
        SyncRetailTemplateInfoTask.INSTANCE.run();
    }

    /** The print templates (retail templates, after a template was saved). */
    public static void syncPrintTemplate() {
        SyncRetailTemplateTask.INSTANCE.run();
    }
}
