/*
 * Serves every request under /openapi_v2/ from one JDK HttpServer handler, keeping users, tokens,
 * refresh tokens, SMS codes and pending tid steps in in-memory collections. Each request first has
 * its X-App-Id and X-App-Secret headers checked, then its Bearer token resolved to a user, and a
 * switch on the path picks the action. A tid step is removed on its first correct use. SMS codes
 * are random six-digit strings printed to standard output. Failures return a JSON error with the
 * chosen status, or 400 for any other runtime exception.
 */
package com.cyvelor.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.function.Predicate;

/**
 * Stand-in for the CIAM server, not the real one: an in-memory server for every path CiamSdk calls, so that
 * the SDK's code can run. It prints the SMS codes.
 */
public class CiamServerStub {

    public static class User {
        public String name, password, mobile, nickname, realName, idCardNo;
        public boolean bound;
    }

    /** A tid's code (none after old_verify), its user and the body sent with it. */
    record Step(String code, User user, JsonNode body) {}

    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final ObjectMapper JSON = new ObjectMapper();
    private final String appId, appSecret;
    public final HttpServer server;
    public final List<User> users = new ArrayList<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, Step> tids = new HashMap<>();

    public CiamServerStub(int port, String appId, String appSecret) throws IOException {
        this.appId = appId;
        this.appSecret = appSecret;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/openapi_v2/", this::serve);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new CiamServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "demo-app", args.length > 2 ? args[2] : "demo-secret");
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = exchange.getRequestURI().getPath().substring("/openapi_v2/".length());
            answer = answer(path, exchange.getRequestHeaders(), JSON.readTree(exchange.getRequestBody()));
        } catch (RuntimeException e) {
            status = e instanceof Fail fail ? fail.status : 400;
            answer = Map.of("error", String.valueOf(e.getMessage()));
        }
        byte[] bytes = JSON.writeValueAsBytes(answer);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Object answer(String path, Headers headers, JsonNode b) {
        check(appId.equals(headers.getFirst("X-App-Id")) && appSecret.equals(headers.getFirst("X-App-Secret")),
                401, "unknown app");
        String access = String.valueOf(headers.getFirst("Authorization")).replaceFirst("^Bearer ", "");
        User me = tokens.get(access);
        boolean userLevel = path.startsWith("user/") && !path.equals("user/oidc/valid_token")
                || path.equals("change/changeUserInfoByUserName") || path.equals("account/unbound");
        check(me != null || !userLevel, 401, "no live token");
        String tid = headers.getFirst("X-Tid");
        return switch (path) {
            case "app/login/pwd" -> token(login(s(b, "username"), s(b, "password")));
            case "app/resetpwd/sms/request", "app/login/sms/send" ->
                    sms(s(b, "mobileNumber"), find(u -> is(u.mobile, s(b, "mobileNumber")), 404), b);
            case "app/resetpwd/sms/verify" -> {
                take(tid, s(b, "verifyCode")).user.password = s(b, "password");
                yield Map.of("success", true);
            }
            case "app/login/sms/verify" -> token(take(tid, s(b, "smsCode")).user);
            case "app/register/phone/request" -> {
                free(s(b, "username"));
                yield sms(s(b, "mobileNumber"), null, b);
            }
            case "app/register/phone/verify" -> {
                JsonNode request = take(tid, s(b, "smsCode")).body;
                yield token(create(s(request, "username"), s(request, "password"), s(request, "mobileNumber")));
            }
            case "app/login/weixin" -> social("weixin_" + s(b, "unionid"), s(b, "nickname"));
            case "app/login/qq" -> social("qq_" + s(b, "openid"), s(b, "nickname"));
            case "app/login/weibo" -> social("weibo_" + s(b, "uid"), s(b, "name"));
            case "user/sso/web/login" -> {
                Map<String, String> sso = sso(me);
                yield Map.of("url", s(b.path("ssoParams"), "redirect_uri")
                        + "?code=" + sso.get("code") + "&tid=" + sso.get("tid"));
            }
            case "user/sso/oidc/initial" -> sso(me);
            case "app/sso/h5/initial" -> sso(find(u -> is(u.name, s(b, "userName")), 404));
            case "app/sso/oidc/receive", "app/sso/h5/receive" -> token(take(tid, s(b, "code")).user);
            case "app/sso/ssoQuickSignUp" -> token(ticket(s(b, "sso_mapping_ticket")).user);
            case "user/sso/ssoMappingAccount" -> { ticket(s(b, "sso_mapping_ticket")); yield token(me); }
            case "user/oidc/refresh_token" -> {
                check(is(refreshTokens.get(access), s(b, "refresh_token")), 400, "not this token's refresh token");
                tokens.remove(access);
                yield token(me);
            }
            case "user/revoke" -> { tokens.remove(access); yield null; }
            case "user/oidc/valid_token" -> me == null ? Map.of("valid", false) : Map.of("valid", true, "username", me.name);
            case "user/oidc/revoke_all" -> { tokens.values().removeIf(u -> u == me); yield null; }
            case "user/bind/mobile/request" -> sms(s(b, "mobileNumber"), me, b);
            case "user/bind/mobile/verify", "user/change/mobile/new_verify" -> {
                me.mobile = s(take(tid, s(b, "verifyCode")).body, "mobileNumber");
                yield token(me);
            }
            case "user/change/mobile/old_request" -> sms(me.mobile, me, b);
            case "user/change/mobile/old_verify" -> {
                take(tid, s(b, "verifyCode"));
                yield tid(null, me, b);
            }
            case "user/change/mobile/new_request" -> {
                take(tid, null);
                yield sms(s(b, "mobileNumber"), me, b);
            }
            case "user/change/user_info" -> { me.nickname = s(b, "nickname"); yield token(me); }
            case "change/changeUserInfoByUserName", "change/changeUserInfoByUsername" -> {
                User user = find(u -> is(u.name, s(b, "userName")), 404);
                user.nickname = s(b, "nickname");
                yield token(user);
            }
            case "user/change/password", "change/password_by_old" -> {
                login(me == null ? s(b, "userName") : me.name, s(b, "oldPassword")).password = s(b, "newPassword");
                yield me == null ? null : token(me);
            }
            case "user/identify/real_name" -> {
                me.realName = s(b, "realName");
                me.idCardNo = s(b, "idCardNo");
                yield token(me);
            }
            case "change/user/exist" -> Map.of("exist", users.stream().anyMatch(u -> is(u.name, s(b, "username"))));
            case "account/deleteAccount" -> {
                User user = find(u -> is(u.name, s(b, "username")), 404);
                users.remove(user);
                tokens.values().removeIf(u -> u == user);
                yield null;
            }
            case "account/sendQwySms" -> sms(s(b, "userMobile"), null, b);
            case "account/registerQWYAccount" -> {
                String mobile = s(take(s(b, "tid"), s(b, "smsCode")).body, "userMobile");
                create(mobile, s(b, "password"), mobile);
                yield null;
            }
            case "account/passwordLoginQWYAndBing" ->
                    bind(find(u -> is(u.mobile, s(b, "userMobile")) && is(u.password, s(b, "password")), 401), true);
            case "account/smsCodeLoginQWYAndBing" -> {
                String mobile = s(take(s(b, "tid"), s(b, "smsCode")).body, "userMobile");
                yield bind(find(u -> is(u.mobile, mobile), 404), true);
            }
            case "account/unbound" -> bind(me, false);
            case "account/validateToken" -> {
                check(tokens.containsKey(s(b, "token")), 401, "no live token");
                yield Map.of("tempToken", UUID.randomUUID().toString());
            }
            case "user/change/username" -> { me.name = free(s(b, "userName")); yield token(me); }
            default -> throw new Fail(404, path);
        };
    }

    private static String s(JsonNode body, String field) {
        return body.path(field).asText(null);
    }

    private static boolean is(String value, String wanted) {
        return value != null && value.equals(wanted);
    }

    private static void check(boolean ok, int status, String message) {
        if (!ok) {
            throw new Fail(status, message);
        }
    }

    private User find(Predicate<User> which, int status) {
        return users.stream().filter(which).findFirst().orElseThrow(() -> new Fail(status, "no such user"));
    }

    private User login(String name, String password) {
        return find(u -> is(u.name, name) && is(u.password, password), 401);
    }

    private String free(String name) {
        check(name != null && users.stream().noneMatch(u -> is(u.name, name)), 409, "user name taken");
        return name;
    }

    private User create(String name, String password, String mobile) {
        User user = new User();
        user.name = free(name);
        user.password = password;
        user.mobile = mobile;
        users.add(user);
        return user;
    }

    private Map<String, String> social(String name, String nickname) {
        User user = users.stream().filter(u -> is(u.name, name)).findFirst().orElseGet(() -> create(name, null, null));
        user.nickname = nickname;
        return token(user);
    }

    private Map<String, String> bind(User user, boolean bound) {
        user.bound = bound;
        return token(user);
    }

    private Map<String, String> token(User user) {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        tokens.put(access, user);
        refreshTokens.put(access, refresh);
        return Map.of("access_token", access, "refresh_token", refresh);
    }

    private Map<String, String> tid(String code, User user, JsonNode body) {
        String tid = UUID.randomUUID().toString();
        tids.put(tid, new Step(code, user, body));
        return Map.of("tid", tid);
    }

    private Map<String, String> sms(String mobile, User user, JsonNode body) {
        String code = String.format("%06d", new Random().nextInt(1_000_000));
        smsCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return tid(code, user, body);
    }

    /** An SSO code is kept as a step with no body. */
    private Map<String, String> sso(User user) {
        String code = UUID.randomUUID().toString();
        return Map.of("code", code, "tid", tid(code, user, null).get("tid"));
    }

    private Step ticket(String ticket) {
        return take(tids.keySet().stream().filter(tid -> tids.get(tid).body == null && is(tids.get(tid).code, ticket))
                .findFirst().orElse(null), ticket);
    }

    private Step take(String tid, String code) {
        Step step = tids.get(tid);
        check(step != null && Objects.equals(step.code, code), 400, "wrong code or tid");
        return tids.remove(tid);
    }
}
