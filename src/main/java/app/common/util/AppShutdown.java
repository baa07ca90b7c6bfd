/*
 * Calls release on ManagerApp.initHelper first, then exits the app.
 */
package app.common.util;

import cn.valririo.www.app.ManagerApp;

public class AppShutdown {

    public static final void shutdown() {
        ManagerApp.initHelper.release();
        ManagerApp.exitApp();
    }
}
