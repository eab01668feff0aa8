/*
 * Carries the mobile number and password for login by mobile.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class QWYLoginRequest {
    private String userMobile;
    private String password;
}
