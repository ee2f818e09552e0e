package cc.dradebex.user.bean;

import cc.dradebex.network.BaseBean;

/**
 * 注册结果
 */
public class RegisterResultBean extends BaseBean {
}
