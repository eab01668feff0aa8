/*
 * Carries the username and password for password login.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class PasswordLoginRequest {
    private String username;
    private String password;
}
