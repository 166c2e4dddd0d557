package com.galravex.cloudphone.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.PopupWindow;

/**
 * Base of the cloud phone's pop-ups that show an H5 page. The page reaches the pop-up through
 * SDKCloudPhoneJSObject, registered under getJsObjectName().
 */
public abstract class BasePopWindow extends PopupWindow {

    /** The one name the pages call the SDK by (window.GameSDKBridge). */
    public static final String JS_OBJECT_NAME = "GameSDKBridge";

    /** Set when the pop-up was closed from its page or back icon: the next show loads the page anew. */
    protected boolean needReload = false;

    private String currentShowUrl = "";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BasePopWindow() {
        super();
    }

    public abstract void loadUrl();

    public abstract void showPopTitle();

    public abstract void hidePopTitle();

    public abstract void showPopWindow(Activity activity);

    public String getCurrentShowUrl() {
        return currentShowUrl;
    }

    public void setCurrentShowUrl(String currentShowUrl) {
        this.currentShowUrl = currentShowUrl;
    }

    public String getJsObjectName() {
        return JS_OBJECT_NAME;
    }

    public void dismissPopWindow() {
        needReload = true;
        dismiss();
    }

    /** Methods the page calls; the WebView calls them on its own thread, so each posts to the main thread. */
    public class SDKCloudPhoneJSObject {

        @JavascriptInterface
        public void showPopTitle() {
            mainHandler.post(BasePopWindow.this::showPopTitle);
        }

        @JavascriptInterface
        public void hidePopTitle() {
            mainHandler.post(BasePopWindow.this::hidePopTitle);
        }

        @JavascriptInterface
        public void dismissPopWindow() {
            mainHandler.post(BasePopWindow.this::dismissPopWindow);
        }
    }
}
