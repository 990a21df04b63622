package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts): draws the line
 * data sets simply, scaled to the view: legend row on top, left Y axis labels (from the axis value
 * formatter), X labels below (one per whole x value, from the X formatter), vertical grid lines,
 * each set as straight segments in its colour and width, with its fill (fill drawable clipped to
 * the area under the line) and circles as set. The right axis is kept but not drawn. Selection
 * and marker: see Chart.
 */
public class LineChart extends Chart {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Path path = new Path();
    private final RectF content = new RectF();

    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
        gridPaint.setStyle(Paint.Style.STROKE);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    // ---- geometry ----

    /** Data ranges and the plot rectangle for the current size, data and settings. */
    private void computeLayout() {
        xMin = data.getXMin();
        xMax = data.getXMax();
        if (xMax <= xMin) {
            xMin -= 0.5f;
            xMax += 0.5f;
        }
        float dataMin = data.getYMin();
        float dataMax = data.getYMax();
        if (axisLeft.isAxisMinCustom()) {
            yMin = axisLeft.getAxisMinimum();
            yMax = Math.max(dataMax, yMin);
            if (yMax <= yMin) {
                yMax = yMin + 1;
            }
        } else {
            yMin = dataMin;
            yMax = dataMax;
            if (yMax <= yMin) {
                yMin -= 1;
                yMax += 1;
            }
        }
        // Room above the highest point for the marker.
        yMax += (yMax - yMin) * 0.1f;

        float left = getPaddingLeft() + dp(extraLeft);
        float right = getWidth() - getPaddingRight() - dp(extraRight);
        float top = getPaddingTop() + dp(8);
        float bottom = getHeight() - getPaddingBottom() - dp(extraBottom);

        Legend legend = getLegend();
        if (legend.isEnabled() && !legend.getEntries().isEmpty()) {
            textPaint.setTextSize(dp(legend.getTextSize()));
            top += textPaint.getFontSpacing() + dp(6);
        }
        if (axisLeft.isEnabled()) {
            textPaint.setTextSize(dp(axisLeft.getTextSize()));
            float widest = 0;
            for (float v : yTicks()) {
                widest = Math.max(widest, textPaint.measureText(axisLeft.getValueFormatter().getFormattedValue(v)));
            }
            left += widest + dp(6);
        }
        if (xAxis.isEnabled()) {
            textPaint.setTextSize(dp(xAxis.getTextSize()));
            bottom -= textPaint.getFontSpacing() + dp(xAxis.getYOffset());
        }
        right -= dp(4);
        content.set(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));
    }

    /** Y axis label values: labelCount steps from the minimum, on round numbers. */
    private float[] yTicks() {
        int count = axisLeft.getLabelCount();
        float range = yMax - yMin;
        if (axisLeft.isForceLabelsEnabled()) {
            float[] ticks = new float[count];
            for (int i = 0; i < count; i++) {
                ticks[i] = yMin + range * i / (count - 1);
            }
            return ticks;
        }
        double raw = range / (count - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double residual = raw / magnitude;
        double step;
        if (residual > 5) {
            step = 10 * magnitude;
        } else if (residual > 2) {
            step = 5 * magnitude;
        } else if (residual > 1) {
            step = 2 * magnitude;
        } else {
            step = magnitude;
        }
        double first = Math.ceil(yMin / step) * step;
        int n = 0;
        for (double v = first; v <= yMax + step * 1e-6; v += step) {
            n++;
        }
        float[] ticks = new float[n];
        for (int i = 0; i < n; i++) {
            ticks[i] = (float) (first + i * step);
        }
        return ticks;
    }

    @Override
    protected float pixelX(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    @Override
    protected float pixelY(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    @Override
    protected int[] findNearestEntry(float px, float py) {
        if (data == null || data.getEntryCount() == 0 || getWidth() == 0) {
            return null;
        }
        computeLayout();
        int[] best = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            List<Entry> values = data.getDataSetByIndex(s).getValues();
            for (int i = 0; i < values.size(); i++) {
                Entry e = values.get(i);
                float dx = Math.abs(pixelX(e.getX()) - px);
                float dy = Math.abs(pixelY(e.getY()) - py);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    best = new int[]{s, i};
                }
            }
        }
        return best;
    }

    // ---- drawing ----

    @Override
    protected void drawChart(Canvas canvas) {
        computeLayout();
        drawLegend(canvas);
        drawAxes(canvas);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            drawDataSet(canvas, data.getDataSetByIndex(s));
        }
        drawHighlightLine(canvas);
    }

    private void drawLegend(Canvas canvas) {
        Legend legend = getLegend();
        if (!legend.isEnabled() || legend.getEntries().isEmpty()) {
            return;
        }
        textPaint.setTextSize(dp(legend.getTextSize()));
        textPaint.setTextAlign(Paint.Align.LEFT);
        float x = content.left;
        // The legend is always laid out above the plot here, while the library places it below the
        // chart by default.
        float baseline = getPaddingTop() + dp(4) - textPaint.ascent();
        float centerY = baseline + (textPaint.ascent() + textPaint.descent()) / 2;
        for (LegendEntry entry : legend.getEntries()) {
            float formSize = dp(Float.isNaN(entry.formSize) ? 8 : entry.formSize);
            if (Color.alpha(entry.formColor) != 0) {
                fillPaint.setColor(entry.formColor);
                if (entry.form == Legend.LegendForm.CIRCLE) {
                    canvas.drawCircle(x + formSize / 2, centerY, formSize / 2, fillPaint);
                } else {
                    canvas.drawRect(x, centerY - formSize / 2, x + formSize, centerY + formSize / 2, fillPaint);
                }
                x += formSize + dp(4);
            }
            if (entry.label != null) {
                textPaint.setColor(legend.getTextColor());
                canvas.drawText(entry.label, x, baseline, textPaint);
                x += textPaint.measureText(entry.label);
            }
            x += dp(legend.getXEntrySpace());
        }
    }

    private void drawAxes(Canvas canvas) {
        if (xAxis.isEnabled()) {
            textPaint.setTextSize(dp(xAxis.getTextSize()));
            textPaint.setColor(xAxis.getTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            gridPaint.setColor(xAxis.getGridColor());
            gridPaint.setStrokeWidth(dp(1));
            float baseline = content.bottom + dp(xAxis.getYOffset()) - textPaint.ascent();
            // A label and grid line go at every whole x value here, whereas the library spaces
            // them by label count and granularity.
            for (int x = (int) Math.ceil(xMin); x <= xMax; x++) {
                float px = pixelX(x);
                if (xAxis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(px, content.top, px, content.bottom, gridPaint);
                }
                String label = xAxis.getValueFormatter().getFormattedValue(x);
                if (label == null || label.isEmpty()) {
                    continue;
                }
                if (xAxis.isAvoidFirstLastClippingEnabled()) {
                    float half = textPaint.measureText(label) / 2;
                    // Every label is clamped inside the view here, while the library's
                    // avoid-clipping setting shifts only the first and last labels.
                    px = Math.max(half, Math.min(getWidth() - half, px));
                }
                canvas.drawText(label, px, baseline, textPaint);
            }
            if (xAxis.isDrawAxisLineEnabled()) {
                gridPaint.setColor(xAxis.getAxisLineColor());
                canvas.drawLine(content.left, content.bottom, content.right, content.bottom, gridPaint);
            }
        }
        if (axisLeft.isEnabled()) {
            textPaint.setTextSize(dp(axisLeft.getTextSize()));
            textPaint.setColor(axisLeft.getTextColor());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            gridPaint.setColor(axisLeft.getGridColor());
            gridPaint.setStrokeWidth(dp(1));
            float textCenter = (textPaint.ascent() + textPaint.descent()) / 2;
            float[] ticks = yTicks();
            for (int i = 0; i < ticks.length; i++) {
                if (i == ticks.length - 1 && !axisLeft.isDrawTopYLabelEntryEnabled()) {
                    break;
                }
                float py = pixelY(ticks[i]);
                if (axisLeft.isDrawGridLinesEnabled()) {
                    canvas.drawLine(content.left, py, content.right, py, gridPaint);
                }
                String label = axisLeft.getValueFormatter().getFormattedValue(ticks[i]);
                if (label != null && !label.isEmpty()) {
                    canvas.drawText(label, content.left - dp(4), py - textCenter, textPaint);
                }
            }
            if (axisLeft.isDrawAxisLineEnabled()) {
                gridPaint.setColor(axisLeft.getAxisLineColor());
                canvas.drawLine(content.left, content.top, content.left, content.bottom, gridPaint);
            }
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        List<Entry> values = set.getValues();
        if (values.isEmpty()) {
            return;
        }
        path.reset();
        for (int i = 0; i < values.size(); i++) {
            Entry e = values.get(i);
            if (i == 0) {
                path.moveTo(pixelX(e.getX()), pixelY(e.getY()));
            } else {
                path.lineTo(pixelX(e.getX()), pixelY(e.getY()));
            }
        }
        if (set.isDrawFilledEnabled() && values.size() > 1) {
            Path fill = new Path(path);
            // The fill always runs down to the bottom of the plot here. The library's default fill
            // formatter fills to zero when the set crosses zero.
            fill.lineTo(pixelX(values.get(values.size() - 1).getX()), content.bottom);
            fill.lineTo(pixelX(values.get(0).getX()), content.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                int saveId = canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                drawable.draw(canvas);
                canvas.restoreToCount(saveId);
            } else {
                fillPaint.setColor(set.getColor());
                fillPaint.setAlpha(85);
                canvas.drawPath(fill, fillPaint);
            }
        }
        linePaint.setColor(set.getColor());
        linePaint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(path, linePaint);
        if (set.isDrawCirclesEnabled()) {
            for (Entry e : values) {
                fillPaint.setColor(set.getCircleColor());
                canvas.drawCircle(pixelX(e.getX()), pixelY(e.getY()), dp(set.getCircleRadius()), fillPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    // The hole colour is fixed to white here, while the library uses the data
                    // set's circle hole colour.
                    fillPaint.setColor(Color.WHITE);
                    canvas.drawCircle(pixelX(e.getX()), pixelY(e.getY()), dp(set.getCircleHoleRadius()), fillPaint);
                }
            }
        }
    }

    private void drawHighlightLine(Canvas canvas) {
        Entry e = getHighlightedEntry();
        if (e == null || getHighlight() == null) {
            return;
        }
        LineDataSet set = data.getDataSetByIndex(getHighlight().getDataSetIndex());
        if (set == null || Color.alpha(set.getHighLightColor()) == 0) {
            return;
        }
        gridPaint.setColor(set.getHighLightColor());
        // Only a vertical highlight line, 1 dp wide, is drawn here. The library also draws a
        // horizontal highlight line by default, and its default highlight line width is 0.5 dp.
        gridPaint.setStrokeWidth(dp(1));
        float px = pixelX(e.getX());
        canvas.drawLine(px, content.top, px, content.bottom, gridPaint);
    }
}
