/*
 * A primitive boolean, so a missing success key decodes as false.
 */
package com.cyvelor.sdk.model.response;

import lombok.Data;

@Data
public class SuccessResponse {
    private boolean success;
}
