/*
 * Transparent activity that starts a payment from the extras passed by the caller. A fresh start
 * runs init, which reads RequestParams and the pre-sign string, and then sends one request. For
 * the Alipay, WeChat, UPMP and QQ channels the pre-sign string is parsed into key/value pairs and
 * sent as JSON under SK001; otherwise it is sent as a query string under ORDER_INIT. onResponse
 * hands each reply to a handler chosen by funcode. onActivityResult turns an external payment
 * result into a success, failure or cancel report, then closes all pages and resets the shared
 * page state.
 */
package com.bramelio.plugin.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.bramelio.plugin.manager.route.dto.RequestParams;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import crash.CrashReporter;
import xqj.hyj.xqj.xqk.hyj.FunCode;
import xqj.hyj.xqj.xqk.hyj.PayChannel;
import xqj.hyj.xqj.xqk.hyj.ServiceCode;
import paysdk.plugin.core.common.error.ErrorCode;
import paysdk.plugin.core.handler.BaiduPayRunnable;
import paysdk.plugin.core.handler.SecureOrderHandler;
import paysdk.plugin.core.handler.PayHandler;
import paysdk.plugin.core.handler.OrderInitHandler;
import paysdk.plugin.core.handler.VoucherHandler;
import paysdk.plugin.core.log.Logger;
import paysdk.plugin.core.manager.error.ErrorReporter;
import paysdk.plugin.core.manager.error.ErrorSink;
import paysdk.plugin.core.manager.page.PageStateHolder;
import xqj.hyj.xqj.xql.xql.hyk.ResultHandler;
import paysdk.plugin.core.service.task.result.ResponseResult;
import paysdk.plugin.core.pay.PayPresenter;
import paysdk.plugin.core.pay.PayPresenterBase;

/**
 * 支付方法页面
 *
 */
public class PayMethodActivity extends BasePresenter {

	public RequestParams requestParams;

	public Boolean started = false;
	public String preSignStr;
	public Bundle extras;// 通过intent获取activity之间传递的值的载体
	public PayPresenter payPresenter = null;
	public String payChannelType;
	public String merchantId;

	public Handler handler = new PayHandler(this);
	public Boolean baiduPending = false;// 百度钱包标志位

	/**
	 * 处理支付结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without result data nothing is reported and the pages stay open.
		if(data == null){
			return;
		}
		Bundle extras = data.getExtras();
		String payResult = null;
		payResult = extras == null ? null : extras.getString("pay_result");
		// The three checks are not chained with else, but the values are distinct, so at most one
		// report is made; any other or missing value reports nothing yet still closes the flow
		// below.
		if (payResult != null && payResult.equals("success")) {
			ErrorSink errorSink = ErrorReporter.instance;
			errorSink.reportSuccess();
		} if (payResult != null && payResult.equals("fail")) {
			ErrorSink errorSink = ErrorReporter.instance;
			errorSink.record(ErrorCode.PE004.name(), ErrorCode.PE004.getMessage());  
		} if (payResult != null && payResult.equals("cancel")) {
			ErrorSink errorSink = ErrorReporter.instance;
			errorSink.reportCancel();
		}

		this.finishAll();
		PageStateHolder.instance.reset();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A restored instance re-runs init from the saved extras and then finishes at once, so no
		// request is sent again after state restoration.
		if (savedInstanceState != null) {
			extras = savedInstanceState.getBundle("bundle");
			this.init();
			this.finish();
		} else {
			try {
				extras = this.getIntent().getExtras();
				this.init();
			} catch (Throwable e) {
				ErrorSink errorSink = ErrorReporter.instance;
				errorSink.record(e);
				e.printStackTrace();
				// If init failed before setupData assigned payChannelType, it is still null and
				// the else branch runs: it reports a cancel, resets the shared state and closes
				// all pages.
				if (PayChannel.ALIPAY.getCode().equals(payChannelType)
						|| PayChannel.WECHAT_WAPORBANK_PAY.getCode().equals(
								payChannelType)
						|| PayChannel.UPMP.getCode().equals(payChannelType)
						|| PayChannel.QQ_PAY.getCode().equals(payChannelType)) {
					CrashReporter.report(e);
				} else {
					ErrorReporter.instance.reportCancel();
					PageStateHolder.instance.reset();
					this.finishAll();
				}
				return;
			}

			if (PayChannel.ALIPAY.getCode().equals(payChannelType)
					|| PayChannel.WECHAT_WAPORBANK_PAY.getCode().equals(
							payChannelType)
					|| PayChannel.UPMP.getCode().equals(payChannelType)
					|| PayChannel.QQ_PAY.getCode().equals(payChannelType)) {
				Logger.log("");
				PayPresenterBase presenter = this.payPresenter;
				String preSign = preSignStr;
				// 将预签名串按 key=value&key=value 拆分为参数表，格式不合法或缺失时为null
				HashMap map = new HashMap();
				// A null pre-sign string is treated as empty, so the loop goes straight to the
				// end-of-input call to putPair.
				int length = preSign == null ? 0 : preSign.length();
				StringBuilder builder = new StringBuilder();
				String key = null;
				int i = 0;
				boolean readingKey = true;
				// Characters up to the first '=' form the key and the rest up to '&' form the
				// value, so a second '=' stays inside the value. At each '&' and at end of input,
				// putPair decides whether the pending pair is accepted, and a false return drops
				// the whole map. Example: "a=1&b=x=y" reaches putPair with key a and builder 1,
				// then with key b and builder x=y.
				while (true) {
					if (i < length) {
						char charAt = preSign.charAt(i);
						if (charAt != '&') {
							if (readingKey) {
								if (charAt == '=') {
									key = builder.toString();
									builder.setLength(0);
									readingKey = false;
								} else {
									builder.append(charAt);
								}
							} else {
								builder.append(charAt);
							}
							i++;
							continue;
						}
						if (PayPresenterBase.putPair(builder, readingKey, key, map, false)) {
							builder.setLength(0);
							readingKey = true;
							i++;
							continue;
						}
					} else if (PayPresenterBase.putPair(builder, readingKey, key, map, false)) {
						break;
					}
					map = null;
					break;
				}
				// A pre-sign string that fails to parse is recorded as PE005 and the flow ends
				// without any request.
				if (map == null) {
					ErrorSink errorSink = ErrorReporter.instance;
					errorSink.record(ErrorCode.PE005.name(), ErrorCode.PE005.getMessage());
					this.finishAll();
					PageStateHolder.instance.reset();
					return;
				}
				String[] params = new String[1];
				JSONObject object = new JSONObject(map);
				params[0] = object.toString();
				presenter.requestSender.send(ServiceCode.REMOTE_SERVICE,
						FunCode.SK001, presenter.pageView, params);
			} else {
				Logger.log("");
				PayPresenterBase presenter = this.payPresenter;
				String[] params = new String[1];
				String preSign = preSignStr;
				// StringBuffer.append renders a null pre-sign as the text null. Example: "x=1"
				// becomes "x=1&funcode=" followed by the ORDER_INIT code and "&deviceType=01".
				StringBuffer buffer = new StringBuffer().append(preSign).append("&funcode=");
				FunCode funCode = FunCode.ORDER_INIT;
				String request = buffer.append(funCode.getFuncode()).append("&deviceType=01").toString();
				params[0] = request;
				Logger.debug(request);
				presenter.requestSender.send(ServiceCode.REMOTE_SERVICE,
						funCode, presenter.pageView, params);
			}
		}
	}

	/**
	 * 得到intent之间传递的值
	 */
	@Override
	public void setupData() {
		// Runs inside init; extras must already be set, by onCreate from the intent or from the
		// saved state.
		requestParams = (RequestParams) extras.getSerializable("REQUEST_PARAMS");
		preSignStr = extras.getString("PRE_SIGN_STR");
		this.payChannelType = requestParams.payChannelType;
	}

	@Override
	public void createPresenter() {
		// Uses the pageView that init assigned before calling this hook.
		payPresenter = new PayPresenter(this, this.pageView);
	}

	@Override
	public void setupLayout() {
		// 生成主题，并应用主题
		int themeId = PageStateHolder.instance.theme;
		// A theme of 0 falls back to the platform no-title theme; the window is made transparent
		// and the content is an empty, centered LinearLayout.
		setTheme(themeId == 0 ? android.R.style.Theme_NoTitleBar : themeId);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		LinearLayout contentView = new LinearLayout(this);
		contentView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		setContentView(contentView);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved under the key that onCreate reads back when the activity is recreated.
		outState.putBundle("bundle", extras);
		super.onSaveInstanceState(outState);
		
	}
	
	/**
	 * The empty body ignores the back key, so it does not close this page.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// For the Baidu channel with the pending flag set, each resume starts a BaiduPayRunnable
		// on a new thread with the current time.
		if (payChannelType != null
				&& PayChannel.BAIDU_PAY.getCode().equals(payChannelType)
				&& baiduPending) {
			Date date = new Date(System.currentTimeMillis());
			new Thread(new BaiduPayRunnable(this, date)).start();
		}
	}

	@Override
	public void onResponse(ResponseResult response) {
		Logger.log(response);
		ResultHandler resultHandler = null;
		// 按 funcode 选择处理器
		switch (response.funcode) {
		case ORDER_INIT:
			resultHandler = new OrderInitHandler(this);
			break;
		case VOUCHER_GET:
			resultHandler = new VoucherHandler(this);
			break;
		case SK001:
			resultHandler = new SecureOrderHandler(this);
			break;
		default:
			Logger.warn("" + response);
			return;
		}
		resultHandler.dispatch(response);
	}

	@Override
	public void release() {

	}

}
