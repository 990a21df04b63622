package com.lzy.okgo.callback;

import android.content.Context;
import android.os.Environment;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

/**
 * Stand-in for OkGo's FileCallback (com.lzy.okgo.callback): writes the answer's body to a file
 * and delivers that File. Without a folder the app's external download folder is used (internal
 * files folder when there is no external storage); without a name the last part of the URL path.
 * An answer that is not 2xx is not written and goes to onError.
 */
public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback() {
        this(null, null);
    }

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("no body");
        }
        File dir = destFileDir != null ? new File(destFileDir) : defaultDir();
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String name = destFileName;
        if (name == null || name.isEmpty()) {
            java.util.List<String> segments = response.request().url().pathSegments();
            name = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
            if (name.isEmpty()) {
                name = "download";
            }
        }
        File file = new File(dir, name);
        BufferedSink sink = Okio.buffer(Okio.sink(file));
        try {
            sink.writeAll(body.source());
        } finally {
            sink.close();
        }
        return file;
    }

    private static File defaultDir() {
        Context context = OkGo.getInstance().getContext();
        if (context == null) {
            return new File(System.getProperty("java.io.tmpdir"));
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return dir != null ? dir : context.getFilesDir();
    }
}
