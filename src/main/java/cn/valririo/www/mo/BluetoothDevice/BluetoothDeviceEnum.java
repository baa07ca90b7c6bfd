/*
 * Describes three kinds of Bluetooth device, and each constant routes the shared abstract read and
 * save methods to its own SettingsStore accessors. Callers can therefore read or store a device's
 * address and enabled flag without knowing which setting belongs to which device. Each constant
 * also carries a display label that getName returns. ELE_SCALE stores an address like the others,
 * but its enabled flag is fixed: it always reads false, and saves are ignored.
 */
package cn.valririo.www.mo.BluetoothDevice;

import app.cart.SettingsStore;

public enum BluetoothDeviceEnum {
    LABEL_PRINTER("蓝牙标签打印机") {
        @Override
        public String getBtAddress() {
            return SettingsStore.getLabelBtAddress();
        }

        @Override
        public boolean getBtEnable() {
            return SettingsStore.getLabelBtEnable();
        }

        @Override
        public void saveBtAddress(String address) {
            SettingsStore.saveLabelBtAddress(address);
        }

        @Override
        public void saveBtEnable(boolean enable) {
            SettingsStore.saveLabelBtEnable(enable);
        }
    },

    POS_PRINTER("蓝牙收银小票机") {
        @Override
        public String getBtAddress() {
            return SettingsStore.getPosBtAddress();
        }

        @Override
        public boolean getBtEnable() {
            return SettingsStore.getPosBtEnable();
        }

        @Override
        public void saveBtAddress(String address) {
            SettingsStore.savePosBtAddress(address);
        }

        @Override
        public void saveBtEnable(boolean enable) {
            SettingsStore.savePosBtEnable(enable);
        }
    },

    ELE_SCALE("蓝牙电子秤") {
        @Override
        public String getBtAddress() {
            return SettingsStore.getScaleBtAddress();
        }

        @Override
        public boolean getBtEnable() {
            // The scale always reports disabled, whatever was last passed to saveBtEnable.
            return false;
        }

        @Override
        public void saveBtAddress(String address) {
            SettingsStore.saveScaleBtAddress(address);
        }

        // Does nothing, because the scale's enabled state is never persisted.
        @Override
        public void saveBtEnable(boolean enable) {
        }
    };

    public String getName() {
        return name;
    }

    /**
     * The label each constant passes to the constructor. It is separate from Enum.name(), which
     * returns the constant identifier such as POS_PRINTER.
     */
    private String name;

    BluetoothDeviceEnum(String name) {
        this.name = name;
    }

    /**
     * Every constant must implement these four methods, so callers can use any constant through
     * the same calls.
     */
    public abstract String getBtAddress();

    public abstract boolean getBtEnable();

    public abstract void saveBtAddress(String address);

    public abstract void saveBtEnable(boolean enable);
}
