package com.cyvelor.sdk.model;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import lombok.Data;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 应用在CIAM服务器上的注册信息，以及以它的名义发出的调用
 */
@Data
public class AppClient {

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

    /**
     * POSTs the request as JSON to serverUrl + path and reads a 2xx answer into type; a null type
     * or Void.class reads nothing. Any other status throws, with the server's error text.
     */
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
                try (OutputStream out = connection.getOutputStream()) {
                    MAPPER.writeValue(out, request);
                }
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                InputStream error = connection.getErrorStream();
                String text = error == null ? "" : new String(error.readAllBytes(), StandardCharsets.UTF_8);
                throw new IllegalStateException("HTTP " + status + " from " + path + ": " + text);
            }
            try (InputStream in = connection.getInputStream()) {
                return type == null || type == Void.class ? null : MAPPER.readValue(in, type);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
