package paysdk.plugin.core.manager.page;

/**
 * Holds the pay plugin's one session state.
 */
public final class PageStateHolder {
    public static final PageState instance = new PageState();
}
