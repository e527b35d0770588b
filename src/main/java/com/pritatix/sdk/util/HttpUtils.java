/*
 * Blocking HTTP helpers: a GET with an optional query and a POST of a JSON body, each giving the
 * reply body decoded as UTF-8. Any status other than 200 throws an IOException naming the URL and
 * the code, so callers see only successful bodies.
 */
package com.pritatix.sdk.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {
    public static String getForPolicy(String url, String params) throws IOException {
        // An empty params gives the bare url; otherwise, e.g. "type=1", it becomes url?type=1.
        return read((HttpURLConnection) new URL(params.isEmpty() ? url : url + "?" + params).openConnection());
    }

    public static String postJson(String url, String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return read(conn);
    }

    private static String read(HttpURLConnection conn) throws IOException {
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(conn.getURL() + " answered " + conn.getResponseCode());
        }
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
