/*
 * Holds the verification code for a mobile-change step, nothing else.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class ChangeMobileVerifyRequest {
    private String verifyCode;
}
