/*
 * Debug and error logging under a tag chosen by the caller; both stay silent until the static
 * enabled field is set to true.
 */
package logging;

import android.util.Log;

/**
 * 调试日志输出
 */
public class DebugLog {

	public static boolean enabled;

	public static void debug(String tag, String message) {
		if (enabled) {
			Log.d(tag, message);
		}
	}

	public static void error(String tag, String message) {
		if (enabled) {
			Log.e(tag, message);
		}

	}
}
