package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for OkGo's HttpHeaders (com.lzy.okgo.model): an ordered map of header name to value.
 */
public class HttpHeaders {
    private final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    /** A null value removes the header, since okhttp sends no header without a value. */
    public synchronized void put(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            headersMap.remove(key);
        } else {
            headersMap.put(key, value);
        }
    }

    public synchronized void put(HttpHeaders headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> entry : headers.toMap().entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /** A copy, so that a request being built is not changed by later puts. */
    public synchronized Map<String, String> toMap() {
        return new LinkedHashMap<>(headersMap);
    }
}
