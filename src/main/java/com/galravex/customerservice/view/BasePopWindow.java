package com.galravex.customerservice.view;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.PopupWindow;

import com.galravex.customerservice.R;
import com.galravex.customerservice.SDKCustomerServiceManager;
import com.galravex.customerservice.callback.NewMsgCallback;

/**
 * Base of the customer-service pop-ups. The chat pages reach them through SDKCustomerServiceJSObject,
 * registered under getJsObjectName().
 */
public class BasePopWindow extends PopupWindow {

    /** The one name the pages call the SDK by (window.GameSDKBridge). */
    public static final String JS_OBJECT_NAME = "GameSDKBridge";

    private String currentShowUrl = "";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BasePopWindow() {
        super();
        initPopupWindow();
    }

    /** Default: a focusable panel the width of the screen and half its height, pushed up from the bottom. */
    protected void initPopupWindow() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(Resources.getSystem().getDisplayMetrics().heightPixels / 2);
        setFocusable(true);
        setAnimationStyle(R.style.popPushUpStyle);
    }

    public String getCurrentShowUrl() {
        return currentShowUrl;
    }

    public void setCurrentShowUrl(String currentShowUrl) {
        this.currentShowUrl = currentShowUrl;
    }

    public String getJsObjectName() {
        return JS_OBJECT_NAME;
    }

    /** The page asks for portrait. */
    public void setScreenOrientationPortrait() {
    }

    /** The page has opened a chat session. */
    public void onHandlePageTitle() {
    }

    /** Methods the page calls; the WebView calls them on its own thread, so each posts to the main thread. */
    public class SDKCustomerServiceJSObject {

        @JavascriptInterface
        public void setScreenOrientationPortrait() {
            mainHandler.post(BasePopWindow.this::setScreenOrientationPortrait);
        }

        @JavascriptInterface
        public void onHandlePageTitle() {
            mainHandler.post(BasePopWindow.this::onHandlePageTitle);
        }

        /** The page's current chat address, kept so the chat pop-up does not reload it. */
        @JavascriptInterface
        public void setChatCacheUrl(String url) {
            mainHandler.post(() -> SDKCustomerServiceManager.INSTANCE.setChatCacheUrl$gamesdk(url));
        }

        @JavascriptInterface
        public void onNewMsg(int msgCount) {
            mainHandler.post(() -> {
                NewMsgCallback callback = SDKCustomerServiceManager.INSTANCE.getNewMsgCallback();
                if (callback != null) callback.onNewMsg(msgCount);
            });
        }

        @JavascriptInterface
        public void dismiss() {
            mainHandler.post(BasePopWindow.this::dismiss);
        }
    }
}
