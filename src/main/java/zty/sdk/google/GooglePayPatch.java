/*
 * Runs a background recovery loop for Google Play in-app purchases. start connects a BillingClient
 * and, once setup reports OK, schedules queryAndConsumePurchase every minute. Each pass reads the
 * purchase history and sends any purchase whose token GoogleOrderManager has not recorded to
 * GameSDK for server verification. It also consumes each record in the PURCHASED state. Both
 * success and failure of verification record the token, so later passes skip it. billingClient and
 * applicationContext are set only by start and are shared with the timer and callbacks, so start
 * must run before any query.
 */
package zty.sdk.google;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

import zty.sdk.game.GameSDK;
import zty.sdk.listener.OrderverifyListener;
import zty.sdk.model.AppEvent;
import zty.sdk.utils.CommonUtil;
import zty.sdk.utils.LogUtil;

public class GooglePayPatch {
	private final static String tag = GooglePayPatch.class.getSimpleName();

	private static final GooglePayPatch instance = new GooglePayPatch();

	private final int consumeImmediately = 0;
	private BillingClient billingClient;

	/**
	 * Set true only after billing setup returns OK; start uses it together with isReady to avoid
	 * reconnecting a live client.
	 */
	private boolean isRun/* 客户端是否已连接 */= false;

	private Context applicationContext;
	/**
	 * One Timer is shared across calls to start, and each OK setup schedules a new repeating task
	 * on it.
	 */
	private Timer mTimer/* 每分钟定时补单 */ = new Timer();
	private TimerTask mTimerTask;

	private GooglePayPatch() {
	}

	public static GooglePayPatch getInstance() {
		return instance;
	}

	/**
	 * 校验订单
	 */
	private void verifyOrder(final String googleOrderToken, final String googleOrderId, String originalJson,
							 String signature, String pay_no, boolean isMissOrder) {

		// Wrapped so that a failing event report cannot stop the verification request sent below.
		try {
			/**
			 * 来源补单（1） 来源丢单（0）
			 */
			if (isMissOrder) {
				CommonUtil.reportEvent(applicationContext,
						1
						,
						AppEvent.EventType.PATCH_ORDER_REQ, GameSDK.getInstance(),
						pay_no, googleOrderId, null);
			} else {
				CommonUtil.reportEvent(applicationContext,
						1
						,
						AppEvent.EventType.REPORT_FZ_RESULT_REQ, GameSDK.getInstance(),
						pay_no, googleOrderId, null);
			}
		} catch (Exception e) {
		}

		// The result comes back through the listener; both of its branches record the token, so
		// later history passes skip this purchase whatever the outcome.
		GameSDK.getInstance().verifyOrder(originalJson, signature, pay_no, isMissOrder,
				new OrderverifyListener() {

					@Override
					public void onOrderverifySuccess(String msg, String revenueCount, String currency) {
						// 成功、失败都标记为已上报
						GoogleOrderManager.getInstance().addToken(googleOrderToken);

						LogUtil.i(tag, "verifyOrder-" + googleOrderToken);
						LogUtil.i(tag, "verifyOrder-" + msg);
						LogUtil.i(tag, "verifyOrder-" + revenueCount);
						LogUtil.i(tag, "verifyOrder-" + currency);
						// Revenue is tracked only when the message equals the success text and the
						// amount is non-null and not "0"; e.g. revenueCount "0" sends nothing to
						// AppsFlyer and no RESP event.
						if (msg.equals("购买成功")) {
							if (revenueCount != null && !revenueCount.equals("0")) {
								Map<String, Object> afMap = new HashMap<String, Object>();
								afMap.put("af_revenue", revenueCount);
								afMap.put("af_currency", currency);
								// A missing userInfo sends an empty user id instead of failing.
								afMap.put("ag_user_id",
										GameSDK.getInstance().userInfo != null
												? GameSDK.getInstance().userInfo.getUserId()
												: "");
								afMap.put("ag_order_id", pay_no);
								AppsFlyerLib.getInstance().trackEvent(GooglePayPatch.this.applicationContext,
										"af_purchase", afMap);
								// The RESP event mirrors the REQ event chosen before verification,
								// keyed on the same isMissOrder flag.
								if (isMissOrder) {
									CommonUtil.reportEvent(
											GooglePayPatch.this.applicationContext,
											1
											,
											AppEvent.EventType.PATCH_ORDER_RESP, GameSDK.getInstance(),
											pay_no, googleOrderId, null);
								} else {
									CommonUtil.reportEvent(
											GooglePayPatch.this.applicationContext,
											1
											,
											AppEvent.EventType.REPORT_FZ_RESULT_RESP, GameSDK.getInstance(),
											pay_no, googleOrderId, null);
								}
							}
						}

					}

					// A failure is recorded too, so a rejected order is not resent every minute.
					@Override
					public void onFailure(int errorcode, String message) {
						// 存储这个单号
						GoogleOrderManager.getInstance().addToken(googleOrderToken);
					}
				}, applicationContext);
	}

	public void start(final Context activity) {

		LogUtil.i(tag, "GooglePayPatch.start...");

		// Returns early only when setup has completed and the client is still ready; otherwise a
		// new client is built and connected, e.g. after a disconnect isReady is false and start
		// reconnects.
		if (isRun && (billingClient != null && billingClient.isReady())) {

			return;
		}

		// Cleared before reconnecting, so the flag stays false until the new connection's setup
		// reports OK.
		isRun = false;

		// The application context is kept instead of the passed activity, and later event reports
		// and AppsFlyer calls use it.
		applicationContext = activity.getApplicationContext();

		billingClient = BillingClient.newBuilder(activity).enablePendingPurchases()
				.setListener(new PurchasesUpdatedListener() {
					@Override
					public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

						// Purchases from a live purchase flow are only logged here; recovering
						// them relies on the periodic history query.
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
							LogUtil.i(tag, "PurchasesUpdatedListener.onPurchasesUpdated-1");

						} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
							// Handle an error caused by a user canceling the
							// purchase flow.
							LogUtil.i(tag, "PurchasesUpdatedListener.onPurchasesUpdated-2");
						} else {
							// Handle any other error codes.
							LogUtil.i(tag, "PurchasesUpdatedListener.onPurchasesUpdated-3");
						}

					}
				}).build();

		// Connection is asynchronous, and the timer starts only from the OK setup callback, so no
		// query runs on a client whose setup failed.
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {

				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					LogUtil.i(tag,
							"BillingClientStateListener.onBillingSetupFinished-billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK");

					isRun = true;

					// 每分钟补一次单
					long delay = 0;
					long period = 1000 * 60;
					mTimer.schedule(new TimerTask() {
						public void run() {
							LogUtil.i(tag, "start timer task...");
							queryAndConsumePurchase();
						};
					}, delay, period);
				} else {
					LogUtil.i(tag,
							"BillingClientStateListener.onBillingSetupFinished-billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK");
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				// A disconnect is only logged and isRun stays true, so the next start call relies
				// on isReady to notice and reconnect.
				LogUtil.i(tag, "BillingClientStateListener.onBillingServiceDisconnected");
			}
		});

		LogUtil.i(tag, "GooglePayPatch.start...end...");
	}

	private void queryAndConsumePurchase() {
		LogUtil.i(tag, "start query google history purchase...");
		// Only in-app history is queried; each record is rebuilt into a Purchase from its JSON and
		// signature to read the token, order id and account identifiers.
		billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
			@Override
			public void onPurchaseHistoryResponse(BillingResult billingResult,
												  List<PurchaseHistoryRecord> purchasesList) {

				LogUtil.i(tag, "query google history purchase response ...");
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList != null) {
					LogUtil.i(tag, "query google history purchase: result not null - " + purchasesList.size());
					for (PurchaseHistoryRecord historyRecord : purchasesList) {
						try {

							// A JSONException skips only this record, and the loop continues with
							// the next one.
							Purchase purchase = new Purchase(historyRecord.getOriginalJson(),
									historyRecord.getSignature());
							String googleOrderToken = purchase.getPurchaseToken();
							// The order id defaults to empty when the JSON lacks one, so reports
							// still go out with "".
							String googleOrderId = "";

							if (purchase.getOrderId() != null && purchase.getOrderId().length() > 0) {
								googleOrderId = purchase.getOrderId();
							} else {
								LogUtil.i(tag, "query google history purchase: purchase.getOrderId() = null : "
										+ purchase.getOriginalJson());
							}

							LogUtil.i(tag, "query google history purchase: " + googleOrderId);

							String agPayNo = "";

							String obfuscatedProfileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
							if (obfuscatedProfileId != null) {
								agPayNo = obfuscatedProfileId;

								LogUtil.i(tag, "---Patch query---purchase.getAccountIdentifiers().getObfuscatedProfileId() = "
										+ obfuscatedProfileId);
							} else {
								agPayNo = "";
								LogUtil.i(tag, "---Patch query---purchase.getAccountIdentifiers().getObfuscatedProfileId() = null ");
							}

							String obfuscatedAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
							if (obfuscatedAccountId != null) {
								LogUtil.i(tag, "---Patch query---purchase.getAccountIdentifiers().getObfuscatedAccountId() = "
										+ obfuscatedAccountId);
							} else {
								LogUtil.i(tag, "---Patch query---purchase.getAccountIdentifiers().getObfuscatedAccountId() = null ");
							}

							LogUtil.i(tag, "query google history purchase: " + googleOrderId + " : " + agPayNo);

							// 已经被上报的订单不再上报
							if (GoogleOrderManager.getInstance().isTokenReported(googleOrderToken)) {
								LogUtil.i(tag,
										"query google history purchase: " + googleOrderId + " : " + agPayNo + " : has reported");
							} else {// 需要上报的订单
								// 上报到平台
								LogUtil.i(tag,
										"query google history purchase: " + googleOrderId + " : " + agPayNo + " : report");

								LogUtil.i(tag,
										"query google history purchase: " + googleOrderId + " : " + agPayNo + " : "
												+ purchase.getOriginalJson());
								// true marks the order as recovered, which selects the PATCH_ORDER
								// events and is passed on to GameSDK.verifyOrder.
								verifyOrder(googleOrderToken, googleOrderId, purchase.getOriginalJson(),
										purchase.getSignature(), agPayNo, true);
							}

							// 已购买的订单直接消耗
							if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

								LogUtil.i(tag, "query google history purchase: consume ");

								consumePuchase(purchase, consumeImmediately);

							} else {
								LogUtil.i(tag, "query google history purchase: not consume ");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {

					LogUtil.i(tag, "query google history purchase: result null!");

				}
			}
		});
	}

	/**
	 * Builds consume parameters from the purchase token alone and consumes asynchronously through
	 * the shared client.
	 */
	private void consumePuchase(Purchase purchase, int msgWhat) {

		ConsumeParams.Builder ConsumeParamsBuilder = ConsumeParams.newBuilder();
		ConsumeParamsBuilder.setPurchaseToken(purchase.getPurchaseToken());

		billingClient.consumeAsync(ConsumeParamsBuilder.build(), new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String outToken) {
				billingResult.getResponseCode();
			}
		});
	}

	
}
