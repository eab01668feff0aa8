/*
 * Runs each CiamSdk operation against a CiamServerStub that is started once, on a free local port,
 * before all tests. Every test instance takes a fresh name and mobile from a static counter, so
 * users left by earlier tests do not clash with the stub's unique-name check. Helpers chain the
 * common steps: register sends the SMS register request and verifies it with the code the stub
 * recorded, and user turns a token into the username that validToken reports. Refusals are checked
 * by the HTTP status that AppClient puts at the start of its exception message.
 */
package com.cyvelor.sdk;

import com.cyvelor.sdk.model.*;
import com.cyvelor.sdk.model.request.*;
import com.cyvelor.stub.CiamServerStub;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** A test a job, against the stand-in server; each with its own user and mobile. */
class CiamSdkTest {

    static CiamServerStub server;
    static int count;
    /**
     * Taken when each test instance is built, which JUnit does after the static start has already
     * run init.
     */
    CiamSdk sdk = CiamSdk.instance();
    /**
     * JUnit builds one instance per test by default, so these run once per test; with count 3 they
     * give user3 and mobile 13800003.
     */
    String name = "user" + ++count, mobile = "1380000" + count;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, and init reads the bound port back from the
        // server's address.
        server = new CiamServerStub(0, "app", "secret");
        init("secret");
    }

    /**
     * Points CiamSdk at the running stub under app id "app"; any secret other than "secret" makes
     * every call fail the stub's app check.
     */
    static void init(String appSecret) {
        AppClient appClient = new AppClient();
        appClient.setServerUrl("http://localhost:" + server.server.getAddress().getPort());
        appClient.setAppId("app");
        appClient.setAppSecret(appSecret);
        CiamSdk.init(appClient);
    }

    /** Registers name, with mobile and the password "pw". */
    OidcToken register() {
        // The stub drops a tid's step once it has been used, so each verify needs the tid from its
        // own request.
        String tid = sdk.smsRegisterRequest(name, "pw", mobile).getTid();
        return sdk.smsRegisterVerify(code(mobile), tid);
    }

    String access() {
        return register().getAccess_token();
    }

    String code(String mobile) {
        // Reads the last code the stub sent to this mobile; a later send overwrites it, so call
        // this right after the matching request.
        return server.smsCodes.get(mobile);
    }

    String login(String password) {
        return user(sdk.passwordLogin(name, password));
    }

    String user(OidcToken token) {
        return sdk.validToken(token.getAccess_token()).getUsername();
    }

    CiamServerStub.User stored(String name) {
        // Reads the stub's user list directly, to check server state that the SDK calls do not
        // return.
        return server.users.stream().filter(u -> u.name.equals(name)).findFirst().orElseThrow();
    }

    static void fails(int status, Executable call) {
        // A 401 refusal arrives as "HTTP 401: ..." in the IllegalStateException message, which
        // this prefix check matches.
        assertTrue(assertThrows(IllegalStateException.class, call).getMessage().startsWith("HTTP " + status));
    }

    @Test
    void initSetsTheAppClientOfInstance() {
        init("wrong");
        fails(401, () -> CiamSdk.instance().userExist(new UserExistRequest()));
        // Restores the right secret for the tests that run after this one.
        init("secret");
    }

    @Test
    void passwordLogin() {
        register();
        assertEquals(name, login("pw"));
    }

    @Test
    void resetPasswordBySms() {
        register();
        String tid = sdk.smsResetPasswordRequest(mobile).getTid();
        sdk.smsResetPasswordVerify("pw2", code(mobile), tid);
        // The first tid was removed when it was used, so the second reset, through the overload
        // that also takes the user name, needs a fresh request.
        tid = sdk.smsResetPasswordRequest(mobile).getTid();
        sdk.smsResetPasswordVerify("pw3", name, code(mobile), tid);
        assertEquals(name, login("pw3"));
    }

    @Test
    void smsLogin() {
        register();
        String tid = sdk.smsLoginRequest(mobile).getTid();
        assertEquals(name, user(sdk.smsLoginVerify(code(mobile), name, tid)));
    }

    @Test
    void registerBySms() {
        assertEquals(name, user(register()));
    }

    @Test
    void socialLogin() {
        // The stub names a social user by prefixing the external id, so user5 logs in as
        // weixin_user5.
        assertEquals("weixin_" + name, user(sdk.wechatLogin(name, "nick")));
        assertEquals("qq_" + name, user(sdk.qqLogin(name, "nick")));
        assertEquals("weibo_" + name, user(sdk.weiboLogin(name, "nick")));
    }

    @Test
    void webSso() {
        String[] url = sdk.initialWebSso(access(), "a", Map.of("redirect_uri", "https://a/b")).getUrl().split("[?=&]");
        assertEquals("https://a/b", url[0]);
        assertEquals(name, user(sdk.receiveOidcSso(url[2], url[4])));
    }

    @Test
    void oidcSso() {
        InitialOidcSso sso = sdk.initialOidcSso(access(), "a", "b");
        assertEquals(name, user(sdk.receiveOidcSso(sso.getCode(), sso.getTid())));
    }

    @Test
    void h5Sso() {
        register();
        InitialOidcSso sso = sdk.initialH5Sso(name, "a", "b");
        assertEquals(name, user(sdk.receiveH5Sso(sso.getCode(), sso.getTid())));
    }

    @Test
    void ssoQuickSignUp() {
        InitialOidcSso sso = sdk.initialOidcSso(access(), "a", "b");
        // The SSO code doubles as the mapping ticket, and the stub matches it against steps stored
        // without a body.
        assertEquals(name, user(sdk.ssoQuickSignUp(sso.getCode())));
    }

    @Test
    void ssoMappingAccount() {
        InitialOidcSso sso = sdk.initialOidcSso(access(), "a", "b");
        // The token that comes back belongs to the calling QQ user, not to the user who started
        // the SSO.
        String caller = sdk.qqLogin(name, "nick").getAccess_token();
        assertEquals("qq_" + name, user(sdk.ssoMappingAccount(caller, sso.getCode())));
    }

    @Test
    void refreshToken() {
        OidcToken token = register();
        assertEquals(name, user(sdk.refreshToken(token.getAccess_token(), token.getRefresh_token())));
        // The stub drops the old access token on refresh, so that token no longer names a user.
        assertNull(user(token));
    }

    @Test
    void revokeToken() {
        OidcToken token = register();
        sdk.revokeToken(token.getAccess_token());
        assertNull(user(token));
    }

    @Test
    void validToken() {
        assertTrue(sdk.validToken(access()).isValid());
        assertFalse(sdk.validToken("dead").isValid());
    }

    @Test
    void revokeAllToken() {
        OidcToken token = register();
        // A second login's token revokes every token of the user, including the one from
        // registration.
        sdk.revokeAllToken(sdk.passwordLogin(name, "pw").getAccess_token());
        assertNull(user(token));
    }

    @Test
    void bindMobile() {
        String access = sdk.qqLogin(name, "nick").getAccess_token();
        String tid = sdk.bindMobileRequest(access, mobile).getTid();
        sdk.bindMobileVerify(access, code(mobile), tid);
        assertEquals(mobile, stored("qq_" + name).mobile);
    }

    @Test
    void changeMobile() {
        // Each step's tid feeds the next: the old-number verify returns a tid with no code, which
        // the new-number request consumes. With count 7 the new number is 138000079.
        String access = access(), tid = sdk.changeMobileOldRequest(access, mobile).getTid();
        tid = sdk.changeMobileOldVerify(access, code(mobile), tid).getTid();
        tid = sdk.changeMobileNewRequest(access, mobile + "9", tid).getTid();
        sdk.changeMobileNewVerify(access, code(mobile + "9"), tid);
        assertEquals(mobile + "9", stored(name).mobile);
    }

    @Test
    void changeUserInfo() {
        ChangeUserInfoRequest request = new ChangeUserInfoRequest();
        request.setNickname("nick");
        sdk.changeUserInfo(access(), request);
        assertEquals("nick", stored(name).nickname);
    }

    @Test
    void changeUserInfoByUserName() {
        ChangeUserInfoRequest request = new ChangeUserInfoRequest();
        request.setUserName(name);
        request.setNickname("a");
        sdk.changeUserInfoByUserName(request, access());
        assertEquals("a", stored(name).nickname);
        request.setNickname("b");
        sdk.changeUserInfoByUserName(request);
        assertEquals("b", stored(name).nickname);
    }

    @Test
    void changePassword() {
        ChangeUserPasswordRequest request = new ChangeUserPasswordRequest();
        request.setOldPassword("pw");
        request.setNewPassword("pw2");
        sdk.changePassword(access(), request);
        assertEquals(name, login("pw2"));
    }

    @Test
    void changePasswordByOld() {
        register();
        sdk.changePasswordByOld(name, "pw", "pw2");
        assertEquals(name, login("pw2"));
    }

    @Test
    void realName() {
        RealNameRequest request = new RealNameRequest();
        request.setRealName("Real");
        request.setIdCardNo("110101");
        sdk.realName(access(), request);
        assertEquals("110101", stored(name).idCardNo);
    }

    @Test
    void userExist() {
        UserExistRequest request = new UserExistRequest();
        request.setUsername(name);
        register();
        assertTrue(sdk.userExist(request).isExist());
    }

    @Test
    void removeAppAccount() {
        register();
        sdk.removeAppAccount(name);
        // Once the account is removed, the stub finds no matching user, so password login answers
        // 401.
        fails(401, () -> login("pw"));
    }

    @Test
    void qwyRegisterThenPasswordLoginAndBind() {
        QWYAccountRegisterRequest register = new QWYAccountRegisterRequest();
        // Here the tid travels inside the request body instead of as a separate argument.
        register.setTid(sdk.sendQWYSms(mobile, "register").getTid());
        register.setUserMobile(mobile);
        register.setPassword("pw");
        register.setSmsCode(code(mobile));
        sdk.registerQWYAccount(register);
        QWYLoginRequest request = new QWYLoginRequest();
        request.setUserMobile(mobile);
        request.setPassword("pw");
        // The stub uses the mobile number as the name of the account it registers.
        assertEquals(mobile, user(sdk.passwordLoginQWYAndBing(request)));
    }

    @Test
    void qwySmsLoginAndBindThenUnbind() {
        register();
        QWYSmsLoginRequest request = new QWYSmsLoginRequest();
        request.setTid(sdk.sendQWYSms(mobile, "login").getTid());
        request.setUserMobile(mobile);
        request.setSmsCode(code(mobile));
        OidcToken token = sdk.smsCodeLoginQWYAndBing(request);
        assertTrue(stored(name).bound);
        sdk.unbound(token.getAccess_token());
        assertFalse(stored(name).bound);
    }

    @Test
    void qwyTokenValidate() {
        QWYTokenValidate token = new QWYTokenValidate();
        token.setToken(access());
        assertNotNull(sdk.qwyTokenValidate(token).getTempToken());
    }

    @Test
    void changeUserName() {
        ChangeUserNameDto dto = new ChangeUserNameDto();
        dto.setUserName(name + "x");
        assertEquals(name + "x", user(sdk.changeUserName(access(), dto)));
    }

    @Test
    void refusalsCarryTheServerStatus() {
        register();
        fails(401, () -> login("wrong"));
        // A wrong password gives 401 and a wrong SMS code gives 400, and both show up through the
        // message prefix.
        fails(400, () -> sdk.smsLoginVerify("wrong", name, sdk.smsLoginRequest(mobile).getTid()));
    }
}
