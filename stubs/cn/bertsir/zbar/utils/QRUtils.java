package cn.bertsir.zbar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the ZBar scanner's QRUtils (cn.bertsir.zbar.utils): real QR encoding and decoding
 * through ZXing (com.google.zxing:core).
 * <ul>
 * <li>createQRCode(text, width, height): a black-on-white QR bitmap of the text (UTF-8).</li>
 * <li>decodeQRcode(path or Bitmap): QRCodeReader over the picture's pixels (HybridBinarizer);
 * decodeQRcodeByZxing(path): MultiFormatReader for QR codes, trying harder, with the global
 * histogram binarizer (a second chance for flat pictures); decodeBarcode(path): MultiFormatReader
 * for the common 1D barcodes. Each returns the text, or null when no code is found.</li>
 * </ul>
 * Pictures are read with BitmapFactory, scaled down to at most 1600 px a side.
 */
public class QRUtils {

    private static final int MAX_DECODE_SIDE = 1600;
    private static QRUtils instance;

    private QRUtils() {
    }

    public static synchronized QRUtils getInstance() {
        if (instance == null) {
            instance = new QRUtils();
        }
        return instance;
    }

    // ---- screen and touch helpers ----

    public int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /** Distance between the first two fingers. */
    public float getFingerSpacing(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // ---- encoding ----

    /** A QR code of content, width x height px (400 when a size is not positive). */
    public Bitmap createQRCode(String content, int width, int height) {
        int w = width > 0 ? width : 400;
        int h = height > 0 ? height : 400;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, w, h, hints);
        } catch (WriterException e) {
            throw new IllegalArgumentException("cannot encode QR code", e);
        }
        int mw = matrix.getWidth();
        int mh = matrix.getHeight();
        int[] pixels = new int[mw * mh];
        for (int y = 0; y < mh; y++) {
            int row = y * mw;
            for (int x = 0; x < mw; x++) {
                pixels[row + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(mw, mh, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, mw, 0, 0, mw, mh);
        return bitmap;
    }

    // ---- decoding ----

    /** QR code text of the picture file, or null. */
    public String decodeQRcode(String path) {
        return decodeQRcode(loadBitmap(path));
    }

    /** QR code text of the bitmap, or null. */
    public String decodeQRcode(Bitmap bitmap) {
        LuminanceSource source = luminance(bitmap);
        if (source == null) {
            return null;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        return decode(new QRCodeReader(), new HybridBinarizer(source), hints);
    }

    /** QR code text of the picture file, read a second way, or null. */
    public String decodeQRcodeByZxing(String path) {
        LuminanceSource source = luminance(loadBitmap(path));
        if (source == null) {
            return null;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE));
        MultiFormatReader reader = new MultiFormatReader();
        return decode(reader, new GlobalHistogramBinarizer(source), hints);
    }

    /** Barcode text of the picture file, or null. */
    public String decodeBarcode(String path) {
        return decodeBarcode(loadBitmap(path));
    }

    /** Barcode (1D) text of the bitmap, or null. */
    public String decodeBarcode(Bitmap bitmap) {
        LuminanceSource source = luminance(bitmap);
        if (source == null) {
            return null;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                BarcodeFormat.CODABAR, BarcodeFormat.ITF));
        return decode(new MultiFormatReader(), new HybridBinarizer(source), hints);
    }

    private static String decode(com.google.zxing.Reader reader, Binarizer binarizer, Map<DecodeHintType, Object> hints) {
        try {
            Result result = reader.decode(new BinaryBitmap(binarizer), hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private static LuminanceSource luminance(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new RGBLuminanceSource(width, height, pixels);
    }

    /** The picture file, scaled down by a power of two to at most MAX_DECODE_SIDE a side. */
    private static Bitmap loadBitmap(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (bounds.outWidth / sample > MAX_DECODE_SIDE || bounds.outHeight / sample > MAX_DECODE_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }
}
