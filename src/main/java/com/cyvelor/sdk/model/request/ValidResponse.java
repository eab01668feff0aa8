/*
 * Valid flag plus username; a missing username key stays null.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class ValidResponse {
    private boolean valid;
    private String username;
}
