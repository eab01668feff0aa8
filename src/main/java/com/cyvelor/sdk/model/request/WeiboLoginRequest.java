/*
 * Carries a uid and display name for login by that identity.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class WeiboLoginRequest {
    private String uid;
    private String name;
}
