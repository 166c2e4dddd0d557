package xqj.hyj.xqj.xqk.hyj;

/**
 * Each constant carries a string code sent as the function code. VOUCHER_GET and PREPAY_TRANS
 * share "B002", so a code string alone cannot tell them apart.
 */
public enum FunCode {

    /**
     * 未预定义的类型.
     */
    UNKNOWN_FUNCODE("UNKNOWN"),
    /**
     * 攒单
     */
    ORDER_INIT("B001"),
    /**
     * 获取支付凭据
     */
    VOUCHER_GET("B002"),
    /**
     * 预支付交易
     */
    PREPAY_TRANS("B002"),
    SK001("SK001"),
    EXCEPTION_SK("SK002"),
    /**
     * 查询交易结果
     */
    QUERY_SK001_RESULT("SK003"),
    /**
     * 查询交易结果
     */
    QUERY_TRADE_RESULT("MQ001");

    /**
     * The funcode.
     */
    private String funcode;

    /**
     * Instantiates a new funcode.
     *
     * @param pFuncode the funcode
     */
    private FunCode(String pFuncode) {
        this.funcode = pFuncode;
    }

    /**
     * Getter method for property funcode.
     *
     * @return property value of funcode
     */
    public final String getFuncode() {
        return funcode;
    }
}
