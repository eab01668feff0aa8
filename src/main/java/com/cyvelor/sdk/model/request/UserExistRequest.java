/*
 * Carries the username whose existence is being queried.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class UserExistRequest {
    private String username;
}
