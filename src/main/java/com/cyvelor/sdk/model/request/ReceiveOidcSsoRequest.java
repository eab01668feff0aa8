/*
 * Holds only the SSO code, with no tid field.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class ReceiveOidcSsoRequest {
    private String code;
}
