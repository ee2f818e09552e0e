package cc.dradebex.user.bean;

import cc.dradebex.network.BaseBean;

/**
 * 登录结果
 */

public class LoginResultBean extends BaseBean {
}
