/*
 * Builds the device block of the login packet: getCurrentDevice returns a new instance per call,
 * filled from android.os.Build and the default Locale as they are at that moment.
 */
package cn.valririo.network.entity;

import android.os.Build;

import java.util.Locale;

/**
 * Describes the device in the login packet.
 */
public class DeviceInfo {
    public String Brand;

    public String Manufacturer;

    public String Model;

    public String OsName;

    public String OsVersion;

    public int SdkVersion;

    public String Language;

    public static DeviceInfo getCurrentDevice() {
        DeviceInfo info = new DeviceInfo();
        info.Brand = Build.BRAND;
        info.Manufacturer = Build.MANUFACTURER;
        info.Model = Build.MODEL;
        // A fixed literal, not read from Build.
        info.OsName = "Android";
        info.OsVersion = Build.VERSION.RELEASE;
        // The numeric API level, while OsVersion holds the release text.
        info.SdkVersion = Build.VERSION.SDK_INT;
        // Locale.toString gives the language_COUNTRY form, for example zh_CN.
        info.Language = Locale.getDefault().toString();
        return info;
    }
}
