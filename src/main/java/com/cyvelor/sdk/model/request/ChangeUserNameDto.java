/*
 * Carries the new user name passed to changeUserName.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class ChangeUserNameDto {
    private String userName;
}
