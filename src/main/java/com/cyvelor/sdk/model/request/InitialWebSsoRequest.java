/*
 * Pairs an appid with an untyped map of SSO parameters.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

import java.util.Map;

@Data
public class InitialWebSsoRequest {
    private String appid;
    private Map ssoParams;
}
