package paysdk.plugin.core.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bramelio.plugin.presenter.PayMethodActivity;

import java.lang.ref.WeakReference;

/**
 * The pay page's main-thread handler; it holds the page weakly. No message is sent to it.
 */
public class PayHandler extends Handler {
    public final WeakReference<PayMethodActivity> page;

    public PayHandler(PayMethodActivity activity) {
        super(Looper.getMainLooper());
        page = new WeakReference<PayMethodActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
