/*
 * Holds the single url string returned by initialWebSso.
 */
package com.cyvelor.sdk.model.response;

import lombok.Data;

@Data
public class InitialWebSsoResponse {
    private String url;
}
