/*
 * Holds only the SMS code, with no tid field.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class SmsRegisterVerifyRequest {
    private String smsCode;
}
