package com.cyvelor.sdk;

import com.cyvelor.sdk.model.AppClient;
import com.cyvelor.sdk.model.OidcToken;
import com.cyvelor.sdk.model.request.TidResponse;

import java.util.Scanner;

/**
 * Example: registers a user by SMS, logs in, then validates, refreshes and revokes the token.
 * Arguments: serverUrl appId appSecret username password mobile.
 */
public class CiamSdkExample {

    public static void main(String[] args) {
        AppClient appClient = new AppClient();
        appClient.setServerUrl(args[0]);
        appClient.setAppId(args[1]);
        appClient.setAppSecret(args[2]);
        CiamSdk.init(appClient);
        CiamSdk sdk = CiamSdk.instance();

        TidResponse tid = sdk.smsRegisterRequest(args[3], args[4], args[5]);
        System.out.println("register request: " + tid);
        System.out.print("SMS code sent to " + args[5] + ": ");
        String code = new Scanner(System.in).nextLine().trim();
        System.out.println("register verify: " + sdk.smsRegisterVerify(code, tid.getTid()));
        OidcToken token = sdk.passwordLogin(args[3], args[4]);
        System.out.println("password login: " + token);
        System.out.println("valid token: " + sdk.validToken(token.getAccess_token()));
        OidcToken refreshed = sdk.refreshToken(token.getAccess_token(), token.getRefresh_token());
        System.out.println("refresh token: " + refreshed);
        sdk.revokeToken(refreshed.getAccess_token());
        System.out.println("revoked; valid token: " + sdk.validToken(refreshed.getAccess_token()));
    }
}
