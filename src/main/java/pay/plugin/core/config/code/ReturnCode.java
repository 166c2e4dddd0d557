package pay.plugin.core.config.code;

/**
 * The pay server's responseCode for a handled request.
 */
public enum ReturnCode {
    SUCCESS("A001");

    private final String code;

    ReturnCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
