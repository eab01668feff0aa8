/*
 * Holds the old and new passwords, with no user name field.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class ChangeUserPasswordRequest {
    private String oldPassword;
    private String newPassword;
}
