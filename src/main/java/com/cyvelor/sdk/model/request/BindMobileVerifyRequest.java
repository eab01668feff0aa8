/*
 * Holds only the verification code, with no tid field.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class BindMobileVerifyRequest {
    private String verifyCode;
}
