package zty.sdk.game;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import zty.sdk.activity.LoginActivity;
import zty.sdk.dialog.ArtGameDialog;
import zty.sdk.google.GooglePayPatch;
import zty.sdk.http.GoogleOrderInfoHttpCb;
import zty.sdk.http.HttpCallback;
import zty.sdk.http.HttpsSpecialized;
import zty.sdk.http.InitializeHttpCb;
import zty.sdk.http.JsonParser;
import zty.sdk.http.ResponseParser;
import zty.sdk.listener.ExitListener;
import zty.sdk.listener.ExitQuitListener;
import zty.sdk.listener.GameSDKLoginListener;
import zty.sdk.listener.InitializeListener;
import zty.sdk.listener.OrderverifyListener;
import zty.sdk.model.Account;
import zty.sdk.model.GoogleOrderInfo;
import zty.sdk.model.InitializeResult;
import zty.sdk.model.RegistInfo;
import zty.sdk.model.UserInfo;
import zty.sdk.utils.Helper;
import zty.sdk.utils.LocalStorage;
import zty.sdk.utils.LogUtil;
import zty.sdk.utils.StringUtil;
import zty.sdk.utils.TcardStorage;

/**
 * 平台SDK入口：初始化、登录、角色上报、支付与退出
 */
public class GameSDK {
    private static final String TAG = "GameSDK";
    private static GameSDK instance;

    public static String packageName;
    /**
     * 当前没有进行中的支付
     */
    public static boolean isEndPay = true;

    private Context context;
    private Activity activity;
    public GameSDKLoginListener loginListener;
    public Account account;
    public UserInfo userInfo;
    public RegistInfo info = new RegistInfo();
    public String deviceId;
    public String gameId;

    private GameSDK(Context context) {
        this.context = context;
    }

    public static void initInApplication(Application application) {
        instance = new GameSDK(application.getApplicationContext());
        Constants.SERVER_URL = "https://" + application.getString(Helper.getResStr(application, "skey")) + ".com/sdk";
    }

    public static GameSDK getInstance() {
        return instance;
    }

    public static void initSDK(final Activity activity, GameSDKLoginListener listener, boolean isLandscape) {
        final GameSDK sdk = getInstance();
        sdk.activity = activity;
        sdk.loginListener = listener;
        sdk.gameId = activity.getString(Helper.getResStr(activity, "game_id"));
        Map<String, Object> params = new HashMap<String, Object>();
        // 本地没有时用SD卡上卸载后仍保留的设备id，与Application读到的相同
        String deviceId = LocalStorage.getInstance(activity).getString("device_id");
        params.put("device_id", StringUtil.isEmpty(deviceId) ? TcardStorage.readData(Constants.device_file_name) : deviceId);
        params.put("game_id", sdk.gameId);
        params.put("package", packageName);
        request(activity, "/init", params, new JsonParser<InitializeResult>(InitializeResult.class),
                new InitializeHttpCb(new InitializeListener() {
                    @Override
                    public void onInitSuccess(InitializeResult result) {
                        TcardStorage.writeData(result.getDeviceId(), Constants.device_file_name);
                        GooglePayPatch.getInstance().start(activity);
                    }

                    @Override
                    public void onFailure(int errorcode, String message) {
                        sdk.makeToast(message);
                    }
                }, activity));
    }

    public static void Login() {
        Activity activity = getInstance().activity;
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    public static void onPause() {
    }

    public static void onResume() {
        // 初始化应答之前不补单，补单要带上设备id
        if (getInstance().deviceId == null) {
            return;
        }
        GooglePayPatch.getInstance().start(getInstance().context);
    }

    public static void startPay(Activity activity, String serverId, String roleLevel, String serverName,
                                String roleName, String roleId, String cpOrderId, String price,
                                String currency, String productId, int count, String goodsName) {
        isEndPay = false;
        Map<String, Object> params = getInstance().roleParams(serverId, serverName, roleId, roleName);
        params.put("role_level", roleLevel);
        params.put("cp_order_id", cpOrderId);
        params.put("price", price);
        params.put("currency", currency);
        params.put("product_id", productId);
        params.put("count", count);
        params.put("goods_name", goodsName);
        request(activity, "/order", params, new JsonParser<GoogleOrderInfo>(GoogleOrderInfo.class),
                new GoogleOrderInfoHttpCb(activity));
    }

    public static void submitRole(String serverId, String serverName, String roleId, String roleName,
                                  int level, int vipLevel) {
        GameSDK sdk = getInstance();
        Map<String, Object> params = sdk.roleParams(serverId, serverName, roleId, roleName);
        params.put("level", level);
        params.put("vip_level", vipLevel);
        report(sdk.context, "/role", params);
    }

    /**
     * 向平台校验Google的购买凭据
     */
    public void verifyOrder(String receipt, String signature, String payNo, boolean isMissOrder,
                            final OrderverifyListener listener, Context context) {
        Map<String, Object> params = userParams();
        params.put("receipt", receipt);
        params.put("signature", signature);
        params.put("pay_no", payNo);
        params.put("miss_order", isMissOrder);
        request(context, "/verify", params, new JsonParser<JSONObject>(JSONObject.class),
                new HttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (result == null) {
                            onFailure(Constants.ERROR_CODE_SYS, Constants.NO_RESULT);
                            return;
                        }
                        listener.onOrderverifySuccess(result.getString("msg"), result.getString("revenue"),
                                result.getString("currency"));
                    }

                    @Override
                    public void onFailure(int errorcode, String message) {
                        listener.onFailure(errorcode, message);
                    }
                });
    }

    /**
     * 退出确认框：确定回调 onExit，取消回调 onExitQuit
     */
    public static void exit(Activity activity, final ExitListener exitListener,
                            final ExitQuitListener quitListener, final Object arg) {
        new ArtGameDialog.Builder(activity)
                .setTitle(activity.getString(Helper.getResStr(activity, "tips")))
                .setMessage(activity.getString(Helper.getResStr(activity, "exit_game_message")))
                .setNegativeButton(activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        quitListener.onExitQuit(arg);
                    }
                })
                .setPositiveButton(activity.getString(Helper.getResStr(activity, "exit")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exitListener.onExit(arg);
                    }
                })
                .show();
    }

    public void makeToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public Map<String, Object> userParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("game_id", gameId);
        params.put("device_id", deviceId);
        params.put("user_id", userInfo != null ? userInfo.getUserId() : null);
        params.put("usn", account != null ? account.getUsn() : null);
        return params;
    }

    private Map<String, Object> roleParams(String serverId, String serverName, String roleId, String roleName) {
        Map<String, Object> params = userParams();
        params.put("server_id", serverId);
        params.put("server_name", serverName);
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        return params;
    }

    /**
     * POST params as JSON to SERVER_URL + path; the answer is only logged
     */
    public static void report(Context context, final String path, Map<String, Object> params) {
        request(context, path, params, new ResponseParser<String>() {
            @Override
            public String getResponse(String response) {
                return response;
            }
        }, new HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtil.d(TAG, path + ": " + response);
            }

            @Override
            public void onFailure(int errorcode, String message) {
                LogUtil.d(TAG, path + " failed: " + errorcode + " " + message);
            }
        });
    }

    /**
     * POST params as JSON to SERVER_URL + path
     */
    public static <T> void request(Context context, String path, Map<String, Object> params,
                                   ResponseParser<T> parser, HttpCallback<T> callback) {
        new HttpsSpecialized<T>(context, parser, callback).fetchData(Constants.SERVER_URL + path,
                JSON.toJSONString(params));
    }
}
