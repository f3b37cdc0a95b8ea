package com.caltedex.intergration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.alipay.sdk.app.PayTask;
import com.caltedex.alipay.AliPay;
import com.caltedex.alipay.PayResult;
import com.caltedex.host.HostRunner;
import com.caltedex.host.StandInServers;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(HostRunner.class)
public class PaymentTest {
	/**
	 * The order most tests use. Its orderId A100 and price 6.00 appear in the signed request.
	 */
	private static final String ORDER = "{\"orderId\":\"A100\",\"goods\":\"gems 60\",\"price\":\"6.00\"}";
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// The shop's replies come from the servers started on the target folder.
		StandInServers.start(new File("target"));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void unpaid() {
		// After each test PayTask goes back to answering 6001, which is the answer the
		// unpaid-purchase test relies on.
		PayTask.answerForTest("6001");
	}


	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private void installWeChat() {
		// Registers a package named com.tencent.mm with one signature, and nothing more.
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		weChat.signatures = new Signature[] { new Signature("0badc0de") };
		shadowOf(activity.getPackageManager()).installPackage(weChat);
	}

	@Test
	public void defaultIntegrationOnceAndItsMessagesReachUnity() {
		IntegrationType type = IntegrationManager.getIntegrationType();
		assertTrue(type instanceof DefaultIntegrationType);
		// Repeated calls return the same instance.
		assertSame(type, IntegrationManager.getIntegrationType());
		IntegrationManager.callBack.unityMessage("Shop", "OnPay", "ok");
		assertTrue(logged("UnityPlayer", "UnitySendMessage Shop.OnPay(ok)"));
	}

	@Test
	public void payTypeIsWeixinOnlyWithWeChatInstalled() {
		assertEquals("alipayv2", IntegrationManager.getIntegrationType().getPayType(activity));
		installWeChat();
		assertEquals("weixin", IntegrationManager.getIntegrationType().getPayType(activity));
	}

	@Test
	public void alipayPurchaseFetchesTheShopOrderAndReportsUnpaid() throws Exception {
		// The order goes to the shop first. Its request carries partner, payType and orderId in
		// that order.
		IntegrationManager.getIntegrationType().alipay(activity, ORDER, "Shop", "OnPay");
		assertTrue(HostRunner.waitFor(() -> logged(AliPay.TAG, "支付失败"), 10));
		assertTrue(logged(AliPay.TAG, "请求支付的参数：partner=\"standin\"&payType=\"alipayv2\"&orderId=\"A100\""));
		// The last analytics event records the PayTask status.
		assertTrue(MobclickAgent.events.get(MobclickAgent.events.size() - 1).contains("status=6001"));
	}

	@Test
	public void paidAndWaitingStatusesTakeTheirBranches() throws Exception {
		// 9000 and 8000 each lead to their own log message.
		PayTask.answerForTest("9000");
		new AliPay(activity, ORDER, "Shop", "OnPay").pay();
		assertTrue(HostRunner.waitFor(() -> logged(AliPay.TAG, "支付成功"), 10));
		PayTask.answerForTest("8000");
		new AliPay(activity, ORDER, "Shop", "OnPay").pay();
		assertTrue(HostRunner.waitFor(() -> logged(AliPay.TAG, "支付结果确认中"), 10));
	}

	@Test
	public void shopReplyWithoutSignIsToastedAndNeverPaid() throws Exception {
		// With no orderId the shop refuses to sign. The refusal is shown as a toast, and PayTask
		// never runs.
		new AliPay(activity, "{\"goods\":\"gems 60\"}", "Shop", "OnPay").pay(); // no orderId: the shop refuses
		assertTrue(HostRunner.waitFor(() -> "订单参数错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10));
		assertTrue(ShadowLog.getLogsForTag("PayTask").isEmpty());
	}

	@Test
	public void signatureFollowsTheOrderAndCheckAndVersionAnswer() throws Exception {
		String a = new AliPay(activity, ORDER, "Shop", "OnPay").orderInfo;
		String b = new AliPay(activity, ORDER.replace("6.00", "60.00"), "Shop", "OnPay").orderInfo;
		// The order fields are URL-encoded in their JSON order, with a space as %20, followed by
		// sign, with &expand=android last.
		assertTrue(a.startsWith("?payType=alipayv2&orderId=A100&goods=gems%2060&price=6.00&sign="));
		assertTrue(a.endsWith("&expand=android"));
		// Changing only the price must change the signature.
		assertNotEquals(a.substring(a.indexOf("&sign=")), b.substring(b.indexOf("&sign=")));

		AliPay pay = new AliPay(activity, ORDER, "Shop", "OnPay");
		pay.check(null);
		assertTrue(HostRunner.waitFor(() -> "检查结果为：false".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10));
		pay.getSDKVersion();
	}

	@Test
	public void payResultReadsItsPartsAndNothingFromAMalformedAnswer() {
		// Each value is the text between the braces after its key, and a semicolon inside the
		// braces stays part of the value. Input without that form gives null.
		PayResult result = new PayResult("resultStatus={9000};memo={};result={out_trade_no=\"A1\";x}");
		assertEquals("9000", result.getResultStatus());
		assertEquals("out_trade_no=\"A1\";x", result.getResult());
		assertNull(new PayResult("paid").getResultStatus());
	}

	@Test
	public void wxpaySaysWhenWeChatIsAbsentAndElseHandsTheOrderToWeChat() throws Exception {
		// Without WeChat the toast explains why. With it, the order goes to the WeChat SDK and a
		// prepay id is logged.
		IntegrationManager.getIntegrationType().wxpay(activity, ORDER, "Shop", "OnPay");
		assertEquals("未安装微信，无法使用微信支付", ShadowToast.getTextOfLatestToast());
		installWeChat();
		IntegrationManager.getIntegrationType().wxpay(activity, ORDER, "Shop", "OnPay");
		// the SDK takes the shop's order and turns it down: this is no genuine WeChat
		assertTrue(HostRunner.waitFor(() -> logged("Tag_WXPay", "sendReq false"), 10));
		assertTrue(logged("Tag_WXPay", "\"prepayid\":\"wx"));
	}
}
