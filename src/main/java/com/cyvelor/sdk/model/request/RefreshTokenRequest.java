/*
 * The snake-case field name produces the JSON key refresh_token.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class RefreshTokenRequest {
    private String refresh_token;
}
