package paysdk.plugin.core.handler;

import com.bramelio.plugin.presenter.PayMethodActivity;

/**
 * The secure order (SK001) came back with its pay voucher: hands the payment to the channel, as
 * VoucherHandler does.
 */
public class SecureOrderHandler extends VoucherHandler {
    public SecureOrderHandler(PayMethodActivity activity) {
        super(activity);
    }
}
