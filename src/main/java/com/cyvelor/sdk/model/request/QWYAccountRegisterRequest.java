/*
 * Carries mobile, password, SMS code and the tid from the send step.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class QWYAccountRegisterRequest {
    private String userMobile;
    private String password;
    private String smsCode;
    private String tid;
}
