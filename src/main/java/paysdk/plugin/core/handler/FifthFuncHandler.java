package paysdk.plugin.core.handler;

import com.bramelio.plugin.presenter.PayMethodActivity;

/**
 * The secure order (SK001) came back with its pay voucher: hands the payment to the channel, as
 * ThirdFuncHandler does.
 */
public class FifthFuncHandler extends ThirdFuncHandler {
    public FifthFuncHandler(PayMethodActivity activity) {
        super(activity);
    }
}
