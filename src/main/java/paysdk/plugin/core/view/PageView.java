package paysdk.plugin.core.view;

/**
 * A loading view the plugin shows while a request runs; a host may supply its own.
 */
public interface PageView {
}
