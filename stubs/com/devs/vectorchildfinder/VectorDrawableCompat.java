/*
 * Parses a vector XML resource into a tree of groups and paths, then draws that tree scaled from
 * the viewport to the bounds; paths can be looked up by name and recoloured through VFullPath. It
 * reads fewer attributes than the platform VectorDrawable. On the vector it ignores tint and
 * autoMirrored, and on paths it ignores strokeLineCap, strokeLineJoin, strokeMiterLimit and the
 * trimPath values, so strokes use the Paint defaults and paths are never trimmed.
 */
package com.devs.vectorchildfinder;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the VectorChildFinder stand-in (com.devs.vectorchildfinder): a small vector drawable of
 * its own, since the platform VectorDrawable keeps its paths private. It reads the vector XML
 * resource (&lt;vector&gt; width, height, viewportWidth, viewportHeight, alpha; &lt;group&gt;
 * rotation, pivotX/Y, scaleX/Y, translateX/Y; &lt;path&gt; name, pathData, fillColor, fillAlpha,
 * fillType, strokeColor, strokeWidth, strokeAlpha) and draws each path scaled from the viewport
 * to the bounds. Paths found by name can be recoloured (VFullPath.setFillColor), which redraws.
 * Colours may be literals (#RGB, #ARGB, #RRGGBB, #AARRGGBB), resource references or theme
 * attributes; clip-paths and gradients are not supported.
 */
public class VectorDrawableCompat extends Drawable {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private int intrinsicWidth = -1;
    private int intrinsicHeight = -1;
    private float viewportWidth;
    private float viewportHeight;
    private float rootAlpha = 1f;
    private final Group root = new Group();
    private int alpha = 255;
    private ColorFilter colorFilter;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    VectorDrawableCompat() {
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /** Reads the vector resource; a resource that is not readable vector XML throws. */
    static VectorDrawableCompat create(Context context, int resId) {
        VectorDrawableCompat drawable = new VectorDrawableCompat();
        XmlResourceParser parser = context.getResources().getXml(resId);
        try {
            drawable.inflate(context, parser);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot read vector drawable " + resId, e);
        } finally {
            parser.close();
        }
        return drawable;
    }

    private void inflate(Context context, XmlResourceParser parser) throws Exception {
        List<Group> stack = new ArrayList<>();
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if ("vector".equals(tag)) {
                    float density = context.getResources().getDisplayMetrics().density;
                    // When width or height is missing, the intrinsic size stays at -1 here,
                    // whereas the platform VectorDrawable throws if width or height is not above
                    // zero.
                    intrinsicWidth = Math.round(dimension(parser.getAttributeValue(ANDROID, "width"), density));
                    intrinsicHeight = Math.round(dimension(parser.getAttributeValue(ANDROID, "height"), density));
                    // Without viewportWidth or viewportHeight, the intrinsic pixel size is used as
                    // the viewport; the platform VectorDrawable throws instead when the viewport
                    // is not above zero. If width is also missing, the viewport becomes -1 and the
                    // check at the end of inflate throws.
                    viewportWidth = number(parser.getAttributeValue(ANDROID, "viewportWidth"), intrinsicWidth);
                    viewportHeight = number(parser.getAttributeValue(ANDROID, "viewportHeight"), intrinsicHeight);
                    rootAlpha = number(parser.getAttributeValue(ANDROID, "alpha"), 1f);
                    stack.add(root);
                } else if ("group".equals(tag) && !stack.isEmpty()) {
                    Group group = new Group();
                    float pivotX = number(parser.getAttributeValue(ANDROID, "pivotX"), 0f);
                    float pivotY = number(parser.getAttributeValue(ANDROID, "pivotY"), 0f);
                    group.matrix.postTranslate(-pivotX, -pivotY);
                    group.matrix.postScale(number(parser.getAttributeValue(ANDROID, "scaleX"), 1f),
                            number(parser.getAttributeValue(ANDROID, "scaleY"), 1f));
                    group.matrix.postRotate(number(parser.getAttributeValue(ANDROID, "rotation"), 0f));
                    group.matrix.postTranslate(pivotX + number(parser.getAttributeValue(ANDROID, "translateX"), 0f),
                            pivotY + number(parser.getAttributeValue(ANDROID, "translateY"), 0f));
                    stack.get(stack.size() - 1).children.add(group);
                    stack.add(group);
                } else if ("path".equals(tag) && !stack.isEmpty()) {
                    VFullPath path = new VFullPath(this);
                    path.name = parser.getAttributeValue(ANDROID, "name");
                    path.path = PathParser.parse(parser.getAttributeValue(ANDROID, "pathData"));
                    path.fillColor = color(context, parser.getAttributeValue(ANDROID, "fillColor"));
                    path.strokeColor = color(context, parser.getAttributeValue(ANDROID, "strokeColor"));
                    path.strokeWidth = number(parser.getAttributeValue(ANDROID, "strokeWidth"), 0f);
                    path.fillAlpha = number(parser.getAttributeValue(ANDROID, "fillAlpha"), 1f);
                    path.strokeAlpha = number(parser.getAttributeValue(ANDROID, "strokeAlpha"), 1f);
                    String fillType = parser.getAttributeValue(ANDROID, "fillType");
                    // evenOdd is value 1 once compiled
                    if ("evenOdd".equals(fillType) || "1".equals(fillType)) {
                        path.path.setFillType(Path.FillType.EVEN_ODD);
                    }
                    stack.get(stack.size() - 1).children.add(path);
                }
            } else if (event == XmlPullParser.END_TAG) {
                String tag = parser.getName();
                if (("group".equals(tag) || "vector".equals(tag)) && !stack.isEmpty()) {
                    stack.remove(stack.size() - 1);
                }
            }
            event = parser.next();
        }
        if (viewportWidth <= 0 || viewportHeight <= 0) {
            throw new IllegalArgumentException("no <vector> with a viewport");
        }
    }

    /** "24dp", "24.0dip", "24px" or a bare number (taken as dp). */
    private static float dimension(String value, float density) {
        if (value == null) {
            return -1;
        }
        String v = value.trim();
        if (v.endsWith("dip")) {
            return Float.parseFloat(v.substring(0, v.length() - 3)) * density;
        }
        if (v.endsWith("dp") || v.endsWith("sp")) {
            return Float.parseFloat(v.substring(0, v.length() - 2)) * density;
        }
        if (v.endsWith("px")) {
            return Float.parseFloat(v.substring(0, v.length() - 2));
        }
        return Float.parseFloat(v) * density;
    }

    private static float number(String value, float fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** 0 (nothing drawn) when absent. */
    private static int color(Context context, String value) {
        if (value == null || value.isEmpty()) {
            return 0;
        }
        String v = value.trim();
        if (v.startsWith("#")) {
            String hex = v.substring(1);
            if (hex.length() == 3 || hex.length() == 4) {
                StringBuilder doubled = new StringBuilder("#");
                for (int i = 0; i < hex.length(); i++) {
                    doubled.append(hex.charAt(i)).append(hex.charAt(i));
                }
                v = doubled.toString();
            }
            return Color.parseColor(v);
        }
        if (v.startsWith("@")) {
            String ref = v.substring(1);
            int id;
            try {
                id = Integer.parseInt(ref);
            } catch (NumberFormatException e) {
                id = context.getResources().getIdentifier(ref, null, context.getPackageName());
            }
            return id == 0 ? 0 : context.getColor(id);
        }
        if (v.startsWith("?")) {
            String ref = v.substring(1);
            int attr;
            try {
                attr = Integer.parseInt(ref);
            } catch (NumberFormatException e) {
                attr = context.getResources().getIdentifier(ref, "attr", context.getPackageName());
            }
            TypedValue typed = new TypedValue();
            if (attr != 0 && context.getTheme().resolveAttribute(attr, typed, true)) {
                if (typed.resourceId != 0) {
                    return context.getColor(typed.resourceId);
                }
                return typed.data;
            }
        }
        return 0;
    }

    /** The first path with this name, depth first in document order, or null. */
    VFullPath findPath(String name) {
        return root.find(name);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        int save = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / viewportWidth, bounds.height() / viewportHeight);
        fillPaint.setColorFilter(colorFilter);
        strokePaint.setColorFilter(colorFilter);
        root.draw(canvas, this);
        canvas.restoreToCount(save);
    }

    private int alphaOf(int color, float extraAlpha) {
        float a = Color.alpha(color) * extraAlpha * rootAlpha * (alpha / 255f);
        return (color & 0x00FFFFFF) | (Math.round(Math.max(0f, Math.min(255f, a))) << 24);
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private static final class Group {
        final Matrix matrix = new Matrix();
        final List<Object> children = new ArrayList<>();

        VFullPath find(String name) {
            for (Object child : children) {
                if (child instanceof VFullPath) {
                    if (name != null && name.equals(((VFullPath) child).name)) {
                        return (VFullPath) child;
                    }
                } else {
                    VFullPath found = ((Group) child).find(name);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        void draw(Canvas canvas, VectorDrawableCompat owner) {
            int save = canvas.save();
            canvas.concat(matrix);
            for (Object child : children) {
                if (child instanceof VFullPath) {
                    ((VFullPath) child).draw(canvas, owner);
                } else {
                    ((Group) child).draw(canvas, owner);
                }
            }
            canvas.restoreToCount(save);
        }
    }

    /** One &lt;path&gt; of the vector. */
    public static class VFullPath {
        private final VectorDrawableCompat owner;
        String name;
        Path path;
        int fillColor;
        int strokeColor;
        float strokeWidth;
        float fillAlpha = 1f;
        float strokeAlpha = 1f;

        VFullPath(VectorDrawableCompat owner) {
            this.owner = owner;
        }

        public void setFillColor(int color) {
            fillColor = color;
            owner.invalidateSelf();
        }

        void draw(Canvas canvas, VectorDrawableCompat owner) {
            if (fillColor != 0) {
                owner.fillPaint.setColor(owner.alphaOf(fillColor, fillAlpha));
                canvas.drawPath(path, owner.fillPaint);
            }
            if (strokeColor != 0 && strokeWidth > 0) {
                owner.strokePaint.setColor(owner.alphaOf(strokeColor, strokeAlpha));
                owner.strokePaint.setStrokeWidth(strokeWidth);
                canvas.drawPath(path, owner.strokePaint);
            }
        }
    }
}
