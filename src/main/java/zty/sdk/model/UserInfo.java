/*
 * Bean for the logged-in user, holding its id as a String; CommonUtil reports it as user_id.
 */
package zty.sdk.model;

/**
 * 登录的用户
 */
public class UserInfo {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
