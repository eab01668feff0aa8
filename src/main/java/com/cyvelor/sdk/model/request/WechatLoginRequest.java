/*
 * Carries a unionid and nickname for login by that identity.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class WechatLoginRequest {
    private String unionid;
    private String nickname;
}
