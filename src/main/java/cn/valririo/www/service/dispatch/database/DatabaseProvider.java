package cn.valririo.www.service.dispatch.database;

import app.log.Logger;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.service.SystemService;

/**
 * Keeps the local database fed from the server while a main screen is open: start() makes sure
 * SystemService runs (it holds the notify-server connection that delivers data changes), stop()
 * ends it. startAllService waits for an old service to go away, so it runs on its own thread.
 */
public class DatabaseProvider {

    private static final DatabaseProvider INSTANCE = new DatabaseProvider();

    public static DatabaseProvider getInstance() {
        return INSTANCE;
    }

    public void start() {
        if (SystemService.getInstance() != null) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ManagerApp.getInstance().startAllService();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }, "DatabaseProvider");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        SystemService service = SystemService.getInstance();
        if (service != null) {
            service.stopSelf();
        }
    }

    public boolean isRunning() {
        return SystemService.getInstance() != null;
    }
}
