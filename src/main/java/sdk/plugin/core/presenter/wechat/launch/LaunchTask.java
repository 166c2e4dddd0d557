package sdk.plugin.core.presenter.wechat.launch;

import com.bramelio.plugin.inner_plugin.wechatwp.activity.WeChatNotifyActivity;

/**
 * Watches a hand-over to WeChat: if the page has not stopped 2 s later, WeChat did not take over
 * (message 1: PE007); otherwise the loading view is hidden (message 0).
 */
public class LaunchTask implements Runnable {
    public final WeChatNotifyActivity activity;

    public LaunchTask(WeChatNotifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            return;
        }
        activity.handler.sendEmptyMessage(activity.queryPending.get() ? 0 : 1);
    }
}
