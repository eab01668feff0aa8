/*
 * Carries the new password, the verification code and the user name.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class SmsRestPasswordVerifyRequest {
    private String password;
    private String verifyCode;
    private String userName;
}
