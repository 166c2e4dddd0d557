package paylib.plugin.core.util.path;

/**
 * The mini program's pay page.
 */
public final class PathHelper {
    public static String getHikePath() {
        return "pages/ipaynowpay/ipaynowpay-hike/hike";
    }
}
