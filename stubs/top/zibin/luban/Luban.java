/*
 * Compresses one picture on a worker thread and reports the start and the result to the listener
 * through the main looper; it is simpler than the Luban library in the ways noted below.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Luban (top.zibin.luban), the picture compressor: launch() compresses one picture
 * on a worker thread. A file no larger than ignoreBy KB is passed on as it is. Otherwise the
 * picture is decoded scaled down by powers of two until its long side is at most 1920 px, turned
 * upright from its EXIF orientation, and written as JPEG (quality 75) to a new file in the target
 * folder (the app's cache folder when none is set). The listener hears on the main thread.
 */
public class Luban {
    private static final int MAX_SIDE = 1920;
    /**
     * Luban writes its JPEG output at quality 60; this stub uses 75.
     */
    private static final int QUALITY = 75;

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String path;
        /**
         * This starts at 0 here, so without ignoreBy every non-empty file is compressed, whereas
         * Luban's builder starts at 100 KB.
         */
        private int ignoreByKb;
        private String targetDir;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        /**
         * Each call replaces the single path kept here, whereas Luban's builder collects every
         * loaded picture and compresses each one.
         */
        public Builder load(String path) {
            this.path = path;
            return this;
        }

        public Builder ignoreBy(int kb) {
            this.ignoreByKb = kb;
            return this;
        }

        public Builder setTargetDir(String dir) {
            this.targetDir = dir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStart();
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            File result = null;
                            Throwable error = null;
                            try {
                                result = compress();
                            } catch (Throwable t) {
                                error = t;
                            }
                            final File file = result;
                            final Throwable e = error;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener == null) {
                                        return;
                                    }
                                    if (e == null) {
                                        listener.onSuccess(file);
                                    } else {
                                        listener.onError(e);
                                    }
                                }
                            });
                        }
                    }, "luban").start();
                }
            });
        }

        private File compress() throws IOException {
            if (path == null) {
                throw new IOException("no picture given");
            }
            File source = new File(path);
            if (!source.isFile()) {
                throw new IOException("no such picture: " + path);
            }
            if (source.length() <= ignoreByKb * 1024L) {
                return source;
            }

            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                throw new IOException("not a picture: " + path);
            }
            int sample = 1;
            // Luban picks its sample size from the picture's aspect ratio rather than halving
            // until the long side fits 1920 px, so output sizes differ from the library's.
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = decode(path, options);
            if (bitmap == null) {
                throw new IOException("cannot decode " + path);
            }
            int degrees = rotation(path);
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (turned != bitmap) {
                    bitmap.recycle();
                    bitmap = turned;
                }
            }

            File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File target = new File(dir, System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(target);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
                    throw new IOException("cannot write " + target);
                }
            } finally {
                out.close();
                bitmap.recycle();
            }
            return target;
        }

        /** Decodes from a plain stream (the file is read and closed here). */
        private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
            InputStream in = new FileInputStream(path);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        }

        private static int rotation(String path) {
            try {
                InputStream in = new FileInputStream(path);
                int orientation;
                try {
                    orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                } finally {
                    in.close();
                }
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } catch (IOException e) {
                return 0;
            }
        }
    }
}
