/*
 * Runs a WeChat payment hand-off: it reads the order from the launching intent, then either opens
 * a weixin: link straight away or loads the given URL in a WebView with a Referer header. When a
 * page navigates to a weixin: link, it jumps to WeChat. A timer started on each page start reports
 * a timeout and closes all pages after ten seconds unless onPageFinished cancels it first. When
 * the user returns from WeChat, an even-numbered onResume shows a querying message and asks the
 * query helper for the trade status. The result callback maps that status to success, pending or
 * failure, then closes all pages and resets the shared page state.
 */
package com.bramelio.plugin.inner_plugin.wechatwp.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bramelio.plugin.presenter.BasePresenter;
import com.bramelio.plugin.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import paysdk.plugin.core.view.DefaultPageView;
import paysdk.plugin.core.log.Logger;
import paysdk.plugin.core.manager.error.ErrorReporter;
import paysdk.plugin.core.manager.page.PageStateHolder;
import sdk.plugin.core.presenter.wechat.launch.LaunchTask;
import paylib.plugin.core.model.query.wechat.QueryHelper;
import paysdk.plugin.core.common.error.ErrorCode;
import paysdk.plugin.core.service.task.result.ResponseResult;
import xqj.hyj.xqj.xql.xql.hyk.ResultHandler;
import sdk.support.common.util.system.process.ProcessUtils;

/**
 * 微信通知页
 */
public class WeChatNotifyActivity extends BasePresenter {
	/**
	 * Timer of the current page load; it is replaced on each page start and cancelled on page
	 * finish, after a timeout run and in onDestroy.
	 */
	public Timer timer;
	public TimerTask timeoutTask;
	public String appId = null;
	public String mhtOrderNo = null;
	/**
	 * onResume调用计数，每逢偶数次时查询交易结果
	 */
	public int resumeCount = 0;

	/**
	 * Set in onStop; while it is set and no WeChat launch is outstanding, onResume returns early
	 * without counting or querying.
	 */
	public AtomicBoolean queryPending = new AtomicBoolean(false);

	/**
	 * True only after startActivity for a weixin: link succeeds; it is cleared once a query starts
	 * and on every teardown path.
	 */
	public boolean launchedWeChat = false;

	public boolean finished = false;

	public String tn = null;

	public WebView webView = null;
	public String refererUrl = null;
	/**
	 * Incremented for each URL this class loads itself: the first tn and every overridden
	 * navigation.
	 */
	public int loadCount = 0;
	/**
	 * referrerHeaders is used for the first load of tn, and headers (a copy) for later
	 * navigations.
	 */
	public Map<String, String> referrerHeaders = null;
	public Map<String, String> headers = null;

	public Bundle intentExtras = null;

	public QueryHelper queryHelper = null;

	public Thread launchThread = null;

	/**
	 * 0、2：隐藏加载页；1：结束进度并上报PE007
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			if (message.what == 0) {
				if (pageView != null && !isFinishing()) {
					((DefaultPageView) pageView).hide();
				}
			}
			if (message.what == 1) {
				dismissProgress();
				ErrorReporter.instance.report(ErrorCode.PE007.name(), ErrorCode.PE007.getMessage());
			}
			if (message.what == 2) {
				if (pageView != null && !isFinishing()) {
					((DefaultPageView) pageView).hide();
				}
			}
		}
	};

	/**
	 * Every outcome hides the progress view, closes all pages, resets the shared page state and
	 * clears launchedWeChat; only the reported result differs.
	 */
	public class PayQueryCallback extends ResultHandler {

		@Override
		public void onSuccess(ResponseResult result) {
			Logger.log("handleSuccess");
			String data = (String) result.mask.get("tradeStatus");
			// A001 reports success, A003 or A004 report pending, and any other status, including a
			// missing one, reports a query failure.
			if ("A001".equals(data)) {
				dismissProgress();
				ErrorReporter.instance.reportSuccess();
				finishAll();
				PageStateHolder.instance.reset();
				launchedWeChat = false;
			} else if ("A003".equals(data) || "A004".equals(data)) {
				dismissProgress();
				ErrorReporter.instance.reportPending();
				finishAll();
				PageStateHolder.instance.reset();
				launchedWeChat = false;
			} else {
				dismissProgress();
				ErrorReporter.instance.report("查询失败");
				finishAll();
				PageStateHolder.instance.reset();
				launchedWeChat = false;
			}
		}

		@Override
		public void onTimeout(ResponseResult result) {
			Logger.log("查询超时");
			dismissProgress();
			ErrorReporter.instance.report(ErrorCode.PE002.name(), "微信交易查询超时");
			finishAll();
			PageStateHolder.instance.reset();
			launchedWeChat = false;
		}

		@Override
		public void onFailure(ResponseResult result) {
			dismissProgress();
			ErrorReporter.instance.report(result.errorCode, result.respMsg);
			finishAll();
			PageStateHolder.instance.reset();
			launchedWeChat = false;
		}
	}

	/**
	 * Unlike the handler, this hides the view even while the activity is finishing.
	 */
	public final void dismissProgress() {
		if (pageView != null) {
			((DefaultPageView) pageView).hide();
			Logger.log("微信通知进度条结束");
		}
	}

	@Override
	public void setupData() {

	}

	@Override
	public void prepare() {
		Intent intent = getIntent();
		intentExtras = intent.getExtras();
		queryPending.set(false);
		launchedWeChat = false;

		appId = intentExtras.getString("appId");
		mhtOrderNo = intentExtras.getString("mhtOrderNo");
		intentExtras.getString("respOutputType");
		tn = intentExtras.getString("tn");
		refererUrl = "https://merchant.example";

		if (!StringUtils.isBlank(refererUrl) || !"null".equals(refererUrl)) {
			referrerHeaders = new HashMap<String, String>();
			referrerHeaders.put("Referer", refererUrl);
			headers = new HashMap<String, String>(referrerHeaders);
		}
		// The theme changes only for a non-blank tn that is not a weixin: link, which is a page
		// shown in the WebView.
		if (!isWeChatUrl(tn)) {
			setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		}
	}

	@Override
	public void release() {

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onBackPressed() {
		// There is no super call, so the back key only logs and leaves the page open.
		Logger.log("onBackPressed");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is added, so it comes before
		// super.onCreate and init.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		init();
	}

	@Override
	public void onDestroy() {
		Logger.log("onDestroy");
		if (timer != null) {
			timer.cancel();
		}
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes HOME key events that reach the activity.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.log("onResume");
		// After an onStop with no WeChat launch outstanding, resuming does nothing, so no query
		// runs.
		if (queryPending.get() && !launchedWeChat) {
			return;
		}
		// For example, the first onResume after creation makes the count 1 and skips; the resume
		// after coming back from WeChat makes it 2 and queries.
		if (++resumeCount % 2 == 0) {
			Logger.log("开始查询");
			// Stops any page still loading before the querying message replaces the loading view.
			webView.stopLoading();
			DefaultPageView loadingView = (DefaultPageView) pageView;
			loadingView.message = "正在查询交易结果...";
			TextView messageView = loadingView.messageView;
			if (messageView != null) {
				messageView.setText("正在查询交易结果...");
			}
			loadingView.show();
			queryHelper.query(appId, mhtOrderNo);
			// Clearing the flag makes the next stop-then-resume return early at the queryPending
			// check.
			launchedWeChat = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.log("微信通知Activity结束");
		queryPending.set(true);
		dismissProgress();
	}

	@Override
	public void onResponse(ResponseResult msg) {
	    switch (msg.funcode) {
	    // Only trade-result responses are handled, with a fresh callback dispatched each time;
	    // other funcodes are ignored.
	    case QUERY_TRADE_RESULT:
			Logger.log("message = " + msg.toString());
			new PayQueryCallback().dispatch(msg);
			break;
		default:
		    break;
        }
	}

	@Override
	public void setupLayout() {
		DefaultPageView loadingView = (DefaultPageView) pageView;
		loadingView.message = "正在加载微信支付...";
		TextView messageView = loadingView.messageView;
		if (messageView != null) {
			messageView.setText("正在加载微信支付...");
		}
		loadingView.show();
		// 非主进程中为WebView设置独立的数据目录
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// setDataDirectorySuffix must be called before any WebView exists in the process,
			// which is why this runs before new WebView below; only processes whose name differs
			// from the package name get a suffix.
			String processName = ProcessUtils.getProcessName(this);
			if (!getApplicationContext().getPackageName().equals(processName)) {
				WebView.setDataDirectorySuffix(processName);
			}
		}

		webView = new WebView(this);
		webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// 允许js代码
		webView.getSettings().setJavaScriptEnabled(true);
		if (isWeChatUrl(tn)) {
			// 微信协议链接时不显示WebView
			webView.setVisibility(View.GONE);
		}
		setContentView(webView);
		// openWeChat returns true for any non-blank weixin: tn, even when WeChat is missing, so
		// only other targets reach the WebView.
		if (!openWeChat(tn)) {
			if (referrerHeaders == null) {
				webView.loadUrl(tn);
			} else {
				webView.loadUrl(tn, referrerHeaders);
			}
			loadCount += 1;
			// The client is installed only when tn was loaded in the WebView.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView webView, String url) {
					// Returning true keeps the WebView from handling the navigation itself; the
					// URL is either handed to WeChat or reloaded here so the Referer header goes
					// with it.
					if (!openWeChat(url)) {
						if (headers == null) {
							webView.loadUrl(url);
						} else {
							webView.loadUrl(url, headers);
						}
						loadCount += 1;
					}
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					Logger.log("pageStarted = " + url);
					// Index 0 starts at 0; the Runnable posted below appends the WebView progress
					// after it.
					final List<Integer> progressHolder = new ArrayList<Integer>(1);
					progressHolder.add(0);
					// 取消上一页面的timer
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer();
					timeoutTask = new TimerTask() {
						@Override
						public void run() {
							// 从webView取值的过程需要切换线程
							webView.post(new Runnable() {
								@Override
								public void run() {
									progressHolder.add(webView.getProgress());
								}
							});
							int progress = progressHolder.get(0);
							if (progress < 100) {
								// Teardown touches the UI, so it runs on the UI thread; the timer
								// is cancelled right after so the teardown is scheduled once.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ErrorReporter.instance.report(ErrorCode.PE002.name(), ErrorCode.PE002.getMessage());
										finishAll();
										PageStateHolder.instance.reset();
										launchedWeChat = false;
									}
								});
								if (timer != null) {
									timer.cancel();
									timer.purge();
								}
							}
							// 页面已加载完成时取消timer
							if (progress == 100) {
								if (timer != null) {
									timer.cancel();
									timer.purge();
								}
							}
						}
					};
					// The first run comes 10 seconds after the page starts; the 1 ms period
					// matters only until a run cancels the timer.
					timer.schedule(timeoutTask, 10000L, 1L);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					Logger.log("pageFinished = " + url);
					// 释放timer
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
				}
			});
		}
	}

	@Override
	public void createPresenter() {
		queryHelper = new QueryHelper(this, null);
	}

	public final boolean isWeChatUrl(String url) {
		Uri uri = Uri.parse(url);
		return StringUtils.isBlank(url) || "weixin".equals(uri.getScheme());
	}

	public final boolean openWeChat(String url) {
		Uri uri = Uri.parse(url);
		if (!StringUtils.isBlank(url) && "weixin".equals(uri.getScheme())) {
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// The LaunchTask thread starts for every weixin: URL, before startActivity and whether
			// or not the launch succeeds.
			launchThread = new Thread(new LaunchTask(this));
			launchThread.start();
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				ErrorReporter.instance.report(e);
				launchedWeChat = false;
				if (!isFinishing()) {
					dismissProgress();
					ErrorReporter.instance.report(ErrorCode.PE007.name(), "微信 未安装");
					finishAll();
					PageStateHolder.instance.reset();
					launchedWeChat = false;
				}
				// Returns true even on failure, so callers never load the weixin: link in the
				// WebView.
				return true;
			}
			launchedWeChat = true;
			return true;
		}
		return false;
	}

}
