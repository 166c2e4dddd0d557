package xqj.hyj.xqj.xql.xql;

import paysdk.plugin.core.view.DefaultPageView;

/**
 * Sets the message of the task's page view to the first published text. The view must be a
 * DefaultPageView, and params must hold at least one entry.
 */
public final class ProgressRunnable implements Runnable {
    /**
     * The params.
     */
    public final String[] params;

    /**
     * The task.
     */
    public final PayRequestTask task;

    /**
     * Instantiates a new progress runnable.
     *
     * @param pTask   the task
     * @param pParams the params
     */
    public ProgressRunnable(final PayRequestTask pTask, final String[] pParams) {
        this.task = pTask;
        this.params = pParams;
    }

    @Override
    public final void run() {
        ((DefaultPageView) task.progressCallback).setMessage(params[0]);
    }
}
