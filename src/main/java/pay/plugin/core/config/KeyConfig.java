package pay.plugin.core.config;

/**
 * The pay server's RSA-2048 public key (X.509, Base64): requests to its secure trade URL are
 * encrypted with it and its replies' signatures are checked with it. None is built in: the app
 * that carries the plugin hands in its pay server's key.
 */
public final class KeyConfig {
    public static String publicKey = "";
}
