/*
 * Application start for this build. Before ManagerApp's own onCreate runs, it installs the
 * hardware reader and the wholesale SDK config, and refills RamState's two pay-code lists from
 * AppBuildConfig.
 */
package cn.valririo.www.android_phone_pos.app;

import cn.valririo.www.android_phone_pos.AppBuildConfig;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.RamState;
import app.log.Logger;

import hardware.device.HardwareReader;

/**
 * 配置和版本硬相关的东西
 */

public class ValririoApp extends ManagerApp {

    @Override
    public void onCreate() {
        hardwareReader = new HardwareReader();
        // This edition's config (pay methods, devices, register page, synced entities).
        initHelper = new WholesaleSdkConfig();

        // 先清空支持的支付方式，再加入配置的支付方式
        RamState.loadedPayCodeList.clear();
        for (int payCode : AppBuildConfig.payCodes) {
            Logger.debug("loadCustomerPayments addPayCode = " + payCode);
            RamState.loadedPayCodeList.add(payCode);
        }

        RamState.loadedExtraPayCodeList.clear();
        for (int payCode : AppBuildConfig.extraPayCodes) {
            Logger.debug("loadCustomerPayments addPayCode = " + payCode);
            RamState.loadedExtraPayCodeList.add(payCode);
        }

        // super.onCreate runs last, so hardwareReader, initHelper and both pay-code lists are
        // already in place when the base start-up runs.
        super.onCreate();
    }
}
