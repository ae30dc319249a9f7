package zalravik.finddifnature.network;

import android.os.Build;

/**
 * Stable device fingerprint made from the build properties.
 */
public class DeviceIds {

    public static String buildDeviceFingerprint() {
        String s = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return Integer.toHexString(s.hashCode());
    }
}
