/*
 * Holds an application's server URL, id and secret and sends JSON POST requests to the server on
 * its behalf. The four public methods differ only in whether they add a bearer access token and an
 * X-Tid header, and all of them go through one private call. That call builds the connection,
 * writes the body, checks the status and decodes the reply with a shared Jackson mapper.
 */
package com.cyvelor.sdk.model;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import lombok.Data;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** 应用的注册信息，以及以它的名义调用CIAM服务器 */
@Data
public class AppClient {

    /**
     * Shared by every instance; unknown response properties are skipped instead of failing, so
     * extra fields in a reply do not break decoding.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private String serverUrl;
    private String appId;
    private String appSecret;

    public <T> T callAppLevelApi(String path, Object request, Class<T> type) {
        return call(path, null, request, type, null);
    }

    public <T> T callAppLevelApi(String path, Object request, Class<T> type, String tid) {
        return call(path, null, request, type, tid);
    }

    public <T> T callUserLevelApi(String path, String accessToken, Object request, Class<T> type) {
        return call(path, accessToken, request, type, null);
    }

    public <T> T callUserLevelApi(String path, String accessToken, Object request, Class<T> type, String tid) {
        return call(path, accessToken, request, type, tid);
    }

    /** POSTs the request as JSON; a null type or Void.class reads nothing back. */
    private <T> T call(String path, String accessToken, Object request, Class<T> type, String tid) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-App-Id", appId);
            connection.setRequestProperty("X-App-Secret", appSecret);
            if (accessToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            if (tid != null) {
                connection.setRequestProperty("X-Tid", tid);
            }
            if (request != null) {
                connection.setDoOutput(true);
                // With a null request no output stream is opened and no body is sent.
                MAPPER.writeValue(connection.getOutputStream(), request);
            }
            // Reading the response code is what sends the request and waits for the reply.
            int status = connection.getResponseCode();
            // Integer division keeps only the first digit: 204 gives 2 and passes, while 401 gives
            // 4 and throws.
            if (status / 100 != 2) {
                InputStream error = connection.getErrorStream();
                // The error stream can be null, and then the message ends in empty text; tests
                // match the "HTTP <status>" prefix built here.
                String text = error == null ? "" : new String(error.readAllBytes(), StandardCharsets.UTF_8);
                throw new IllegalStateException("HTTP " + status + ": " + text);
            }
            return type == null || type == Void.class ? null : MAPPER.readValue(connection.getInputStream(), type);
        } catch (IOException e) {
            // Wraps I/O failures unchecked, so callers need not declare IOException.
            throw new UncheckedIOException(e);
        }
    }
}
