package com.lzy.okgo.request.base;

import org.json.JSONObject;

import java.io.File;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Stand-in for OkGo's request with a body (com.lzy.okgo.request.base): a JSON body set by upJson,
 * or, when files were added with params, a multipart form with one part per file. A POST or PUT
 * with neither sends an empty body.
 */
public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private String json;
    private final Map<String, File> files = new LinkedHashMap<>();

    protected BodyRequest(String url) {
        super(url);
    }

    @SuppressWarnings("unchecked")
    public R upJson(String json) {
        this.json = json;
        return (R) this;
    }

    public R upJson(JSONObject json) {
        return upJson(json == null ? null : json.toString());
    }

    /** Adds a file part named key to a multipart body. */
    @SuppressWarnings("unchecked")
    public R params(String key, File file) {
        files.put(key, file);
        return (R) this;
    }

    @Override
    protected RequestBody body() {
        if (!files.isEmpty()) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, File> part : files.entrySet()) {
                File file = part.getValue();
                String type = URLConnection.guessContentTypeFromName(file.getName());
                if (type == null) {
                    type = "application/octet-stream";
                }
                builder.addFormDataPart(part.getKey(), file.getName(), RequestBody.create(MediaType.parse(type), file));
            }
            return builder.build();
        }
        if (json != null) {
            return RequestBody.create(JSON, json);
        }
        if ("POST".equals(method()) || "PUT".equals(method())) {
            return RequestBody.create(null, new byte[0]);
        }
        return null;
    }
}
