package com.pelnenix.bearing.net.httpclient;

import java.util.List;
import java.util.Map;

public class HttpHeaders {
    private final Map<String, List<String>> fields;

    public HttpHeaders(Map<String, List<String>> fields) {
        this.fields = fields;
    }

    public String get(String name) {
        List<String> values = fields.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
