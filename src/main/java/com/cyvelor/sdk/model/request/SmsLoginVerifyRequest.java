/*
 * Pairs an SMS code with the username it belongs to.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class SmsLoginVerifyRequest {
    private String smsCode;
    private String username;
}
