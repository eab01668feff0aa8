/*
 * Drives the SDK end to end from the command line: it builds an AppClient from the first three
 * arguments and calls CiamSdk.init before CiamSdk.instance. To finish registration it reads the
 * SMS code typed on standard input.
 */
package com.cyvelor.sdk;

import com.cyvelor.sdk.model.AppClient;
import com.cyvelor.sdk.model.OidcToken;

import java.util.Scanner;

/** Registers a user by SMS, logs in, then validates, refreshes and revokes the token. */
public class CiamSdkExample {

    /** Arguments: serverUrl appId appSecret username password mobile. */
    public static void main(String[] args) {
        AppClient appClient = new AppClient();
        appClient.setServerUrl(args[0]);
        appClient.setAppId(args[1]);
        appClient.setAppSecret(args[2]);
        CiamSdk.init(appClient);
        CiamSdk sdk = CiamSdk.instance();

        // This tid must go with the typed code to the verify call, so that the code is matched to
        // this request.
        String tid = sdk.smsRegisterRequest(args[3], args[4], args[5]).getTid();
        System.out.print("SMS code sent to " + args[5] + ": ");
        System.out.println(sdk.smsRegisterVerify(new Scanner(System.in).nextLine().trim(), tid));
        OidcToken token = sdk.passwordLogin(args[3], args[4]);
        System.out.println(token);
        System.out.println(sdk.validToken(token.getAccess_token()));
        OidcToken refreshed = sdk.refreshToken(token.getAccess_token(), token.getRefresh_token());
        System.out.println(refreshed);
        sdk.revokeToken(refreshed.getAccess_token());
        // This check runs on the revoked token, so the output shows what the server reports for it
        // after revoke.
        System.out.println(sdk.validToken(refreshed.getAccess_token()));
    }
}
