package xqj.hyj.xqj.xqk.hyj;

/**
 * Codes are compared as whole strings, for example in PayEnvironment. "1310" and "13" count as
 * different channels even though one starts with the other.
 */
public enum PayChannel {

    /**
     * 银联手机支付.
     */
    UPMP("20"),

    /**
     * 支付宝手机支付.
     */
    ALIPAY("12"),


    /**
     * 微信手机支付.
     */
    WECHAT_WAPORBANK_PAY("13"),

    /**
     * 微信插件支付.
     */
    WECHAT_PLUGIN_PAY("1310"),

    /**
     * 百度钱包支付.
     */
    BAIDU_PAY("50"),

    /**
     * QQ钱包支付.
     */
    QQ_PAY("25");

    /**
     * The code.
     */
    private String code;

    /**
     * Instantiates a new pay channel.
     *
     * @param pcode the pcode
     */
    private PayChannel(String pcode) {
        this.code = pcode;
    }

    /**
     * Getter method for property code.
     *
     * @return property value of code
     */
    public final String getCode() {
        return code;
    }
}
