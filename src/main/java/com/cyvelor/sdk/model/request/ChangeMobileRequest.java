/*
 * Holds the mobile number for one step of changing mobile.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class ChangeMobileRequest {
    private String mobileNumber;
}
