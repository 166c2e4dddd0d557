package crash.callback;

/**
 * Notified of a crash with its log path and an emergency path.
 */
public interface CrashListener {
    void onCrash(String logPath, String pathEmergency);
}
