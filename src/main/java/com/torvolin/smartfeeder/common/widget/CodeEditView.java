/*
 * An EditText that hides its caret and background and paints its own row of square boxes, one per
 * allowed digit, with each typed digit centred in its box. The constructor reads the length, caps
 * the text to it with a LengthFilter and attaches a TextWatcher that forwards each change to the
 * registered listener. onSelectionChanged keeps the caret at the end, so digits are only appended
 * or deleted from the tail. onDraw sizes and centres the boxes from the current width, height and
 * text length, and highlights the box that the next digit will fill.
 */
package com.torvolin.smartfeeder.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.blankj.utilcode.util.ConvertUtils;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;

/**
 * Entry for a numeric verification code, drawn as one box per digit. Every edit is reported
 * through afterTextChanged; typing the last digit reports the whole code through input.
 * XML attribute: cevCodeLength (default 6).
 */
public class CodeEditView extends AppCompatEditText {
    private static final int DEFAULT_CODE_LENGTH = 6;

    private int codeLength = DEFAULT_CODE_LENGTH;
    private inputEndListener listener;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    /**
     * Callbacks of CodeEditView (name as the callers spell it).
     */
    public interface inputEndListener {
        /** The complete code, once its last digit is typed. */
        void input(String content);

        /** The text after every change. */
        void afterTextChanged(String input);
    }

    public CodeEditView(Context context) {
        this(context, null);
    }

    public CodeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CodeEditView);
            // Math.max keeps the length at least 1, so the box size in onDraw never divides by
            // zero and the LengthFilter always admits at least one digit.
            codeLength = Math.max(1, ta.getInt(R.styleable.CodeEditView_cevCodeLength, DEFAULT_CODE_LENGTH));
            ta.recycle();
        }
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter truncates longer input, pasted text included, so the text never grows past
        // codeLength and the full-length check below can only match at exactly codeLength.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
        setCursorVisible(false);
        setLongClickable(false);
        setTextIsSelectable(false);
        setBackgroundColor(Color.TRANSPARENT);

        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(ConvertUtils.dp2px(1));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(ResourceUtils.getColor(R.color.colorTextMain));
        textPaint.setTextSize(ConvertUtils.sp2px(22));

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // With no listener set, changes are dropped and not replayed once a listener is
                // set. input fires every time the text reaches full length, so deleting a digit
                // and retyping it reports the code again.
                if (listener != null) {
                    listener.afterTextChanged(text);
                    if (text.length() == codeLength) {
                        listener.input(text);
                    }
                }
            }
        });
    }

    public void setOnInputEndCallBack(inputEndListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Typing always goes to the end.
        CharSequence text = getText();
        // Any caret move or selection away from the end is undone. The setSelection call re-enters
        // this method with both ends at the end of the text, and only that pass reaches super.
        if (text != null && (selStart != text.length() || selEnd != text.length())) {
            setSelection(text.length());
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float gap = ConvertUtils.dp2px(8);
        // A box is as tall as the content height but shrinks to fit the width. For example, with
        // width 300, height 60, gap 24 and 6 boxes: (300 - 24*5) / 6 = 30, and min(60, 30) = 30.
        float size = Math.min(height, (width - gap * (codeLength - 1)) / codeLength);
        // A zero or negative size comes from a view that is not laid out yet or is too narrow;
        // nothing is drawn then.
        if (size <= 0) {
            return;
        }
        float rowWidth = size * codeLength + gap * (codeLength - 1);
        // The row is centred in the padded width. With the numbers above, rowWidth = 30*6 + 24*5 =
        // 300, so left is just the left padding.
        float left = getPaddingLeft() + (width - rowWidth) / 2f;
        float top = getPaddingTop() + (height - size) / 2f;
        CharSequence text = getText();
        int length = text == null ? 0 : text.length();
        float radius = ConvertUtils.dp2px(4);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = 0; i < codeLength; i++) {
            box.set(left, top, left + size, top + size);
            // The box at index length is the next one to fill. For example, with 3 of 6 digits
            // typed, box 3 is highlighted; once all 6 are typed, the last box (5) stays
            // highlighted.
            boxPaint.setColor(ResourceUtils.getColor(i == length || (i == codeLength - 1 && length == codeLength)
                    ? R.color.colorPrimary : R.color.colorDisable));
            canvas.drawRoundRect(box, radius, radius, boxPaint);
            if (i < length) {
                // ascent is negative, so subtracting half of (ascent + descent) moves the baseline
                // down far enough that the glyph's vertical middle sits on the box centre.
                float baseline = box.centerY() - (fm.ascent + fm.descent) / 2f;
                canvas.drawText(String.valueOf(text.charAt(i)), box.centerX(), baseline, textPaint);
            }
            left += size + gap;
        }
    }
}
