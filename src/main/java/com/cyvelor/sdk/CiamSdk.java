/*
 * Exposes login, registration, SSO, token and profile operations of a remote account service as
 * methods on one process-wide object. Each method puts its arguments into a request object or a
 * one-entry map. It then passes that body and a fixed path to the stored AppClient. App-level
 * calls rely only on the application's registration, while user-level calls also send the caller's
 * access token. Multi-step flows (SMS reset, SMS login, registration, mobile binding and change)
 * return a TidResponse from the first step, and its tid is handed to the next step. init must run
 * before instance(); until then instance() returns null.
 */
package com.cyvelor.sdk;

import com.cyvelor.sdk.model.AppClient;
import com.cyvelor.sdk.model.InitialOidcSso;
import com.cyvelor.sdk.model.OidcToken;
import com.cyvelor.sdk.model.QwyTempToken;
import com.cyvelor.sdk.model.request.AppAccountRequest;
import com.cyvelor.sdk.model.request.BindMobileRequest;
import com.cyvelor.sdk.model.request.BindMobileVerifyRequest;
import com.cyvelor.sdk.model.request.ChangeMobileRequest;
import com.cyvelor.sdk.model.request.ChangeMobileVerifyRequest;
import com.cyvelor.sdk.model.request.ChangeUserInfoRequest;
import com.cyvelor.sdk.model.request.ChangeUserNameDto;
import com.cyvelor.sdk.model.request.ChangeUserPasswordByOldRequest;
import com.cyvelor.sdk.model.request.ChangeUserPasswordRequest;
import com.cyvelor.sdk.model.request.InitialOidcSsoRequest;
import com.cyvelor.sdk.model.request.InitialWebSsoRequest;
import com.cyvelor.sdk.model.request.PasswordLoginRequest;
import com.cyvelor.sdk.model.request.QQLoginRequest;
import com.cyvelor.sdk.model.request.QWYAccountRegisterRequest;
import com.cyvelor.sdk.model.request.QWYLoginRequest;
import com.cyvelor.sdk.model.request.QWYSmsLoginRequest;
import com.cyvelor.sdk.model.request.QWYSmsRequest;
import com.cyvelor.sdk.model.request.QWYTokenValidate;
import com.cyvelor.sdk.model.request.RealNameRequest;
import com.cyvelor.sdk.model.request.ReceiveOidcSsoRequest;
import com.cyvelor.sdk.model.request.RefreshTokenRequest;
import com.cyvelor.sdk.model.request.SmsLoginVerifyRequest;
import com.cyvelor.sdk.model.request.SmsRegisterRequest;
import com.cyvelor.sdk.model.request.SmsRegisterVerifyRequest;
import com.cyvelor.sdk.model.request.SmsRequest;
import com.cyvelor.sdk.model.request.SmsRestPasswordVerifyRequest;
import com.cyvelor.sdk.model.request.TidResponse;
import com.cyvelor.sdk.model.request.UserExistRequest;
import com.cyvelor.sdk.model.request.UserExistResponse;
import com.cyvelor.sdk.model.request.ValidResponse;
import com.cyvelor.sdk.model.request.WechatLoginRequest;
import com.cyvelor.sdk.model.request.WeiboLoginRequest;
import com.cyvelor.sdk.model.response.InitialWebSsoResponse;
import com.cyvelor.sdk.model.response.SuccessResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * API入口类
 */
public class CiamSdk {

    /**
     * Shared singleton; each call to init replaces it with a fresh object, so references obtained
     * earlier from instance() keep the previous AppClient.
     */
    private static CiamSdk instance;
    /**
     * Set only by init and used by every method here to perform the actual remote call and
     * deserialize the reply.
     */
    private AppClient appClient;

    /**
     * 初始化ciamSDK
     * @param appClient 应用的注册信息
     */
    public static void init(AppClient appClient){
        // A new object is built on every init rather than updating the existing one.
        instance = new CiamSdk();
        instance.appClient = appClient;
    }

    /**
     * Returns null if init has not been called yet, so chained calls such as
     * instance().passwordLogin(...) would throw a NullPointerException.
     */
    public static CiamSdk instance(){
        return instance;
    }

    /**
     * App-level call; the reply is deserialized straight into an OidcToken holding the session
     * tokens.
     */
    public OidcToken passwordLogin(String username, String password){
        PasswordLoginRequest request = new PasswordLoginRequest();
        request.setUsername(username);
        request.setPassword(password);
        return appClient.callAppLevelApi("/openapi_v2/app/login/pwd", request, OidcToken.class);
    }

    /**
     * First step of the SMS password reset; the returned tid identifies this attempt and must be
     * passed to smsResetPasswordVerify.
     */
    public TidResponse smsResetPasswordRequest(String mobileNumber){
        SmsRequest request = new SmsRequest();
        request.setMobileNumber(mobileNumber);
        return appClient.callAppLevelApi("/openapi_v2/app/resetpwd/sms/request", request, TidResponse.class);
    }

    /**
     * The tid travels as a separate argument to callAppLevelApi rather than inside the body; the
     * parsed SuccessResponse is discarded, so nothing is returned to the caller.
     */
    public void smsResetPasswordVerify(String password, String smsCode, String tid){
        SmsRestPasswordVerifyRequest request = new SmsRestPasswordVerifyRequest();
        request.setPassword(password);
        request.setVerifyCode(smsCode);
        appClient.callAppLevelApi("/openapi_v2/app/resetpwd/sms/verify", request, SuccessResponse.class, tid);
    }

    /**
     * Same as the three-argument overload, but the body also carries the user name.
     */
    public void smsResetPasswordVerify(String password, String userName, String smsCode, String tid){
        SmsRestPasswordVerifyRequest request = new SmsRestPasswordVerifyRequest();
        request.setPassword(password);
        request.setVerifyCode(smsCode);
        request.setUserName(userName);
        appClient.callAppLevelApi("/openapi_v2/app/resetpwd/sms/verify", request, SuccessResponse.class, tid);
    }

    /**
     * First step of SMS login; pass the returned tid together with the received code to
     * smsLoginVerify.
     */
    public TidResponse smsLoginRequest(String mobileNumber){
        SmsRequest request = new SmsRequest();
        request.setMobileNumber(mobileNumber);
        return appClient.callAppLevelApi("/openapi_v2/app/login/sms/send", request, TidResponse.class);
    }

    /**
     * Completes the SMS login begun by smsLoginRequest; the tid links this code to that earlier
     * send.
     */
    public OidcToken smsLoginVerify(String smsCode,String username, String tid){
        SmsLoginVerifyRequest request = new SmsLoginVerifyRequest();
        request.setSmsCode(smsCode);
        request.setUsername(username);
        return appClient.callAppLevelApi("/openapi_v2/app/login/sms/verify", request, OidcToken.class, tid);
    }

    /**
     * Username and password are sent with the first step, so smsRegisterVerify only needs the SMS
     * code and the tid returned here.
     */
    public TidResponse smsRegisterRequest(String username,String password, String mobileNumber){
        SmsRegisterRequest request = new SmsRegisterRequest();
        request.setMobileNumber(mobileNumber);
        request.setUsername(username);
        request.setPassword(password);
        return appClient.callAppLevelApi("/openapi_v2/app/register/phone/request", request, TidResponse.class);
    }

    /**
     * Finishes registration and returns tokens directly, so no separate login is needed
     * afterwards.
     */
    public OidcToken smsRegisterVerify(String smsCode, String tid){
        SmsRegisterVerifyRequest request = new SmsRegisterVerifyRequest();
        request.setSmsCode(smsCode);
        return appClient.callAppLevelApi("/openapi_v2/app/register/phone/verify", request, OidcToken.class, tid);
    }

    /**
     * Like qqLogin and weiboLogin: a caller-supplied provider user identifier and display name are
     * sent app-level, and an OidcToken comes back.
     */
    public OidcToken wechatLogin(String unionid, String nickname){
        WechatLoginRequest request = new WechatLoginRequest();
        request.setUnionid(unionid);
        request.setNickname(nickname);
        return appClient.callAppLevelApi("/openapi_v2/app/login/weixin", request, OidcToken.class);
    }

    public OidcToken qqLogin(String openid, String nickname){
        QQLoginRequest request = new QQLoginRequest();
        request.setOpenid(openid);
        request.setNickname(nickname);
        return appClient.callAppLevelApi("/openapi_v2/app/login/qq", request, OidcToken.class);
    }

    public OidcToken weiboLogin(String uid, String name){
        WeiboLoginRequest request = new WeiboLoginRequest();
        request.setUid(uid);
        request.setName(name);
        return appClient.callAppLevelApi("/openapi_v2/app/login/weibo", request, OidcToken.class);
    }

    /**
     * User-level call; ssoParams is an untyped Map passed through unchanged in the request body.
     */
    public InitialWebSsoResponse initialWebSso(String access_token,String appid, Map ssoParams){
        InitialWebSsoRequest request = new InitialWebSsoRequest();
        request.setAppid(appid);
        request.setSsoParams(ssoParams);
        return appClient.callUserLevelApi("/openapi_v2/user/sso/web/login",access_token, request, InitialWebSsoResponse.class);
    }

    /**
     * Redeems a code plus tid for tokens; receiveH5Sso has the same body and differs only in the
     * path.
     */
    public OidcToken receiveOidcSso(String code, String tid){
        ReceiveOidcSsoRequest request = new ReceiveOidcSsoRequest();
        request.setCode(code);
        return appClient.callAppLevelApi("/openapi_v2/app/sso/oidc/receive", request, OidcToken.class, tid);
    }

    public OidcToken receiveH5Sso(String code, String tid){
        ReceiveOidcSsoRequest request = new ReceiveOidcSsoRequest();
        request.setCode(code);
        return appClient.callAppLevelApi("/openapi_v2/app/sso/h5/receive", request, OidcToken.class, tid);
    }

    /**
     * Starts an OIDC SSO for the user identified by access_token; compare initialH5Sso, which
     * identifies the user by name at app level.
     */
    public InitialOidcSso initialOidcSso(String access_token, String appId, String targetAppTenantId){
        InitialOidcSsoRequest request = new InitialOidcSsoRequest();
        request.setAppId(appId);
        request.setTargetAppTenantId(targetAppTenantId);
        return appClient.callUserLevelApi("/openapi_v2/user/sso/oidc/initial",access_token, request, InitialOidcSso.class);
    }

    /**
     * App-level variant: no access token, so the user is named explicitly in the request.
     */
    public InitialOidcSso initialH5Sso(String userName, String appId, String targetAppTenantId){
        InitialOidcSsoRequest request = new InitialOidcSsoRequest();
        request.setAppId(appId);
        request.setTargetAppTenantId(targetAppTenantId);
        request.setUserName(userName);
        return appClient.callAppLevelApi("/openapi_v2/app/sso/h5/initial",request, InitialOidcSso.class);
    }

    /**
     * Body is a one-key map; the explicit null tid selects the four-argument callAppLevelApi
     * overload.
     */
    public OidcToken ssoQuickSignUp( String sso_mapping_ticket){
        Map request = new HashMap(1);
        request.put("sso_mapping_ticket",sso_mapping_ticket);
        return appClient.callAppLevelApi("/openapi_v2/app/sso/ssoQuickSignUp", request, OidcToken.class, null);
    }

    /**
     * Sends the same ticket as ssoQuickSignUp, but user-level, so the call carries the signed-in
     * user's access token.
     */
    public OidcToken ssoMappingAccount(String accessToken,String sso_mapping_ticket){
        Map request = new HashMap(1);
        request.put("sso_mapping_ticket",sso_mapping_ticket);
        return appClient.callUserLevelApi("/openapi_v2/user/sso/ssoMappingAccount",accessToken, request, OidcToken.class);
    }

    /**
     * The access token authenticates the call, and the refresh token goes in the body; a new
     * OidcToken is returned.
     */
    public OidcToken refreshToken(String access_token, String refresh_token) {
        RefreshTokenRequest request = new RefreshTokenRequest();
        request.setRefresh_token( refresh_token);
        return appClient.callUserLevelApi( "/openapi_v2/user/oidc/refresh_token",access_token, request, OidcToken.class);
    }

    /**
     * No body is sent, and Void.class is used because the response carries nothing to read.
     */
    public void revokeToken(String access_token) {
        appClient.callUserLevelApi("/openapi_v2/user/revoke",access_token, null, Void.class);
    }

    /**
     * Also sends no body; the service's verdict on the token comes back as a ValidResponse.
     */
    public ValidResponse validToken(String access_token) {
        return appClient.callUserLevelApi("/openapi_v2/user/oidc/valid_token",access_token, null, ValidResponse.class);
    }

    /**
     * Same shape as revokeToken, but calls the revoke_all path.
     */
    public void revokeAllToken(String access_token) {
        appClient.callUserLevelApi("/openapi_v2/user/oidc/revoke_all",access_token, null, Void.class);
    }

    /**
     * Starts binding a mobile number for the signed-in user; the returned tid goes to
     * bindMobileVerify.
     */
    public TidResponse bindMobileRequest(String access_token, String mobileNumber){
        BindMobileRequest request = new BindMobileRequest();
        request.setMobileNumber(mobileNumber);
        return appClient.callUserLevelApi("/openapi_v2/user/bind/mobile/request",access_token, request, TidResponse.class);
    }

    /**
     * Returns an OidcToken, so callers should replace their stored tokens with the ones returned.
     */
    public OidcToken bindMobileVerify(String access_token, String verifyCode, String tid){
        BindMobileVerifyRequest request = new BindMobileVerifyRequest();
        request.setVerifyCode(verifyCode);
        return appClient.callUserLevelApi("/openapi_v2/user/bind/mobile/verify",access_token, request, OidcToken.class, tid);
    }

    /**
     * Step one of four for changing the mobile number: request a code for the current number.
     */
    public TidResponse changeMobileOldRequest(String access_token, String mobileNumber){
        ChangeMobileRequest request = new ChangeMobileRequest();
        request.setMobileNumber(mobileNumber);
        return appClient.callUserLevelApi("/openapi_v2/user/change/mobile/old_request",access_token, request, TidResponse.class);
    }

    /**
     * Step two: verify the code for the current number using the tid from step one; the returned
     * tid feeds changeMobileNewRequest.
     */
    public TidResponse changeMobileOldVerify(String access_token, String verifyCode, String tid){
        ChangeMobileVerifyRequest request = new ChangeMobileVerifyRequest();
        request.setVerifyCode(verifyCode);
        return appClient.callUserLevelApi("/openapi_v2/user/change/mobile/old_verify",access_token, request, TidResponse.class,tid);
    }

    /**
     * Step three: request a code for the new number, passing the tid obtained from
     * changeMobileOldVerify.
     */
    public TidResponse changeMobileNewRequest(String access_token, String mobileNumber, String tid){
        ChangeMobileRequest request = new ChangeMobileRequest();
        request.setMobileNumber(mobileNumber);
        return appClient.callUserLevelApi("/openapi_v2/user/change/mobile/new_request",access_token, request, TidResponse.class, tid);
    }

    /**
     * Step four: verify the new number's code with the tid from step three, which returns fresh
     * tokens.
     */
    public OidcToken changeMobileNewVerify(String access_token, String verifyCode, String tid){
        ChangeMobileVerifyRequest request = new ChangeMobileVerifyRequest();
        request.setVerifyCode(verifyCode);
        return appClient.callUserLevelApi("/openapi_v2/user/change/mobile/new_verify",access_token, request, OidcToken.class, tid);
    }

    /**
     * The caller builds the whole request; the method only adds the path and token.
     */
    public OidcToken changeUserInfo(String access_token,ChangeUserInfoRequest request){
        return appClient.callUserLevelApi("/openapi_v2/user/change/user_info",access_token, request, OidcToken.class);
    }

    /**
     * Parameter order is the reverse of changeUserInfo, and the path is under /openapi_v2/change
     * rather than /openapi_v2/user.
     */
    public OidcToken changeUserInfoByUserName(ChangeUserInfoRequest request,String access_token){
        return appClient.callUserLevelApi("/openapi_v2/change/changeUserInfoByUserName",access_token, request, OidcToken.class);
    }

    /**
     * Passes a null access token and a null response class, and returns nothing.
     */
    public void changeUserInfoByUserName(ChangeUserInfoRequest request){
        appClient.callUserLevelApi("/openapi_v2/change/changeUserInfoByUsername",null, request, null);
    }

    /**
     * The caller-built request is sent with the user's token, and new tokens are returned.
     */
    public OidcToken changePassword(String access_token,ChangeUserPasswordRequest request){
        return appClient.callUserLevelApi("/openapi_v2/user/change/password", access_token, request, OidcToken.class);
    }

    /**
     * App-level call that identifies the user by name and old password instead of an access token.
     */
    public void changePasswordByOld(String userName, String oldPassword, String newPassword) {
        ChangeUserPasswordByOldRequest changeUserPasswordByOldRequest = new ChangeUserPasswordByOldRequest();
        changeUserPasswordByOldRequest.setUserName(userName);
        changeUserPasswordByOldRequest.setOldPassword(oldPassword);
        changeUserPasswordByOldRequest.setNewPassword(newPassword);
        appClient.callAppLevelApi("/openapi_v2/change/password_by_old", changeUserPasswordByOldRequest, Void.class);
    }

    /**
     * Sends the caller-built real-name request with the user's token and returns new tokens.
     */
    public OidcToken realName(String access_token, RealNameRequest request){
        return appClient.callUserLevelApi("/openapi_v2/user/identify/real_name",access_token, request, OidcToken.class);
    }

    /**
     * App-level lookup; the criteria come entirely from the caller-built request.
     */
    public UserExistResponse userExist(UserExistRequest userExistRequest){
        return appClient.callAppLevelApi("/openapi_v2/change/user/exist",userExistRequest, UserExistResponse.class);
    }

    /**
     * Deletes the account named by username using only the app registration, with no user token.
     */
    public void  removeAppAccount(String username){
        AppAccountRequest accountRequest=new AppAccountRequest();
        accountRequest.setUsername(username);
        appClient.callAppLevelApi("/openapi_v2/account/deleteAccount",accountRequest, Void.class);
    }

    /**
     * codeType is passed through unchanged; the returned tid identifies the SMS that was sent.
     */
    public TidResponse sendQWYSms(String userMobile,String codeType){
        QWYSmsRequest qwySmsRequest=new QWYSmsRequest();
        qwySmsRequest.setCodeType(codeType);
        qwySmsRequest.setUserMobile(userMobile);
        return appClient.callAppLevelApi("/openapi_v2/account/sendQwySms",qwySmsRequest, TidResponse.class);
    }

    /**
     * The request is passed through as given, and no response body is read.
     */
    public void registerQWYAccount(QWYAccountRegisterRequest request){
        appClient.callAppLevelApi("/openapi_v2/account/registerQWYAccount",request, Void.class);
    }

    /**
     * Password login that returns tokens; the request object is passed through unchanged.
     */
    public OidcToken passwordLoginQWYAndBing(QWYLoginRequest qwyLoginRequest){
        return appClient.callAppLevelApi("/openapi_v2/account/passwordLoginQWYAndBing",qwyLoginRequest, OidcToken.class);
    }

    /**
     * SMS-code counterpart of passwordLoginQWYAndBing, passing its request object through
     * unchanged.
     */
    public OidcToken smsCodeLoginQWYAndBing(QWYSmsLoginRequest qwySmsLoginRequest){
        return appClient.callAppLevelApi("/openapi_v2/account/smsCodeLoginQWYAndBing",qwySmsLoginRequest, OidcToken.class);
    }
    /**
     * The access token is sent both as the call's credential and as the request body.
     */
    public OidcToken unbound( String access_token){
        return appClient.callUserLevelApi("/openapi_v2/account/unbound",access_token,access_token, OidcToken.class);
    }

    /**
     * App-level call whose reply is read as a QwyTempToken rather than an OidcToken.
     */
    public QwyTempToken qwyTokenValidate(QWYTokenValidate token){
        return appClient.callAppLevelApi("/openapi_v2/account/validateToken",token, QwyTempToken.class);
    }

    /**
     * User-level call that returns an OidcToken, so callers should store the tokens it returns.
     */
    public OidcToken changeUserName(String accessToken,ChangeUserNameDto changeUserNameDto){
        return appClient.callUserLevelApi("/openapi_v2/user/change/username",accessToken, changeUserNameDto, OidcToken.class);
    }
}
