/*
 * Holds the single mobile number that an SMS goes to.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class SmsRequest {
    private String mobileNumber;
}
