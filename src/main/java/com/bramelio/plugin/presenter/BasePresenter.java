/*
 * Base Activity for the SDK pages. init registers the instance in a static map keyed by class and
 * binds it into the shared PageStateHolder state. It then picks the page view and runs
 * createPresenter, setupData and setupLayout in that order. onCreate runs prepare before the
 * platform onCreate, and onDestroy unregisters the instance and calls release. finishAll closes
 * every registered page at once.
 */
package com.bramelio.plugin.presenter;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import paysdk.plugin.core.handler.contract.PageContract;
import paysdk.plugin.core.log.Logger;
import paysdk.plugin.core.log.trace.TraceLog;
import paysdk.plugin.core.manager.page.PageState;
import paysdk.plugin.core.manager.page.PageStateHolder;
import paysdk.plugin.core.view.DefaultPageView;
import paysdk.plugin.core.view.PageView;
import paysdk.support.android.app.ui.util.ActivityUtil;

/**
 * 页面 Activity 的基类
 *
 */
public abstract class BasePresenter extends Activity implements PageContract {

	public PageView pageView = null;

	/**
	 * Keyed by concrete class, so at most one instance per subclass is held; a newer instance of
	 * the same class replaces the older entry.
	 */
	public static HashMap activityStack = new HashMap(3);

	public void init() {
		activityStack.put(this.getClass(), this);
		// 配置
		PageState pageState = PageStateHolder.instance;
		pageState.presenter = this;
		PageView userDefinedPage = pageState.pageView;
		// A page view already stored in the shared state takes precedence; otherwise a
		// DefaultPageView bound to this activity is created.
		if (userDefinedPage == null) {
			this.pageView = new DefaultPageView(this);
		} else {
			this.pageView = userDefinedPage;
		}

		// When the view is not currently showing, its message text is cleared and it is dismissed,
		// so no earlier text carries over to this page.
		if (!this.isFinishing()
				&& this.pageView != null
				&& !((DefaultPageView) this.pageView).isShowing()) {
			// 清空提示文字
			DefaultPageView defaultPageView = (DefaultPageView) this.pageView;
			defaultPageView.message = "";
			TextView messageView = defaultPageView.messageView;
			if (messageView != null) {
				messageView.setText("");
			}
			((DefaultPageView) this.pageView).dismiss();
		}
		// The three hooks run in this fixed order and only after pageView is assigned, so
		// createPresenter can already use this.pageView.
		createPresenter(); // 初始化presenter
		setupData(); // 准备数据
		setupLayout(); // 触发渲染动作
		/**
		 * 跳转时不使用过渡动画
		 */
		this.overridePendingTransition(0, 0);
	}

	/*
	 * 初始化前，做一些预操作
	 */
	public void prepare() {
	}

	/**
	 * 创建presenter对象
	 */
	public abstract void createPresenter();

	/**
	 * 读取页面数据
	 */
	public abstract void setupData();

	/**
	 * 渲染页面
	 */
	public abstract void setupLayout();

	/**
	 * 页面销毁时释放资源
	 */
	public abstract void release();

	/*
	 * 页面创建时调用
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android 8.0 上满足条件时取消屏幕方向的设定
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			// Only on API level 26, and only when the utility reports it is needed, the private
			// mActivityInfo orientation is reset to unspecified before super.onCreate runs; any
			// reflection failure is printed and ignored.
			if (ActivityUtil.needsOrientationFix(this)) {
				try {
					// 通过反射更改系统中的mActivityInfo实现取消屏幕方向的设定
					Field activityInfoField = Activity.class
							.getDeclaredField("mActivityInfo");

					activityInfoField.setAccessible(true);
					ActivityInfo activityInfo = (ActivityInfo) activityInfoField
							.get(this);
					activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
					// 恢复属性值可见性为false
					activityInfoField.setAccessible(false);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				TraceLog.mark();
			}
		}
		prepare();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.log(this.getClass().getSimpleName());
	}

	/**
	 * 停止时隐藏加载框
	 */
	@Override
	public void onStop() {
		super.onStop();
		Logger.log(this.getClass().getSimpleName());
		// The loading view is hidden only while the activity is still alive; a finishing or
		// destroyed activity skips this step.
		if (this.pageView != null && !this.isFinishing() && !this.isDestroyed()) {
			((DefaultPageView) this.pageView).hideLoading();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.log(this.getClass().getSimpleName());
	}

	/*
	 * 页面销毁时调用
	 */
	@Override
	public void onDestroy() {
		Logger.log(this.getClass().getSimpleName());
		if (pageView != null) {
			((DefaultPageView) this.pageView).hideLoading();
		}
		// Removes the entry only if it still points to this instance, so destroying an older page
		// does not evict a newer one of the same class.
		if (activityStack.get(this.getClass()) == this) {
			activityStack.remove(this.getClass());
		}
		release();
		super.onDestroy();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void finishAll() {
		Set set = activityStack.entrySet();// 得到set集合
		for (Iterator iter = set.iterator(); iter.hasNext();) {
			Map.Entry me = (Map.Entry) iter.next();
			Logger.log(((BasePresenter) me.getValue()).getLocalClassName());
			((BasePresenter) me.getValue()).finish();
		}
		// Clearing after the loop means the later onDestroy of each finished page finds no entry
		// to remove.
		activityStack.clear();
	}

}
