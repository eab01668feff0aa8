/*
 * Carries an openid and nickname; lowercase names match the JSON keys.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class QQLoginRequest {
    private String openid;
    private String nickname;
}
