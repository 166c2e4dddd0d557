package sdk.login.ui.widget.floatview;

import android.view.View;

/** Shows the float ball once the decor view it is posted to is ready. */
public class ShowRunnable implements Runnable {
    private final LoadingHelper helper;
    private final View decorView;

    public ShowRunnable(LoadingHelper helper, View decorView) {
        this.helper = helper;
        this.decorView = decorView;
    }

    @Override
    public void run() {
        helper.show(decorView);
    }
}
