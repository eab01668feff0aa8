/*
 * A primitive boolean, so an absent exist key decodes as false.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class UserExistResponse {
    private boolean exist;
}
