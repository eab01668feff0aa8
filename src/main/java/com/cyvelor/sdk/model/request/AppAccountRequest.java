/*
 * Names one account by username; Lombok's @Data supplies the accessors.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class AppAccountRequest {
    private String username;
}
