package sdk.ui.web;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.nis.quicklogin.ui.ProtocolDetailActivity;

public class ProtocolChromeClient extends WebChromeClient {
    public final ProtocolDetailActivity activity;

    public ProtocolChromeClient(ProtocolDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // A pop-up request gets a new WebView that is never shown. It only catches the first URL,
        // then is destroyed.
        WebView newWebView = new WebView(view.getContext());
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // That URL is loaded into activity.webView instead. Returning true stops the new view
                // from loading it.
                activity.webView.loadUrl(url);
                activity.webView.post(view::destroy);
                return true;
            }
        });
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        // Sending resultMsg back with the new WebView completes the window request.
        resultMsg.sendToTarget();
        return true;
    }
}
