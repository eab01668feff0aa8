/*
 * Carries the mobile number for a bind request; @Data generates accessors.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class BindMobileRequest {
    private String mobileNumber;
}
