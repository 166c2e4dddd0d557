/*
 * Shares one PayEnvironment, created when this class first loads.
 */
package xqj.hyj.xqj.xql.xqk;

public final class PayEnvironmentHolder {
    /**
     * The instance.
     */
    public static final PayEnvironment INSTANCE = new PayEnvironment();
}
