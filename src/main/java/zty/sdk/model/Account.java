/*
 * Plain bean holding usn, the int isauto and needUpgrade. Here needUpgrade is a String, while
 * RegistInfo keeps a boolean of the same name, so callers must convert between the two.
 */
package zty.sdk.model;

/**
 * 登录的账号
 */
public class Account {
    private String usn;
    private int isauto;
    private String needUpgrade;

    public String getUsn() {
        return usn;
    }

    public void setUsn(String usn) {
        this.usn = usn;
    }

    public int getIsauto() {
        return isauto;
    }

    public void setIsauto(int isauto) {
        this.isauto = isauto;
    }

    public String getNeedUpgrade() {
        return needUpgrade;
    }

    public void setNeedUpgrade(String needUpgrade) {
        this.needUpgrade = needUpgrade;
    }
}
