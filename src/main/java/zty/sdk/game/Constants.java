package zty.sdk.game;

public class Constants {
    /**
     * 平台接口地址，闪屏页根据 skey 设置
     */
    public static String SERVER_URL;

    // SD卡上保存的文件名
    public static final String device_file_name = ".zty_device";
    public static final String order_file_name = ".zty_google_order";

    public static final int ERROR_CODE_SYS = 1001;
    public static final int ERROR_CODE_NET = 1002;
}
