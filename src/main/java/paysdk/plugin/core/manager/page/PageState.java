package paysdk.plugin.core.manager.page;

import android.app.Activity;

import paysdk.plugin.core.view.PageView;

/**
 * One pay-plugin session: the page in front and the host's settings. reset() ends the session and
 * keeps the host's settings (theme, version, mini-program environment, loading view).
 */
public class PageState {
    /** The plugin page in front. */
    public Activity presenter;
    /** A host-supplied loading view; null means the plugin's own. */
    public PageView pageView;
    /** A theme for the plugin pages; 0 means the default. */
    public int theme;
    /** A version passed to the mini program; blank means none. */
    public String version;
    /** The mini-program environment: 0 release, 1 test, 2 preview. */
    public int miniProgramEnvFlag;

    public void reset() {
        presenter = null;
    }
}
