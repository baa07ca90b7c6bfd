package app.lib.core.http;

import app.cart.KeyValueStore;

import cn.valririo.www.app.ManagerApp;

/**
 * Makes sure the key/value store that API requests read settings from is open before the first
 * request is built. Safe to call more than once.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static synchronized void init() {
        ManagerApp app = ManagerApp.getInstance();
        if (app != null) {
            KeyValueStore.init(app);
        }
    }
}
