package pay.plugin.core.config;

/**
 * The pay server's RSA-2048 public key (X.509, Base64): requests to its secure trade URL are
 * encrypted with it and its replies' signatures are checked with it. This is the key of the local
 * stand-in server (stubs/server/standin/PayEndpoints.java holds the private half).
 */
public final class KeyConfig {
    public static String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA65H00Q9ZPKv4zNBnQHMl7H3X3bxCMV9Q6tIzuYFquXav5WPxQo5VFWCKapdSGB6cPYog3bYyuLWbBDUS1YDALuq36G4bQWdASDdX1bM5wf+O5Bfnt2aGZ8bbZo+UvhnJRc1lTEr/JjhWH0ryTaANo9KJkfIcDI/JED/sH6VupbqmVvFrISeJ6U5qZBEwYC+B+HpwUJChyce4zoDheSDss5J6K3AXOWgtclXsTU/Wl71/BZLXgjTlYacnTX7AzzlIxfVcuP2aH34+ZIIs7NzbRQb9eO7vCnxAz+HR2+Bu1fssGD8oYtmFAHySBSl0Hh4lrNaSd91t1iNoGZdAZyt0RQIDAQAB";
}
