/*
 * Runs a two-step Alipay payment. The constructor builds a signed order query. pay() shows a
 * blocking progress dialog and fetches a server order on a background thread. A main-thread
 * Handler receives each worker's result as a Message. A server reply containing "sign" replaces
 * orderInfo and goes to the SDK's PayTask on a second worker, whose result returns to the same
 * Handler. The Context must be an Activity, since it is cast for PayTask and statistics.
 */
package com.caltedex.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.caltedex.utility.BuyStatistics;
import com.caltedex.utility.NetworkHelper;
import com.caltedex.utility.PayHelper;
import com.caltedex.utility.SignUtil;
import com.caltedex.utility.UnityHelper;

public class AliPay {
	public static final String TAG ="Tag_AliPay";

	/**
	 * Created by pay() and dismissed by closeProgress() on the first message the Handler receives;
	 * null until pay() runs.
	 */
	private	ProgressDialog			mProgress			= null;
	private Context mContext;

	/**
	 * Starts as query, signature and expansion text joined with no separators; after a server
	 * reply containing "sign" it holds that reply, which is what the statistics call then
	 * receives.
	 */
	public String orderInfo;
	public String callObj;
	public String callFunc;
	
	public static final String PAY_TYPE = "alipayv2";
	/**
	 * PAY_TYPE is spliced into the endpoint path, so changing it changes both the order parser's
	 * type and the URL.
	 */
	public static final String ORDER_URL = "https://shop-api.example/pay/trade_" + PAY_TYPE + ".aspx";
	public static final String ORDER_KEY = "ORDER_KEY_PLACEHOLDER";
	
	public AliPay(Context c, String pOrderInfo, String pCallObj, String pCallFunc) {
		this.mContext = c;
		this.callObj = pCallObj;
		this.callFunc = pCallFunc;
		parseOrderInfo(pOrderInfo);
	}
	
	/**
	 * 解析支付参数
	 * @param pOrderInfo
	 */
	private void parseOrderInfo(String pOrderInfo)
	{
		String tPayInfo;
		tPayInfo = PayHelper.parserOrder(pOrderInfo, PAY_TYPE).getOrderQuery();
		// The signature is computed over the query alone, before the expansion text is appended,
		// so the expansion part is not covered by it.
		this.orderInfo = tPayInfo + SignUtil.encrypt(tPayInfo, ORDER_KEY) + UnityHelper.getOrderExpand();
	}

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private static final int SDK_ORDER_FLAG = 3;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			// Dismisses the dialog for every message kind, so after the order reply it is already
			// gone before PayTask starts its own UI.
			closeProgress();
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				String tResultInfo = (String) msg.obj;
				
				Log.d(TAG, "返回的内容：" + tResultInfo);
				PayResult tPayResult = new PayResult(tResultInfo);
				String resultInfo = tPayResult.getResult();

				String resultStatus = tPayResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功
				
				BuyStatistics.sendAliPayRequest((Activity)mContext, orderInfo, resultStatus);

				if (TextUtils.equals(resultStatus, "9000")) {
					Log.d(TAG, "支付成功");
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Log.d(TAG, "支付结果确认中");
					} else {
						// 其他值就可以判断为支付失败
						Log.d(TAG, "支付失败");
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			case SDK_ORDER_FLAG:
			{
				String orderResp = (String) msg.obj;
				Log.d(TAG, "返回的订单内容：" + orderResp);
				
				// 获取到支付宝的订单
				if(orderResp.indexOf("sign") == -1)
				{
					Toast.makeText(mContext, orderResp, Toast.LENGTH_SHORT).show();
				}
				else
				{
					orderInfo = orderResp;
					startPay(orderResp);
				}
				break;
			}
			default: {
				break;
			}
			}
		};
	};

	/**
	 * call SDK pay <br/>
	 */
	public void pay() {
		mProgress = ProgressDialog.show(mContext, "", "");
		mProgress.setCancelable(false);
		// 获取支付宝订单
		getOrder();
	}
	
	/**
	 * 获取最新的支付宝订单
	 */
	private void getOrder()
	{
		Runnable orderRunnable = new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "请求的订单参数：" + orderInfo);
				
				// The query is appended straight onto ORDER_URL with no separator added here.
				String orderResp = NetworkHelper.getHttpResponse(mContext, ORDER_URL + orderInfo);
				
				Message msg = new Message();
				msg.what = SDK_ORDER_FLAG;
				msg.obj = orderResp;
				mHandler.sendMessage(msg);
			}
		};
		
		Thread orderThread = new Thread(orderRunnable);
		orderThread.start();
	}
	
	private void startPay(String param)
	{
		
		final String order = param;
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask((Activity)mContext);
				// 调用支付接口，获取支付结果
				Log.d(TAG, "请求支付的参数：" + order);
				// Blocks this worker until the SDK returns its result string, which is why it runs
				// off the main thread.
				String result = alipay.pay(order);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * check whether the device has authentication alipay account.<br/>
	 * 查询终端设备是否存在支付宝认证账户
	 * 
	 */
	public void check(View v) {
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask((Activity)mContext);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();

				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}

	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	public void getSDKVersion() {
		PayTask  tPayTask = new PayTask((Activity)mContext);
		tPayTask.getVersion();
	}

	

	/**
	 * close the progress dialog.
	 * 
	 */
	void closeProgress() {
		if (mProgress != null) {
				mProgress.dismiss();
		}
	}
}
