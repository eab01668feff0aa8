/*
 * Carries a real name and an ID card number.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class RealNameRequest {
    private String realName;
    private String idCardNo;
}
