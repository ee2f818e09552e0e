package cc.dradebex.user;

/**
 * URL collection
 */
public class ApiEndpoints {
    /**
     * Path prefix
     */
    public static String apiBasePath = "/FrameWeb/FrameService/Api.ashx?option=func&funcid=";

    /**
     * Registration rule page
     */
    public static String registerRulePath = "/FrameWeb/FrameView/Login/RegisterRule.html";

    /**
     * Broker login
     */
    public static String brokerLoginPath = apiBasePath + "mBrokerLogin";

    /**
     * Broker registration
     */
    public static String brokerRegisterPath = apiBasePath + "mBrokerRegister";

    /**
     * Get image
     */
    public static String imagePath = apiBasePath + "imageGet";

    /**
     * Verification code
     */
    public static String proxyVerificationCodePath = apiBasePath + "mProxyVerificationCode";

    /**
     * Forget password
     */
    public static String forgetPasswordPath = apiBasePath + "forgetPassword";

    /**
     * Get area list
     */
    public static String areaPath = apiBasePath + "areaGet";

    /**
     * Get update
     */
    public static String updatePath = apiBasePath + "updateGet";
}
