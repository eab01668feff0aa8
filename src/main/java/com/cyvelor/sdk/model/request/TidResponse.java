/*
 * Holds the tid that a request step returns for its verify step.
 */
package com.cyvelor.sdk.model.request;

import lombok.Data;

@Data
public class TidResponse {
    private String tid;
}
