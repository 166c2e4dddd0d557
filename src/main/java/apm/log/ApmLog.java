/*
 * Two static logging gates under the tag apmLog: debug follows the SDK debug flag, while info
 * follows the mutable enabled field.
 */
package apm.log;

import android.util.Log;

import com.galravex.lib.constant.SDKConstant;

/**
 * 日志
 */
public class ApmLog {

	public static boolean enabled;

	public static void debug(String msg) {
		if (SDKConstant.INSTANCE.isDebug()) {
			Log.d("apmLog", msg);
		}
	}

	public static void info(String msg) {
		if (enabled) {
			Log.i("apmLog", msg);
		}
	}

}
