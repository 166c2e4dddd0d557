/*
 * Every link is loaded inside the same WebView, because the override always returns false.
 */
package sdk.ui.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ProtocolWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
