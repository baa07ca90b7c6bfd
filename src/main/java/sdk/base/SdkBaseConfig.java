package sdk.base;

import android.app.Activity;
import android.content.Context;

import cn.garravan.valririo.sync.entity.Entity;
import cn.valririo.www.hardware.payment_equipment.PaymentEquipment;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义配置的基类
 */
public class SdkBaseConfig {

    protected List<SdkCustomerPayMethod> payMethods;

    protected String registerUrl;

    /**
     * Base defaults; subclasses override only what they support. The register URL can be replaced
     * in a subclass constructor.
     */
    public SdkBaseConfig() {
        payMethods = new ArrayList<>(4);
        registerUrl = "http://beta.shop.example/mRegister.html";
    }

    /**
     * Defaults below report nothing supported and no feature enabled, so callers must handle false
     * and null.
     */
    public boolean isSupported() {
        return false;
    }

    public String getDefaultCode() {
        return "0";
    }

    public boolean isFeatureEnabled() {
        return false;
    }

    public String getTitle() {
        return null;
    }

    public void onActivityAttached(Activity context) {
    }

    public void onReset() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * Null means no payment equipment; callers must check before use.
     */
    public PaymentEquipment createPaymentEquipment(Context context) {
        return null;
    }

    public void onStart() {
    }

    /**
     * Returns the live list, not a copy, so changes by the caller change this config. It starts
     * empty.
     */
    public List<SdkCustomerPayMethod> getPayMethods() {
        return payMethods;
    }

    public List<SdkUsbInfo> getUsbDevices() {
        throw new NullPointerException();
    }

    public String getRegisterUrl() {
        return registerUrl;
    }

    public List<Class<? extends Entity>> getEntityClasses() {
        return null;
    }

    // ---- Names the callers use for the members above (they hand on, so subclass overrides apply).

    /** Starts the terminal's services (as onStart). */
    public void init() {
        onStart();
    }

    /** Releases the terminal's services before the app exits (as onDestroy). */
    public void release() {
        onDestroy();
    }

    public void reset() {
        onReset();
    }

    public void clear() {
        onReset();
    }

    public void onActivityResumed(Activity activity) {
        onActivityAttached(activity);
        onResume();
    }

    public void onResume(Activity activity) {
        onActivityResumed(activity);
    }

    public void onActivityPaused() {
        onStop();
    }

    public void onPause() {
        onStop();
    }

    /** USB devices of this terminal that are matched besides the configured printers. */
    public List<SdkUsbInfo> getLocalUsbInfos() {
        return getUsbDevices();
    }

    /** The pay methods this terminal brings (OEM pay methods). */
    public List<SdkCustomerPayMethod> getOemPayMethods() {
        return getPayMethods();
    }

    public List<SdkCustomerPayMethod> getCustomerPayMethods() {
        return getPayMethods();
    }

    /** "0": OEM pay methods are sorted with the others; anything else puts them first. */
    public String getOemMode() {
        return getDefaultCode();
    }

    /** Token of the terminal's payment device; null when there is none (as here). */
    public String getDeviceToken() {
        return null;
    }

    /** The terminal's hardware serial, as the system reports it. */
    @SuppressWarnings("deprecation")
    public String getSerialNumber() {
        return android.os.Build.SERIAL;
    }
}
