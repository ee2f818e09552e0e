/*
 * Plain holder, with public fields, of a user's ID, name and token.
 */
package cc.dradebex.user.bean;

/**
 * 用户信息
 */
public class UserInfoBean {
    public String userID;
    public String userName;
    public String token;
}
