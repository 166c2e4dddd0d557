package paysdk.plugin.core.model.status;

/**
 * How a pay-plugin request ended; ResultHandler picks onSuccess, onFailure or onTimeout from it.
 */
public enum ResultStatus {
    HANDLE_SUCCESS("00"),
    HANDLE_ERROR("01"),
    HANDLE_NET_TIME_OUT("02");

    private final String code;

    ResultStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
