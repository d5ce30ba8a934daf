/*
 * Turns a server-side order-creation response into a Google Play in-app purchase, then sends each
 * bought item to server verification. onSuccess parses the order and posts a handler message. That
 * message runs Googleinit, which builds and connects a BillingClient, replays unreported purchase
 * history through queryAndConsumePurchase, and then calls pay to launch the billing flow for the
 * order's product. Completed purchases come back through the PurchasesUpdatedListener, which fills
 * ggPayOrderInfo, calls verifyOrder and consumes the item. The instance fields createOrderInfo,
 * ggPayOrderInfo and billingClient are shared by these callbacks, and the static GameSDK.isEndPay
 * flag is set to true on the failure, cancel, pending and consume-finished paths.
 */
package zty.sdk.http;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zty.sdk.game.GameSDK;
import zty.sdk.google.GoogleOrderManager;
import zty.sdk.listener.OrderverifyListener;
import zty.sdk.model.AppEvent;
import zty.sdk.model.CreateOrderInfo;
import zty.sdk.model.GgPayOrderInfo;
import zty.sdk.model.GoogleOrderInfo;
import zty.sdk.utils.CommonUtil;
import zty.sdk.utils.Helper;
import zty.sdk.utils.LogUtil;
import zty.sdk.utils.Util_G;

/**
 * HTTP callback for order creation. Each instance keeps one current order in createOrderInfo, and
 * every onSuccess call replaces it, so the billing callbacks report against whichever order was
 * parsed last.
 */
public class GoogleOrderInfoHttpCb implements HttpCallback<GoogleOrderInfo>{
    public static GoogleOrderInfoHttpCb googleOrderInfoHttpCb;
    /**
     * Built anew on each Googleinit call; pay, consumePuchase, queryAndConsumePurchase and
     * acknowledgePurchase all dereference it, so they must run only after Googleinit has assigned
     * it.
     */
    private BillingClient billingClient;
    /**
     * Set in onSuccess; most readers fall back to "" for pay_no when it is still null, but the
     * setup callback in Googleinit dereferences it directly.
     */
    private CreateOrderInfo createOrderInfo;
    private static String TAG = GoogleOrderInfoHttpCb.class.getSimpleName();
    private Activity mActivity;
    private GameSDK sdk;
    /**
     * Passed as the type argument of consumePuchase; with this value a failed consume is only
     * logged.
     */
    private final int consumeImmediately = 0;
    /**
     * With this type, a consume failure whose debug message holds the server-error text schedules
     * a fresh history query after 5 seconds.
     */
    private final int consumeDelay = 1;
    /**
     * One object reused for every purchase in this instance; each PURCHASED result overwrites its
     * fields, so cancel and error reports that read getOrderId may see the order id of an earlier
     * purchase, or an unset value.
     */
    private GgPayOrderInfo ggPayOrderInfo = new GgPayOrderInfo();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object; any
     * message posted to it starts Googleinit, whatever its what value, and the same handler also
     * runs the delayed retry in consumePuchase.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            System.out.println("-------------------支付Google");
            Googleinit();
        }
    };
    /**
     * The activity serves as the billing client context, the host of the billing flow, and the
     * source of string resources and toasts.
     */
    public GoogleOrderInfoHttpCb(Activity activity) {
        mActivity = activity;
        sdk = GameSDK.getInstance();
    }

    /**
     * Reports a request event, sends the purchase JSON and signature to sdk.verifyOrder with the
     * SDK order number, and reports a response event when the result arrives. token is recorded as
     * reported, and googlePayNo, the Google order id, appears only in the reported events.
     */
    private void verifyOrder(String token, String googlePayNo, String receipt, String signature, String pay_no, Purchase purchase, boolean isMissOrder){
        // isMissOrder is true when the purchase comes from the history replay, which selects the
        // PATCH_ORDER event pair instead of REPORT_FZ_RESULT.
        if (isMissOrder) {
            CommonUtil.reportEvent(mActivity, 1, AppEvent.EventType.PATCH_ORDER_REQ, sdk, pay_no, googlePayNo, null);
        } else {
            CommonUtil.reportEvent(mActivity, 1, AppEvent.EventType.REPORT_FZ_RESULT_REQ,sdk, pay_no, googlePayNo, null);
        }

        sdk.verifyOrder(receipt, signature, pay_no, isMissOrder, new OrderverifyListener() {
            @Override
            public void onOrderverifySuccess(String msg, String revenue, String currency) {
                // The token is recorded before the message is checked, so even a rejected
                // verification counts as reported, and queryAndConsumePurchase will not send it
                // again.
                GoogleOrderManager.getInstance().addToken(token);
                // Success is decided by this exact message text; any other text takes the failure
                // branch, with its toast and status 0 response event.
                if (msg.equals("购买成功")) {
                    // With the success message and a revenue of "0", the condition is !(false ||
                    // true) = false, so no AppsFlyer event, toast or response event follows; only
                    // the token is recorded.
                    if (!(revenue == null || revenue.equals("0"))) {
                        Map<String, Object> eventValue = new HashMap<>();
                        eventValue.put(AFInAppEventParameterName.REVENUE, revenue);
                        eventValue.put(AFInAppEventParameterName.CURRENCY, currency);
                        // An empty user id is sent when the SDK has no user info.
                        eventValue.put("ag_user_id", sdk.userInfo != null ? sdk.userInfo.getUserId() : "");
                        // The verified order's pay_no; for a patched order it comes from the purchase.
                        eventValue.put("ag_order_id", pay_no);

                        // The purchase event goes to AppsFlyer using the application context, with
                        // the revenue and currency strings exactly as returned by verification.
                        AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), AFInAppEventType.PURCHASE, eventValue);
                        sdk.makeToast(mActivity.getResources().getString(Helper.getResStr(mActivity,"verify_succ")));
                        if (isMissOrder) {
                            CommonUtil.reportEvent(mActivity, 1, AppEvent.EventType.PATCH_ORDER_RESP,sdk, pay_no, googlePayNo, null);
                        } else {
                            CommonUtil.reportEvent(mActivity, 1, AppEvent.EventType.REPORT_FZ_RESULT_RESP,sdk, pay_no, googlePayNo, null);
                        }
                    }
                } else {
                    sdk.makeToast(mActivity.getResources().getString(Helper.getResStr(mActivity,"verify_fail")));
                    if (isMissOrder) {
                        CommonUtil.reportEvent(mActivity, 0, AppEvent.EventType.PATCH_ORDER_RESP,sdk, pay_no, googlePayNo, null);
                    } else {
                        CommonUtil.reportEvent(mActivity, 0, AppEvent.EventType.REPORT_FZ_RESULT_RESP,sdk, pay_no, googlePayNo, null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                //请求失败时也将token记为已上报，避免重复校验
                GoogleOrderManager.getInstance().addToken(token);
                // A request failure reports status 0 under the same event type that the success
                // path would have used for this kind of order.
                CommonUtil.reportEvent(mActivity, 0, isMissOrder ? AppEvent.EventType.PATCH_ORDER_RESP
                        : AppEvent.EventType.REPORT_FZ_RESULT_RESP, sdk, pay_no, googlePayNo, null);
                sdk.makeToast(mActivity.getResources().getString(Helper.getResStr(mActivity,"verify_fail")));
            }
        },mActivity);
    }

    /**
     * Creates the billing client with pending purchases enabled and with the purchase listener
     * below, then connects. Only a successful setup goes on to the history replay and the payment,
     * and every other outcome ends the pay flow.
     */
    private void Googleinit() {

        // Receives the result of each billing flow that pay launches.
        PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                int responseCode = billingResult.getResponseCode();
                // Only an OK code with a list walks the purchases. PURCHASED items are verified
                // and consumed, PENDING items end the flow, and any other state is skipped without
                // a report.
                if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                    for (Purchase purchase : list) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            Log.i(TAG, "购买成功!");
                            try {
                                // getString throws JSONException if a key is missing. The event
                                // report and the consumption below sit outside the try, so they
                                // still run when parsing fails and verifyOrder is skipped.
                                JSONObject jsonObj = new JSONObject(purchase.getOriginalJson());
                                ggPayOrderInfo.setPackageName(jsonObj.getString("packageName"));
                                ggPayOrderInfo.setProductId(jsonObj.getString("productId"));
                                ggPayOrderInfo.setPurchaseTime(jsonObj.getString("purchaseTime"));
                                ggPayOrderInfo.setPurchaseState(jsonObj.getString("purchaseState"));
                                ggPayOrderInfo.setPurchaseToken(jsonObj.getString("purchaseToken"));
                                ggPayOrderInfo.setOrderId(jsonObj.getString("orderId"));
                                ggPayOrderInfo.setDeveloperPayload(purchase.getDeveloperPayload());
                                ggPayOrderInfo.setDataSignature(purchase.getSignature());
                                ggPayOrderInfo.setPurchaseData(purchase.getOriginalJson());
                                // Both identifiers are only logged here. The profile id carries
                                // the pay_no that pay set on the billing flow, and the history
                                // replay reuses it as the order number.
                                String profileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                                String obfuscatedAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                                if (profileId != null) {
                                    LogUtil.i(TAG, "---Nomal---purchase.getAccountIdentifiers().getObfuscatedProfileId() = " + profileId);
                                } else {
                                    LogUtil.i(TAG, "---Nomal---purchase.getAccountIdentifiers().getObfuscatedProfileId() = null ");
                                }
                                if (obfuscatedAccountId != null) {
                                    LogUtil.i(TAG, "---Nomal---purchase.getAccountIdentifiers().getObfuscatedAccountId() = " + obfuscatedAccountId);
                                } else {
                                    LogUtil.i(TAG, "---Nomal---purchase.getAccountIdentifiers().getObfuscatedAccountId() = null ");
                                }

                                // A live purchase is verified against the current createOrderInfo
                                // pay_no, or "" when there is none, rather than against the
                                // profile id carried by the purchase.
                                verifyOrder(purchase.getPurchaseToken(), purchase.getOrderId(),
                                        ggPayOrderInfo.getPurchaseData(),
                                        ggPayOrderInfo.getDataSignature(),
                                        createOrderInfo != null ? createOrderInfo.getPay_no() : "",
                                    purchase, false);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                GameSDK.isEndPay = true;
                            }
                            // Reports the Google payment as successful, with status 1, before the
                            // server verification started above has answered.
                            CommonUtil.reportEvent(mActivity, 1, AppEvent.EventType.DISANFANG_FZ_RESP,sdk, (createOrderInfo != null ? createOrderInfo.getPay_no() : ""),
                            ggPayOrderInfo.getOrderId(),
                                    null);

                            //消耗商品
                            ConsumeParams.Builder builder = ConsumeParams.newBuilder();
                            // Consumption starts without waiting for verification, which lets the
                            // same product be bought again. isEndPay is set in the callback
                            // whatever the consume result code is.
                            builder.setPurchaseToken(purchase.getPurchaseToken());
                            billingClient.consumeAsync(builder.build(), new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                                    Log.i(TAG, "消耗型商品 确认购买交易, code = " + billingResult.getResponseCode());
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        Log.i(TAG, "消耗型商品 确认购买交易成功!, code = BillingResponseCode.OK");
                                    }
                                    GameSDK.isEndPay = true;
                                }

                            });
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            //支付未生效，需要客户进一步完成支付
                            Log.i(TAG, "购买待定，需要用户确认");
                            // A pending purchase ends the flow and reports status 0; it is neither
                            // verified nor consumed here.
                            GameSDK.isEndPay = true;
                            CommonUtil.reportEvent(mActivity, 0, AppEvent.EventType.DISANFANG_FZ_RESP,sdk, (createOrderInfo != null ? createOrderInfo.getPay_no() : ""), ggPayOrderInfo.getOrderId(), null);
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Log.i(TAG, "购买取消");
                    GameSDK.isEndPay = true;
                    CommonUtil.reportEvent(mActivity, 1, AppEvent.EventType.FZ_CANCEL,sdk, (createOrderInfo != null ? createOrderInfo.getPay_no() : ""), ggPayOrderInfo.getOrderId(), null);
                } else {
                    // Handle any other error codes.
                    Log.i(TAG, "Pay result error,code=" + billingResult.getResponseCode() + "\nerrorMsg=" + billingResult.getDebugMessage());
                    // Covers every code other than OK and USER_CANCELED, and also OK with a null
                    // list.
                    GameSDK.isEndPay = true;
                    CommonUtil.reportEvent(mActivity, 0, AppEvent.EventType.DISANFANG_FZ_RESP, sdk, (createOrderInfo != null ? createOrderInfo.getPay_no() : ""), ggPayOrderInfo.getOrderId(),
                            null);
                }

            }
        };

        //初始化google支付客户端
        billingClient = BillingClient.newBuilder(mActivity)
                .enablePendingPurchases()
                .setListener(purchaseUpdateListener)
                .build();

        //谷歌支付SDK初始化
        billingClient.startConnection(new BillingClientStateListener() {
            //onBillingSetupFinished() 是在BillingClient第一次请求连接到 Google Play 完成连接时调用的
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Log.i(TAG, "billingResult Code=" + billingResult.getResponseCode());
                // Only an OK setup continues; other codes end the flow with no retry in this
                // class.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "初始化成功,The BillingClient is ready");
                    //查询之前是否下单未消耗成功的Token记录，并尝试消耗该设备上已购买的历史订单，否则无法进行下次的购买
                    queryAndConsumePurchase();
                    // The history replay and the new payment both start here, and nothing orders
                    // their callbacks. createOrderInfo is non-null here only because Googleinit is
                    // reached through startGooglePay after onSuccess has set it.
                    pay(createOrderInfo.getPay_no(),createOrderInfo.getProduct_id());
                } else {
                    // The debug message is logged with the code to tell setup failures apart.
                    Log.i(TAG, "初始化失败,The BillingClient is not ready,code=" + billingResult.getResponseCode() + "\nMsg=" + billingResult.getDebugMessage());
                    GameSDK.isEndPay = true;
                }
            }

            //google play 断开连接
            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect only ends the pay flow; nothing here reconnects the client.
                Log.i(TAG, "初始化失败,Billing Service Disconnected,The BillingClient is not ready");
                GameSDK.isEndPay = true;
            }
        });
    }

    //购买流程
    private void pay(String pay_no,final String skuId) {
        // Queries the details of the single INAPP product id, then launches one billing flow for
        // each detail returned. The SDK order number and the game account are attached to the flow
        // so that they come back on the purchase.
        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);
        //a.通过querySkuDetailsAsync()方法查询商品详情
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            //b.获取商品信息并发起支付
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                // The list is logged only when present; a null list with an OK code falls to the
                // empty-list branch.
                if (skuDetailsList != null)
                    Log.i(TAG, "querySkuDetailsAsync=getResponseCode==" + billingResult.getResponseCode() + ",skuDetailsList.size=" + skuDetailsList.size());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // An empty or missing list, for example when the product id is not configured
                    // in the store, ends the flow without launching billing.
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        //当动态请求返回商品列表SkuDetails
                        BillingFlowParams flowParams;
                        // The query names one product, so one flow is launched for each entry the
                        // query returns for it.
                        for (SkuDetails skuDetails : skuDetailsList) {
                            //循环取出商品信息（必须已经在Google Play Console创建的商品信息才能被加载出来
                            String sku = skuDetails.getSku();
                            String price = skuDetails.getPrice();
                            Log.i(TAG, "Sku=" + sku + ",price=" + price);

                            // The account id is gameId, a dash, then the user's usn (gameId 12 and
                            // usn "abc" give "12-abc"). pay_no becomes the profile id that
                            // queryAndConsumePurchase later reads back as the order number.
                            flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .setObfuscatedAccountId(sdk.gameId+"-"+sdk.account.getUsn()) //游戏ID-用户账号
                            .setObfuscatedProfileId(pay_no)  //SDK订单号
                                    .build();
                            //启动支付流程
                            int launchStatus = billingClient.launchBillingFlow(mActivity, flowParams).getResponseCode();
                            // The launch code is only logged, and only USER_CANCELED also reports
                            // a cancel here; isEndPay is not changed on this path.
                            if (launchStatus == BillingClient.BillingResponseCode.OK) {
                                Log.i(TAG, "成功启动google支付");
                            } else {
                                Log.i(TAG, "LaunchBillingFlow Fail,code=" + launchStatus);
                            }
                            if (launchStatus == BillingClient.BillingResponseCode.USER_CANCELED) {
                                CommonUtil.reportEvent(mActivity, 1,  AppEvent.EventType.FZ_CANCEL,sdk, (createOrderInfo != null ? createOrderInfo.getPay_no() : ""), ggPayOrderInfo.getOrderId(),
                                        null);
                            }
                        }
                    } else {
                        Log.i(TAG, "skuDetailsList is empty.");
                        GameSDK.isEndPay = true;
                    }
                } else {
                    // A failed details query ends the flow without launching billing.
                    Log.i(TAG, "Get SkuDetails Failed,Msg=" + billingResult.getDebugMessage());
                    GameSDK.isEndPay = true;
                }
            }
        });
    }

    /**
     * 查询并尝试（遍历）消耗该设备上已购买的历史订单，未上报过的订单发起补单校验
     */
    private void queryAndConsumePurchase() {
        Log.i(TAG, "查询最近的购买交易，并消耗商品");
        // Runs on every successful connection. Each history record is rebuilt as a Purchase from
        // its JSON and signature, so the token, order id, state and account identifiers can be
        // read; a record whose JSON fails to parse is skipped alone.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    int count = 0;
                    for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                        try {
                            Purchase purchase = new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());
                            String profileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                            String obfuscatedAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                            if (profileId != null) {
                                LogUtil.i(TAG, "---Nomal query---purchase.getAccountIdentifiers().getObfuscatedProfileId() = " + profileId);
                            } else {
                                // A record without a profile id is verified with an empty order
                                // number.
                                profileId = "";
                                LogUtil.i(TAG, "---Nomal query---purchase.getAccountIdentifiers().getObfuscatedProfileId() = null ");
                            }
                            if (obfuscatedAccountId != null) {
                                LogUtil.i(TAG, "---Nomal query---purchase.getAccountIdentifiers().getObfuscatedAccountId() = " + obfuscatedAccountId);
                            } else {
                                LogUtil.i(TAG, "---Nomal query---purchase.getAccountIdentifiers().getObfuscatedAccountId() = null ");
                            }
                            //先检查该token是否已经上报过服务器
                            if (GoogleOrderManager.getInstance().isTokenReported(purchase.getPurchaseToken())) {
                                LogUtil.i(TAG, "---Nomal query---purchase token has reported ");
                            } else {
                                LogUtil.i(TAG, "---Nomal query---purchase report: " + purchase.getPurchaseToken());
                                verifyOrder(purchase.getPurchaseToken(), purchase.getOrderId(), purchase.getOriginalJson(),   purchase.getSignature(), profileId, purchase,true);
                                count++;
                            }
                            //然后试图消耗商品
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                consumePuchase(purchase, consumeImmediately);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // For example, 2 unreported records out of 5 report an EXIST_PATCH_ORDER count
                    // of 2; a pass with nothing new reports nothing.
                    if (count > 0) {
                        CommonUtil.reportPatchOrder(mActivity, count, AppEvent.EventType.EXIST_PATCH_ORDER);
                    }
                }
            }
        });
    }

    /**
     * Consumes a purchase by its token. type only changes what happens after the result: an extra
     * log line on success, or, with consumeDelay, a retry on a server error.
     */
    private void consumePuchase(Purchase purchase, final int type) {
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        billingClient.consumeAsync(builder.build(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                Log.i(TAG, "消耗型商品 确认购买交易, code = " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "消耗型商品 确认购买交易成功!, code = BillingResponseCode.OK");
                    if (type == consumeImmediately) {
                        Log.i(TAG, "立即消耗");
                    }
                } else {
                    Log.i(TAG, "onConsumeResponse=getDebugMessage==" + billingResult.getDebugMessage());
                    if (type == consumeDelay) {
                        // The retry depends on the debug message containing this exact text; any
                        // other failure message is only logged.
                        if (billingResult.getDebugMessage().contains("Server error, please try again")) {
                            //服务器错误时5秒后重新查询并消耗
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The retry replays the whole history, so any tokens still
                                    // unreported are sent for verification again along with the
                                    // new consume attempts.
                                    queryAndConsumePurchase();
                                }
                            },5000);
                        }
                    }
                }
            }
        });
    }

    /**
     * Acknowledges a purchase by token, passing its developer payload, and only logs the result
     * code and message.
     */
    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .setDeveloperPayload(purchase.getDeveloperPayload())
                        .build();
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Acknowledge purchase success");
                } else {
                    Log.i(TAG, "Acknowledge purchase failed,code=" + billingResult.getResponseCode() + ",\nerrorMsg=" + billingResult.getDebugMessage());
                }
            }
        };

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    /**
     * Parses the order JSON held in data with fastjson. Only a result of "1" reports FZ_RESP with
     * status 1 and starts billing; a null data does nothing and leaves isEndPay unchanged.
     */
    @Override
    public void onSuccess(GoogleOrderInfo data) {
        System.out.println("-------------"+data);
        if (data != null) {
             createOrderInfo = JSON.parseObject(data.getOrderInfo().toString(),CreateOrderInfo.class);
             // Any result other than "1", such as "0", goes to onFailure with the message "Failed
             // to create order!".
             if (createOrderInfo!=null && createOrderInfo.getResult().equals("1")) {
                 System.out.println("-------------" + createOrderInfo.getSign());
                 System.out.println("-------------" + createOrderInfo.getPublicKey());
                 System.out.println("-------------" + createOrderInfo.getProduct_id());
                 System.out.println("-------------" + createOrderInfo.getPay_no());
                 System.out.println("-------------" + createOrderInfo.getResult());

                 // Order creation is reported as successful before any billing step has run.
                 CommonUtil.reportEvent(mActivity, 1, AppEvent.EventType.FZ_RESP, sdk, createOrderInfo.getPay_no(), null, null);
                 startGooglePay();

            }else {
                 onFailure(0,"Failed to create order!");
             }
        }
    }

    /**
     * Ends the pay flow, shows the error text as a toast, and reports FZ_RESP with status 0 for
     * the current order number, or "" when no order was parsed.
     */
    @Override
    public void onFailure(int errorCode, String errorMsg) {
        GameSDK.isEndPay = true;
        // On Samsung devices only (exact, case-sensitive brand match), a message containing both
        // "ssl=" and "Broken" is shown as "try again"; other messages and brands show the original
        // text.
        if (Build.BRAND.equals("samsung") && errorMsg.contains("ssl=") && errorMsg.contains("Broken")) {
            errorMsg = "try again";
        }
        Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
        CommonUtil.reportEvent(mActivity, 0, AppEvent.EventType.FZ_RESP,sdk, createOrderInfo != null ? createOrderInfo.getPay_no() : "", null, null);
    }

    private void startGooglePay() {
        Util_G.debug_i("LINILQTEST", "google== ");
        // Googleinit runs later on the handler's looper, not inside the onSuccess call.
        handler.obtainMessage(1).sendToTarget();
    }
}
