/*
 * Carries username, password and mobile number for SMS registration.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class SmsRegisterRequest {
    private String username;
    private String password;
    private String mobileNumber;
}
