/*
 * Carries the app id, the target app tenant id and a user name.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class InitialOidcSsoRequest {
    private String appId;
    private String targetAppTenantId;
    private String userName;
}
