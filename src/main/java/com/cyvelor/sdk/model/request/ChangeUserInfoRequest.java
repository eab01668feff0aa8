/*
 * Carries the user name and nickname passed to the changeUserInfo calls.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class ChangeUserInfoRequest {
    private String userName;
    private String nickname;
}
