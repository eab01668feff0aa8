/*
 * Carries mobile, SMS code and tid, with the tid inside the body.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class QWYSmsLoginRequest {
    private String userMobile;
    private String smsCode;
    private String tid;
}
