package zty.sdk.game;

public class Constants {
    /**
     * 平台接口地址，由 skey 得出，Application 启动时与闪屏页都会设置
     */
    public static String SERVER_URL;

    // SD卡上保存的文件名
    public static final String device_file_name = ".zty_device";
    public static final String order_file_name = ".zty_google_order";

    public static final int ERROR_CODE_SYS = 1001;
    public static final int ERROR_CODE_NET = 1002;
    // 响应解析不出结果时的提示
    public static final String NO_RESULT = "Request failed: no result";
}
