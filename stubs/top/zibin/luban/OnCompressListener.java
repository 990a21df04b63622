package top.zibin.luban;

import java.io.File;

/**
 * Stand-in for Luban's listener (top.zibin.luban): told on the main thread when compression
 * starts, and then of the resulting file or the error.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
