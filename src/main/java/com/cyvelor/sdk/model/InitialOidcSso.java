/*
 * Holds the code and tid that the SSO receive calls take back.
 */
package com.cyvelor.sdk.model;

import lombok.Data;

@Data
public class InitialOidcSso {
    private String code;
    private String tid;
}
