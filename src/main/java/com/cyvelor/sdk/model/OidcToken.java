/*
 * Snake-case fields match the JSON keys access_token and refresh_token directly.
 */
package com.cyvelor.sdk.model;

import lombok.Data;

@Data
public class OidcToken {
    private String access_token;
    private String refresh_token;
}
