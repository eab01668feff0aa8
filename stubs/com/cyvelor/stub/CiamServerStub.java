package com.cyvelor.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Stand-in for the CIAM server, not the real one: a plain in-memory server that serves every path CiamSdk
 * calls, so that the SDK's own code can run. It computes each answer from what it is sent, prints each SMS
 * instead of sending it, and keeps nothing across restarts.
 */
public class CiamServerStub {

    public static class User {
        public String name, password, mobile, nickname, realName, idCardNo;
        public boolean bound;
    }

    /** What a tid remembers: the code, the path that issued it, its user and the body of that call. */
    record Step(String code, String path, User user, JsonNode body) {}

    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final ObjectMapper JSON = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    private final String appId, appSecret;
    public final HttpServer server;
    public final List<User> users = new ArrayList<>();
    /** The last SMS code sent to each mobile. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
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
        CiamServerStub stub = new CiamServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "demo-app", args.length > 2 ? args[2] : "demo-secret");
        System.out.println("CIAM stand-in on http://localhost:" + stub.server.getAddress().getPort());
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = answer(exchange.getRequestURI().getPath().substring("/openapi_v2/".length()),
                    exchange.getRequestHeaders(), JSON.readTree(exchange.getRequestBody()));
        } catch (RuntimeException e) {
            status = e instanceof Fail fail ? fail.status : 400;
            answer = Map.of("error", String.valueOf(e.getMessage()));
        }
        byte[] bytes = JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Object answer(String path, Headers headers, JsonNode b) {
        if (!appId.equals(headers.getFirst("X-App-Id")) || !appSecret.equals(headers.getFirst("X-App-Secret"))) {
            throw new Fail(401, "unknown app");
        }
        String authorization = headers.getFirst("Authorization");
        String access = authorization == null ? null : authorization.replaceFirst("^Bearer ", "");
        User me = access == null ? null : tokens.get(access);
        boolean userLevel = path.startsWith("user/") && !path.equals("user/oidc/valid_token")
                || path.equals("change/changeUserInfoByUserName") || path.equals("account/unbound");
        if (userLevel && me == null) {
            throw new Fail(401, "no live access token");
        }
        String tid = headers.getFirst("X-Tid");
        return switch (path) {
            case "app/login/pwd" -> token(login(s(b, "username"), s(b, "password")));
            case "app/resetpwd/sms/request", "app/login/sms/send" ->
                    sms(s(b, "mobileNumber"), path, find(u -> is(u.mobile, s(b, "mobileNumber")), 404), b);
            case "app/resetpwd/sms/verify" -> {
                User user = take(tid, "app/resetpwd/sms/request", s(b, "verifyCode")).user;
                if (s(b, "userName") != null && !is(user.name, s(b, "userName"))) {
                    throw new Fail(400, "not the user of this tid");
                }
                user.password = s(b, "password");
                yield Map.of("success", true);
            }
            case "app/login/sms/verify" -> token(take(tid, "app/login/sms/send", s(b, "smsCode")).user);
            case "app/register/phone/request" -> {
                free(s(b, "username"));
                yield sms(s(b, "mobileNumber"), path, null, b);
            }
            case "app/register/phone/verify" -> {
                JsonNode request = take(tid, "app/register/phone/request", s(b, "smsCode")).body;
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
            case "app/sso/oidc/receive", "app/sso/h5/receive" -> token(take(tid, "sso", s(b, "code")).user);
            case "app/sso/ssoQuickSignUp" -> token(ticket(s(b, "sso_mapping_ticket")).user);
            case "user/sso/ssoMappingAccount" -> {
                ticket(s(b, "sso_mapping_ticket"));
                yield token(me);
            }
            case "user/oidc/refresh_token" -> {
                if (!is(refreshTokens.get(access), s(b, "refresh_token"))) {
                    throw new Fail(400, "not the refresh token of this access token");
                }
                tokens.remove(access);
                yield token(me);
            }
            case "user/revoke" -> {
                tokens.remove(access);
                yield null;
            }
            case "user/oidc/valid_token" -> me == null ? Map.of("valid", false) : Map.of("valid", true, "username", me.name);
            case "user/oidc/revoke_all" -> {
                tokens.values().removeIf(u -> u == me);
                yield null;
            }
            case "user/bind/mobile/request" -> sms(s(b, "mobileNumber"), path, me, b);
            case "user/bind/mobile/verify", "user/change/mobile/new_verify" -> {
                me.mobile = s(take(tid, path.replace("verify", "request"), s(b, "verifyCode")).body, "mobileNumber");
                yield token(me);
            }
            case "user/change/mobile/old_request" -> {
                if (!is(me.mobile, s(b, "mobileNumber"))) {
                    throw new Fail(400, "not the user's mobile");
                }
                yield sms(me.mobile, path, me, b);
            }
            case "user/change/mobile/old_verify" -> {
                take(tid, "user/change/mobile/old_request", s(b, "verifyCode"));
                yield tid(null, path, me, b);
            }
            case "user/change/mobile/new_request" -> {
                take(tid, "user/change/mobile/old_verify", null);
                yield sms(s(b, "mobileNumber"), path, me, b);
            }
            case "user/change/user_info" -> {
                me.nickname = s(b, "nickname");
                yield token(me);
            }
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
            case "account/sendQwySms" -> sms(s(b, "userMobile"), path, null, b);
            case "account/registerQWYAccount" -> {
                String mobile = s(take(s(b, "tid"), "account/sendQwySms", s(b, "smsCode")).body, "userMobile");
                create(mobile, s(b, "password"), mobile);
                yield null;
            }
            case "account/passwordLoginQWYAndBing" -> bind(
                    find(u -> is(u.mobile, s(b, "userMobile")) && is(u.password, s(b, "password")), 401), true);
            case "account/smsCodeLoginQWYAndBing" -> {
                String mobile = s(take(s(b, "tid"), "account/sendQwySms", s(b, "smsCode")).body, "userMobile");
                yield bind(find(u -> is(u.mobile, mobile), 404), true);
            }
            case "account/unbound" -> bind(me, false);
            case "account/validateToken" -> {
                if (!tokens.containsKey(s(b, "token"))) {
                    throw new Fail(401, "no live access token");
                }
                yield Map.of("tempToken", UUID.randomUUID().toString());
            }
            case "user/change/username" -> {
                me.name = free(s(b, "userName"));
                yield token(me);
            }
            default -> throw new Fail(404, "no such path: " + path);
        };
    }

    private static String s(JsonNode body, String field) {
        return body.path(field).asText(null);
    }

    private static boolean is(String value, String wanted) {
        return value != null && value.equals(wanted);
    }

    private User find(Predicate<User> which, int status) {
        return users.stream().filter(which).findFirst().orElseThrow(() -> new Fail(status, "no such user"));
    }

    private User login(String name, String password) {
        return find(u -> is(u.name, name) && is(u.password, password), 401);
    }

    private String free(String name) {
        if (name == null || users.stream().anyMatch(u -> is(u.name, name))) {
            throw new Fail(409, "user name taken: " + name);
        }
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

    private Map<String, String> tid(String code, String path, User user, JsonNode body) {
        String tid = UUID.randomUUID().toString();
        tids.put(tid, new Step(code, path, user, body));
        return Map.of("tid", tid);
    }

    private Map<String, String> sms(String mobile, String path, User user, JsonNode body) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return tid(code, path, user, body);
    }

    /** An SSO code for the user, remembered under a new tid as a step of the path "sso". */
    private Map<String, String> sso(User user) {
        String code = UUID.randomUUID().toString();
        return Map.of("code", code, "tid", tid(code, "sso", user, null).get("tid"));
    }

    private Step ticket(String ticket) {
        return tids.entrySet().stream().filter(e -> e.getValue().path.equals("sso") && is(e.getValue().code, ticket))
                .findFirst().map(e -> take(e.getKey(), "sso", ticket)).orElseThrow(() -> new Fail(400, "no live ticket"));
    }

    /** Uses up the tid when it was issued by that path with that code. */
    private Step take(String tid, String path, String code) {
        Step step = tids.get(tid);
        if (step == null || !step.path.equals(path) || !Objects.equals(step.code, code)) {
            throw new Fail(400, "wrong code or tid");
        }
        return tids.remove(tid);
    }
}
