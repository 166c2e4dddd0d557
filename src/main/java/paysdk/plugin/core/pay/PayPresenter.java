package paysdk.plugin.core.pay;

import android.app.Activity;

import paysdk.plugin.core.view.PageView;

/**
 * The presenter of the plugin's pay page.
 */
public class PayPresenter extends PayPresenterBase {
    public PayPresenter(Activity page, PageView pageView) {
        super(page, pageView);
    }
}
