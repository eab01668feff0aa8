/*
 * Names the user as well as the old and new passwords.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class ChangeUserPasswordByOldRequest {
    private String userName;
    private String oldPassword;
    private String newPassword;
}
