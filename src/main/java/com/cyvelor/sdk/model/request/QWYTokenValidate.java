/*
 * Wraps the single token string that is to be validated.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class QWYTokenValidate {
    private String token;
}
