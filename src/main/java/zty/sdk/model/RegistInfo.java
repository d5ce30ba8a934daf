/*
 * State for the register page: a boolean needUpgrade and an int showNum, which stay false and 0
 * until set.
 */
package zty.sdk.model;

/**
 * 打开注册页面时的状态，由 RegistFrag 读取
 */
public class RegistInfo {
    private boolean needUpgrade;
    private int showNum;

    public boolean isNeedUpgrade() {
        return needUpgrade;
    }

    public void setNeedUpgrade(boolean needUpgrade) {
        this.needUpgrade = needUpgrade;
    }

    public int getShowNum() {
        return showNum;
    }

    public void setShowNum(int showNum) {
        this.showNum = showNum;
    }
}
