/*
 * Carries the tempToken string returned by qwyTokenValidate.
 */
package com.cyvelor.sdk.model;

import lombok.Data;

@Data
public class QwyTempToken {
    private String tempToken;
}
