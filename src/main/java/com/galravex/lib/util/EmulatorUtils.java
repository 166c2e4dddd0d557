/*
 * Tells whether the app runs on an Android emulator by matching Build's fingerprint, hardware and
 * model against known emulator markers.
 */
package com.galravex.lib.util;

import android.os.Build;

public class EmulatorUtils {

    /** True on a known emulator build (generic fingerprint, goldfish/ranchu hardware, sdk_gphone model). */
    public static boolean isEmulator() {
        // String.valueOf turns a null Build field into "null", so the checks never throw.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || hardware.contains("goldfish") || hardware.contains("ranchu")
                || model.contains("sdk_gphone") || model.contains("Emulator") || model.contains("Android SDK built for");
    }
}
