package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the wheel picker (com.aigestudio.wheelpicker.WheelPicker): a working wheel over a
 * data list (items shown with String.valueOf), rows of 44dp, the selected item in the middle row
 * between two divider lines, rows above and below fading out.
 * <ul>
 * <li>A vertical drag scrolls the list; on release (a fling goes on a little further) it snaps to
 * the nearest item. A tap on another row selects that row's item.</li>
 * <li>When the user's gesture changes the selected position, OnItemSelectedListener is called
 * with the picker, the item and its position. setSelectedItemPosition and setData do not call
 * it.</li>
 * <li>setData keeps the current position when it is still within the new list, else moves it to
 * the last item.</li>
 * </ul>
 * No XML attributes are read.
 */
public class WheelPicker extends View {

    /** Told when the user's gesture selects another item. */
    public interface OnItemSelectedListener {

        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private static final int DEFAULT_VISIBLE_ROWS = 5;

    private List data = new ArrayList();
    private int currentPosition;
    private OnItemSelectedListener listener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final int itemHeight;
    private final int touchSlop;
    private final int maxFlingVelocity;
    private int selectedTextColor = 0xFF333333;
    private int textColor = 0xFF999999;

    /** Current drag distance in px; positive when the list was pulled down. */
    private float scrollOffset;
    private float downY;
    private float lastY;
    private boolean dragging;
    private VelocityTracker velocityTracker;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                getResources().getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        dividerPaint.setColor(0xFFE0E0E0);
        dividerPaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    // ---- API used by the app ----

    public void setData(List data) {
        this.data = data == null ? new ArrayList() : data;
        if (currentPosition > this.data.size() - 1) {
            currentPosition = Math.max(0, this.data.size() - 1);
        }
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public List getData() {
        return data;
    }

    public void setSelectedItemPosition(int position) {
        setSelectedItemPosition(position, true);
    }

    /** Selects the item at once (animated is not used); positions out of the list are clamped. */
    public void setSelectedItemPosition(int position, boolean animated) {
        currentPosition = clamp(position);
        scrollOffset = 0;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return currentPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int clamp(int position) {
        if (data.isEmpty()) {
            return 0;
        }
        return Math.max(0, Math.min(data.size() - 1, position));
    }

    // ---- measuring and drawing ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (Object item : data) {
            widest = Math.max(widest, textPaint.measureText(String.valueOf(item)));
        }
        int width = (int) Math.ceil(widest) + itemHeight / 2 + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * DEFAULT_VISIBLE_ROWS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float half = itemHeight / 2f;
        canvas.drawLine(getPaddingLeft(), centerY - half, getWidth() - getPaddingRight(), centerY - half, dividerPaint);
        canvas.drawLine(getPaddingLeft(), centerY + half, getWidth() - getPaddingRight(), centerY + half, dividerPaint);
        if (data.isEmpty()) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        int rowsEachSide = (int) Math.ceil(centerY / itemHeight) + 1;
        // Row centres move with the drag; row k (relative to the current item) sits k rows below
        // the centre.
        int shift = (int) Math.floor(scrollOffset / itemHeight);
        for (int k = -rowsEachSide - shift - 1; k <= rowsEachSide - shift + 1; k++) {
            int index = currentPosition + k;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            float rowCenter = centerY + k * itemHeight + scrollOffset;
            if (rowCenter < -half || rowCenter > getHeight() + half) {
                continue;
            }
            float distance = Math.abs(rowCenter - centerY) / itemHeight;
            boolean inMiddle = distance < 0.5f;
            textPaint.setColor(inMiddle ? selectedTextColor : textColor);
            textPaint.setAlpha((int) (255 * Math.max(0.2f, 1f - distance * 0.3f)));
            canvas.drawText(String.valueOf(data.get(index)), centerX, rowCenter + baselineShift, textPaint);
        }
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a bottom sheet or scroll parent from taking the drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                downY = event.getY();
                lastY = downY;
                dragging = false;
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollOffset += y - lastY;
                    // Not past the first or last item.
                    float maxDown = currentPosition * itemHeight;
                    float maxUp = -(data.size() - 1 - currentPosition) * itemHeight;
                    scrollOffset = Math.max(maxUp, Math.min(maxDown, scrollOffset));
                    invalidate();
                }
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_UP: {
                int target;
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    // A fling carries on for about a fifth of a second.
                    float travel = scrollOffset + velocityTracker.getYVelocity() * 0.2f;
                    target = clamp(currentPosition - Math.round(travel / itemHeight));
                } else {
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    target = clamp(currentPosition + Math.round((event.getY() - centerY) / itemHeight));
                    performClick();
                }
                finishGesture(target);
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                finishGesture(currentPosition);
                return true;
            default:
                return true;
        }
    }

    private void finishGesture(int target) {
        dragging = false;
        scrollOffset = 0;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        boolean changed = target != currentPosition;
        currentPosition = target;
        invalidate();
        if (changed && listener != null) {
            listener.onItemSelected(this, data.get(target), target);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
