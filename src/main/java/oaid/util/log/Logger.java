package oaid.util.log;

import java.util.Arrays;

import com.galravex.lib.oaid.OAIDLog;

/**
 * Log of the OAID providers, through OAIDLog (silent until OAIDLog.enable()).
 */
public class Logger {
    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void error(String msg) {
        OAIDLog.print(msg);
    }

    public void debug(String tag, Object[] args) {
        OAIDLog.print(tag + Arrays.toString(args));
    }
}
