/*
 * Carries a code type string and the target mobile number.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class QWYSmsRequest {
    private String codeType;
    private String userMobile;
}
