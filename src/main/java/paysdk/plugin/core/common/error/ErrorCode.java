package paysdk.plugin.core.common.error;

/**
 * The plugin's error codes, reported with name() and the message.
 */
public enum ErrorCode {
    PE002("网络通讯超时"),
    PE004("支付失败"),
    PE005("支付凭证解析失败"),
    PE007("微信 未安装"),
    PE011("未知错误"),
    PE015("支付渠道错误");

    private final String message;

    ErrorCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
