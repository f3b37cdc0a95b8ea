package com.caltedex.weixin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.caltedex.utility.AppInfoUtil;
import com.caltedex.utility.NetworkHelper;
import com.caltedex.utility.PayHelper;
import com.caltedex.utility.SignUtil;
import com.caltedex.utility.UnityHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * Drives one WeChat purchase, as AliPay does for Alipay: fetches a signed order from the shop
 * server and hands it to WeChat. Construct it on the main thread.
 */
public class WXPay {
	public static final String TAG = "Tag_WXPay";

	public static final String PAY_TYPE = "weixin";
	public static final String ORDER_URL = "https://shop-api.example/pay/trade_" + PAY_TYPE + ".aspx";
	public static final String ORDER_KEY = "ORDER_KEY_PLACEHOLDER";

	private Context mContext;
	public String orderInfo;
	public String callObj;
	public String callFunc;

	public WXPay(Context c, String pOrderInfo, String pCallObj, String pCallFunc) {
		this.mContext = c;
		this.callObj = pCallObj;
		this.callFunc = pCallFunc;
		String tPayInfo = PayHelper.parserOrder(pOrderInfo, PAY_TYPE).getOrderQuery();
		// The MD5 of the whole query plus ORDER_KEY fills the trailing "sign="; the expand suffix
		// comes after it and is not signed. Example: "?payType=weixin&id=7&sign=" + 32 hex
		// characters + "&expand=android".
		this.orderInfo = tPayInfo + SignUtil.encrypt(tPayInfo, ORDER_KEY) + UnityHelper.getOrderExpand();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String orderResp = (String) msg.obj;
			Log.d(TAG, "返回的订单内容：" + orderResp);
			// A reply without "sign" is taken as error text from NetworkHelper or the server and
			// shown as is.
			if (orderResp.indexOf("sign") == -1) {
				Toast.makeText(mContext, orderResp, Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject json = new JSONObject(orderResp);
				PayReq req = new PayReq();
				req.appId = json.getString("appid");
				req.partnerId = json.getString("partnerid");
				req.prepayId = json.getString("prepayid");
				req.nonceStr = json.getString("noncestr");
				req.timeStamp = json.getString("timestamp");
				req.packageValue = json.getString("package");
				req.sign = json.getString("sign");
				// The app id comes from the server reply, not from local settings.
				IWXAPI api = WXAPIFactory.createWXAPI(mContext, req.appId);
				api.registerApp(req.appId);
				Log.d(TAG, "sendReq " + api.sendReq(req));
			} catch (Exception e) {
				Log.w(TAG, "bad order " + orderResp, e);
				Toast.makeText(mContext, orderResp, Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void pay() {
		// The cast requires mContext to be an Activity.
		if (!AppInfoUtil.hasInstallWXApp((Activity) mContext)) {
			Toast.makeText(mContext, "未安装微信，无法使用微信支付", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "请求的订单参数：" + orderInfo);
				Message msg = new Message();
				// The request runs off the main thread; the body or error text goes back through
				// mHandler.
				msg.obj = NetworkHelper.getHttpResponse(mContext, ORDER_URL + orderInfo);
				mHandler.sendMessage(msg);
			}
		}).start();
	}
}
