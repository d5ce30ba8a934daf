package zty.sdk.activity;

/**
 * 需要申请的权限及其说明，按权限名比较
 */
public class Permission {
    public final String permission;
    public final String description;

    public Permission(String permission, String description) {
        this.permission = permission;
        this.description = description;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Permission && permission.equals(((Permission) o).permission);
    }

    @Override
    public int hashCode() {
        return permission.hashCode();
    }
}
