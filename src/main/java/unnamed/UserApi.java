/*
 * Static client calls for account, address, notice, feedback and follow endpoints. Each method
 * fills a RequestParams and sends it either through a new ApiRequester with an explicit api name
 * and method, or through the inherited request helper with a method and path. Replies reach the
 * caller only through the callback. Password fields are run twice through PasswordEncoder before
 * they are sent.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tortador.lanatus.model.SSJAddress;
import net.tortador.lanatus.model.SSJUser;

public class UserApi extends BaseRequest {

    /**
     * The two v1.0 paths serve register and signInWithToken; the other endpoints have no version
     * prefix.
     */
    private static String registerPath = "v1.0/user/reg";
    private static String signInV1Path = "v1.0/user/sign_in";

    private static String mobileCaptchaPath = "account/get_mobile_captcha";
    private static String signUpPath = "account/sign_up";
    private static String signInPath = "account/sign_in";
    private static String thirdBindMobilePath = "account/thirduser_bind_mobile";
    private static String feedbackPath = "user/feedback";

    private static String resetPwdPath = "account/reset_pwd";
    private static String updateByUidPath = "account/update_by_uid";
    private static String resetPwdByOldPath = "account/reset_pwd_by_old";
    private static String getUserInfoPath = "account/get_user_info";
    private static String addAddressPath = "account/add_address";
    private static String deleteAddressPath = "account/delete_address";
    private static String updateAddressPath = "account/update_address";
    private static String getAddressPath = "account/get_address";
    private static String addConcernPath = "user/add_concern";
    private static String cancelConcernPath = "user/cancel_concern";
    private static String unreadNoticeNumsPath = "user/get_unread_notice_nums";
    private static String getNoticePath = "user/get_notice";
    private static String deleteNoticePath = "user/delete_notice";

    /**用户登录 user_type 1手机号 2腾讯 3微博
     * @param userType 用户类型
     * @param userName 用户名/手机号
     * @param userToken 密码
     */
    public static void login(int userType, String userName, String userToken, ResponseCallback callback){
        RequestParams params = new RequestParams();
        params.addParam("user_type", userType);
        params.addParam("user_name", userName);
        // Only user type 1 carries a password, encoded twice; types 2 and 3 send the third-party
        // token unchanged.
        if(userType == 1){
            userToken = PasswordEncoder.encode(PasswordEncoder.encode(userToken));
        }
        params.addParam("user_token", userToken);

        params.setApiName(signInPath);
        params.setMethod(HttpMethod.POST);
        new ApiRequester().execute(params, callback);
    }

    /**
     * 获取用户地址列表
     */
    public static void getAddresses(ResponseCallback callback){
        // Sends a GET with no parameters; the user is not named in the request.
        request(HttpMethod.GET, getAddressPath, callback);
    }

    /**
     * 短信验证码获取
     * @param captchaType 验证码类型, 2重置密码
     */
    public static void getMobileCaptcha(String mobile, int captchaType, ResponseCallback callback){
        RequestParams parameters = new RequestParams();
        parameters.addParam("mobile", mobile);
        parameters.addParam("captcha_type", captchaType);
        parameters.setApiName(mobileCaptchaPath);
        parameters.setMethod(HttpMethod.POST);
        new ApiRequester().execute(parameters, callback);
    }

    /**
     * app用户注册
     */
    public static void register(String appUuid, ResponseCallback callback){
        // Registration sends only the app uuid, with no credentials.
        RequestParams parameters = new RequestParams();
        parameters.addParam("app_uuid", appUuid);
        parameters.setApiName(registerPath);
        parameters.setMethod(HttpMethod.POST);
        new ApiRequester().execute(parameters, callback);
    }

    /**
     * 意见反馈
     */
    public static void sendFeedback(String content, String contact,  ResponseCallback callback){
        RequestParams parameters = new RequestParams();
        parameters.addParam("content", content);
        parameters.addParam("contact", contact);
        parameters.setApiName(feedbackPath);
        parameters.setMethod(HttpMethod.POST);
        new ApiRequester().execute(parameters, callback);
    }

    /**
     * 重置密码
     */
    public static void resetPassword(String mobile, String captcha, String newPwd, ResponseCallback callback){
        RequestParams param = new RequestParams();
        param.addParam("mobile", mobile);
        param.addParam("captcha", captcha);
        // Encoded twice, exactly as login encodes a type 1 password.
        newPwd = PasswordEncoder.encode(PasswordEncoder.encode(newPwd));
        param.addParam("password", newPwd);
        // captcha_type is fixed at 2, the reset type named on getMobileCaptcha.
        param.addParam("captcha_type", 2);
        request(HttpMethod.POST, resetPwdPath, param, callback);
    }

    /**
     * 第三方登录时客户端检测到uid不存在, 绑定手机号
     */
    public static void bindThirdMobile(String mobile, String captcha, String thirdUid, String thirdToken, int userType, String password, ResponseCallback callback){
        RequestParams params = new RequestParams();
        params.addParam("mobile", mobile);
        params.addParam("captcha", captcha);
        params.addParam("third_uid", thirdUid);
        params.addParam("third_token", thirdToken);
        params.addParam("user_type", userType);
        // A null password leaves the password field out of the request altogether.
        if(null != password) {
            params.addParam("password", PasswordEncoder.encode(PasswordEncoder.encode(password)));
        }
        params.setApiName(thirdBindMobilePath);
        params.setMethod(HttpMethod.POST);
        new ApiRequester().execute(params, callback);
    }

    public static void updateUser(Map<String, String> userInfo, ResponseCallback callback){
        RequestParams params = new RequestParams();
        // Sends only keys that equal a public field name of SSJUser, inherited public fields
        // included; any other key is dropped without notice, and an empty or fully filtered map
        // still posts an empty parameter set.
        Field[] userFields = SSJUser.class.getFields();
        List<String> userFieldNames = new ArrayList<String>();
        for(Field f : userFields){
            userFieldNames.add(f.getName());
        }
        for(String key : userInfo.keySet()){
            if(userFieldNames.contains(key)) {
                params.addParam(key, userInfo.get(key));
            }
        }

        request(HttpMethod.POST, updateByUidPath, params, callback);
    }

    public static void addAddress(SSJAddress address, ResponseCallback callback){
        // The address supplies its own parameters; updateAddress posts the same form to a
        // different path.
        RequestParams params = address.toHttpParameter();
        UserApi.request(HttpMethod.POST, addAddressPath, params, callback);
    }

    public static void getUnreadNoticeNums(ResponseCallback callback){
        RequestParams params = new RequestParams();
        // Notice counts, notice list and notice deletion each send an empty parameter set.
        request(HttpMethod.GET, unreadNoticeNumsPath, params, callback);
    }

    public static void signInWithToken(String token, ResponseCallback callback){
        // Signs in with a token through the v1.0 endpoint, sending no user type.
        RequestParams params = new RequestParams();
        params.addParam("token", token);
        params.setApiName(signInV1Path);
        params.setMethod(HttpMethod.POST);
        new ApiRequester().execute(params, callback);
    }

    public static void deleteAddress(SSJAddress address, ResponseCallback callback){
        RequestParams params = new RequestParams();
        // Only the address id is sent for deletion.
        params.addParam("id", address.id);
        request(HttpMethod.POST, deleteAddressPath, params, callback);
    }

    public static void getNotices(ResponseCallback callback){
        RequestParams params = new RequestParams();
        request(HttpMethod.GET, getNoticePath, params, callback);
    }

    public static void getUserInfo(String uiid, ResponseCallback callback){
        RequestParams parameters = null;
        // With a null uiid, params stay null and no uiid is sent, unlike the notice calls, which
        // pass an empty set.
        if(uiid != null) {
            parameters = new RequestParams();
            parameters.addParam("uiid", uiid);
        }
        request(HttpMethod.GET, getUserInfoPath, parameters, callback);
    }

    public static void updateAddress(SSJAddress address, ResponseCallback callback){
        RequestParams params = address.toHttpParameter();
        request(HttpMethod.POST, updateAddressPath, params, callback);
    }

    public static void deleteNotices(ResponseCallback callback){
        RequestParams params = new RequestParams();
        // Deletion is requested with GET, not POST.
        request(HttpMethod.GET, deleteNoticePath, params, callback);
    }

    public static void addConcern(String uiid, ResponseCallback callback){
        RequestParams params = new RequestParams();
        // Follows the user with this uiid; cancelConcern sends the same field to its own path.
        params.addParam("uiid", uiid);
        request(HttpMethod.POST, addConcernPath, params, callback);
    }

    public static void cancelConcern(String uiid, ResponseCallback callback){
        RequestParams params = new RequestParams();
        params.addParam("uiid", uiid);
        request(HttpMethod.POST, cancelConcernPath, params, callback);
    }
}
