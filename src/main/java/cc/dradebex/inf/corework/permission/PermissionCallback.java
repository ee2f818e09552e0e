package cc.dradebex.inf.corework.permission;

/**
 * Both methods receive the requestCode given to PermissionHelper, not a code from the system
 * result.
 */
public interface PermissionCallback {

    /**
     * 当用户授予某个（组）权限时回调
     *
     * @param requestCode 授予的权限的请求码
     */
    void onPermissionGranted(int requestCode);

    /**
     * 当权限被拒绝时回调
     *
     * @param requestCode 权限的请求码
     */
    void onPermissionDenied(int requestCode);
}
